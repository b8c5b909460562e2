package com.example.rifeprojectv2.business.developer

import com.example.rifeprojectv2.business.developer.model.DeveloperProgramDomainModel
import com.example.rifeprojectv2.data.dao.DeveloperProgramDAO
import com.example.rifeprojectv2.ui.developer.model.DeveloperProgramPresenterModel

class DeveloperProgramUseCase(
    private val developerProgramDAO: DeveloperProgramDAO
) {

    /**
     * The developer screen binds sets 1..10 by position, so an id with no stored row comes back
     * as a default model (empty name, frequencies -1), and the list is sorted by id.
     */
    suspend fun getDeveloperDataFromLocalDatabase(): List<DeveloperProgramDomainModel> {
        val stored = developerProgramDAO.getAllDeveloperProgram().orEmpty().map { it.toDomainModel() }
        val missing = (1..10).filter { id -> stored.none { it.id == id } }
            .map { DeveloperProgramDomainModel(id = it) }
        return (stored + missing).sortedBy { it.id }
    }

    /**
     * Rows are replaced by id, so saving a default model with only the id clears that program.
     */
    suspend fun saveDeveloperDataToLocalDatabase(items: List<DeveloperProgramPresenterModel>): List<Long> =
        developerProgramDAO.insertOrUpdateDeveloperProgram(items.map { it.toDomainModel().toDataModel() })
}
