/*
 * Carries the most recently selected frequency entry between layers: a reference ID and type, the
 * selection time, a title and an obj string. toPresenterModel copies every field across unchanged,
 * while toDataModel flattens the type to its value and the Calendar to epoch milliseconds for
 * storage. @Parcelize makes it Parcelable, so it can travel in a Bundle.
 */
package com.example.rifeprojectv2.business.frequency.model

import android.os.Parcel
import android.os.Parcelable
import com.example.rifeprojectv2.base.model.BaseDomainModel
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.data.model.LastSelectedFrequencyDataModel
import com.example.rifeprojectv2.ui.frequency.model.LastSelectedFrequencyPresenterModel
import kotlinx.android.parcel.Parcelize
import java.util.Calendar

/**
 * With no arguments the ID is -1, the type is LOCAL and the time is the moment the instance is
 * built.
 */
@Parcelize
data class LastSelectedFrequencyDomainModel(
    val dataReferenceID: Int = -1,
    val dataReferenceType: ReferenceType = ReferenceType.LOCAL,
    val selectedDateTime: Calendar = Calendar.getInstance(),
    val title: String = "",
    val obj: String = ""
) : BaseDomainModel, Parcelable {

    override fun toPresenterModel(): LastSelectedFrequencyPresenterModel {
        return LastSelectedFrequencyPresenterModel(
            dataReferenceID = dataReferenceID,
            dataReferenceType = dataReferenceType,
            selectedDateTime = selectedDateTime,
            title = title,
            obj = obj
        )
    }

    override fun toDataModel(): LastSelectedFrequencyDataModel {
        return LastSelectedFrequencyDataModel(
            dataReferenceID = dataReferenceID,
            dataReferenceType = dataReferenceType.value,
            selectedDateTime = selectedDateTime.timeInMillis,
            title = title,
            obj = obj
        )
    }
}
