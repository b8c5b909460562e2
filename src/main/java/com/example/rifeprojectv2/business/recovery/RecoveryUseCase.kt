/*
 * Restores a backup into local storage through two DAOs within one suspend call. Developer
 * programs are written first, then the frequency set, the last selected item and the last played
 * items. Each write runs only after the one before it finishes.
 */
package com.example.rifeprojectv2.business.recovery

import com.example.rifeprojectv2.data.dao.DeveloperProgramDAO
import com.example.rifeprojectv2.data.dao.FrequencySetDAO
import com.example.rifeprojectv2.data.model.BackupDataModel

class RecoveryUseCase(
    private val frequencySetDAO: FrequencySetDAO,
    private val developerProgramDAO: DeveloperProgramDAO
) {

    suspend fun recoveryData(data: BackupDataModel?) {
        // A null backup writes nothing and the call returns normally; if one DAO call throws, the
        // writes after it do not run.
        data?.let { recoveryData ->
            developerProgramDAO.insertOrUpdateDeveloperProgram(recoveryData.developerPrograms)
            frequencySetDAO.insertOrUpdateSelectedFrequency(recoveryData.frequencySet)
            frequencySetDAO.insertOrUpdateLastSelectedFrequency(recoveryData.lastSelectedItem)
            frequencySetDAO.insertOrUpdatePlayingFrequency(recoveryData.lastPlayItems)
        }
    }
}
