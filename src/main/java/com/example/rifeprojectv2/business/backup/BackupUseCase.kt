/*
 * Gathers developer programs, the selected frequency set, play history and recent selections from
 * the local DAOs into one BackupDataModel snapshot.
 */
package com.example.rifeprojectv2.business.backup

import com.example.rifeprojectv2.data.dao.DeveloperProgramDAO
import com.example.rifeprojectv2.data.dao.FrequencySetDAO
import com.example.rifeprojectv2.data.model.BackupDataModel
import java.util.Date

class BackupUseCase(
    private val frequencySetDAO: FrequencySetDAO,
    private val developerProgramDAO: DeveloperProgramDAO
) {

    suspend fun getDataFromLocalDatabase(): BackupDataModel {
        val developerProgram = developerProgramDAO.getAllDeveloperProgram()
        val selectedFrequency = frequencySetDAO.getSelectedFrequencySet()
        val allLastPlay = frequencySetDAO.getAllLatestPlayingItem()
        val allRecentlyChoice = frequencySetDAO.getAllLatestSelectFrequencyItem()
        // createdDate is the current time in epoch milliseconds; null program and frequency-set
        // results become empty via orEmpty, while the two history lists are passed as returned.
        return BackupDataModel(
            createdDate = Date().time,
            developerPrograms = developerProgram.orEmpty(),
            frequencySet = selectedFrequency.orEmpty(),
            lastPlayItems = allLastPlay,
            lastSelectedItem = allRecentlyChoice
        )
    }
}
