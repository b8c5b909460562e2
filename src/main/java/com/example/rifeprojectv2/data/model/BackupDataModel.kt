/*
 * Plain snapshot of all four tables' rows plus a creation time; each field defaults to zero or
 * empty.
 */
package com.example.rifeprojectv2.data.model

data class BackupDataModel(
    val createdDate: Long = 0,
    val developerPrograms: List<DeveloperProgramDataModel> = emptyList(),
    val frequencySet: List<FrequencyItemDataModel> = emptyList(),
    val lastPlayItems: List<LastPlayDataModel> = emptyList(),
    val lastSelectedItem: List<LastSelectedFrequencyDataModel> = emptyList()
)
