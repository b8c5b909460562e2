/*
 * Records the current developer item as the last selected frequency item: the use case gets a
 * DEVELOPER reference with the item id, the call time and the given title. When tmpItem is present
 * it is stored as Gson JSON.
 */
package com.example.rifeprojectv2.ui.frequency

import com.example.rifeprojectv2.business.frequency.model.LocalFrequencyDomainModel
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.frequency.model.LastSelectedFrequencyPresenterModel
import com.google.gson.Gson
import java.util.Calendar

suspend fun <T1, T2> VMFrequencySet.saveLastSelectedDeveloperItem(
    currentItemId: Int,
    currentItemTitle: String,
    title: String,
    tmpItem: LocalFrequencyDomainModel?,
    dataJP: List<T1>,
    dataEN: List<T2>
) {
    // Nothing is saved when the id is -1 or currentItemTitle is empty; currentItemTitle is only
    // checked here, while the saved title comes from the title argument.
    if (currentItemId != -1 && currentItemTitle.isNotEmpty()) {
        // Stored as DEVELOPER under `title` with the call time; a null tmpItem becomes an
        // empty string.
        frequencySetUseCase.saveLastSelectedFrequencyItem(
            items = LastSelectedFrequencyPresenterModel(
                dataReferenceID = currentItemId,
                dataReferenceType = ReferenceType.DEVELOPER,
                selectedDateTime = Calendar.getInstance(),
                title = title,
                obj = if (tmpItem != null) Gson().toJson(
                    tmpItem
                ) else ""
            )
        )
    }
}
