/*
 * Wipes locally stored app data: developer programs, selected frequency sets, play history and
 * recent frequency selections.
 */
package com.example.rifeprojectv2.business.config

import com.example.rifeprojectv2.data.dao.DeveloperProgramDAO
import com.example.rifeprojectv2.data.dao.FrequencySetDAO

class ConfigurationUseCase(
    private val frequencySetDAO: FrequencySetDAO,
    private val developerProgramDAO: DeveloperProgramDAO
) {

    /**
     * Each delete is awaited in turn, and an exception from one skips the deletes after it.
     */
    suspend fun removeAllData() {
        developerProgramDAO.deleteAll()
        frequencySetDAO.deleteAllSelectedFrequencySet()
        frequencySetDAO.deleteAllPlayingItem()
        frequencySetDAO.deleteAllLatestSelectedFrequency()
    }
}
