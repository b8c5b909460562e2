/*
 * Saves the current local item as the last selected frequency item, sending the use case a LOCAL
 * reference with the item id, the call time, the given title and tmpItem as Gson JSON.
 */
package com.example.rifeprojectv2.ui.frequency

import com.example.rifeprojectv2.business.frequency.model.LocalFrequencyDomainModel
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.frequency.model.LastSelectedFrequencyPresenterModel
import com.google.gson.Gson
import java.util.Calendar

suspend fun <T1, T2> VMFrequencySet.saveLastSelectedLocalItem(
    currentItemId: Int,
    title: String,
    tmpItem: LocalFrequencyDomainModel?,
    dataJP: List<T1>,
    dataEN: List<T2>
) {
    // Only the id is checked here, so unlike saveLastSelectedDeveloperItem an empty title is still
    // saved; an id of -1 saves nothing.
    if (currentItemId != -1) {
        // Stored as LOCAL with the call time; a null tmpItem is stored as an empty string
        // instead of JSON.
        frequencySetUseCase.saveLastSelectedFrequencyItem(
            items = LastSelectedFrequencyPresenterModel(
                dataReferenceID = currentItemId,
                dataReferenceType = ReferenceType.LOCAL,
                selectedDateTime = Calendar.getInstance(),
                title = title,
                obj = if (tmpItem != null) Gson().toJson(
                    tmpItem
                ) else ""
            )
        )
    }
}
