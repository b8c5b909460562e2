package com.example.rifeprojectv2.ui.frequency.model

import android.os.Parcel
import android.os.Parcelable
import com.example.rifeprojectv2.base.model.BasePresenterModel
import com.example.rifeprojectv2.business.frequency.model.LastSelectedFrequencyDomainModel
import com.example.rifeprojectv2.constant.ReferenceType
import java.util.Calendar

/**
 * The default Calendar.getInstance() is evaluated at each construction, so a default instance
 * records the time it was built.
 */
data class LastSelectedFrequencyPresenterModel(
    val dataReferenceID: Int = -1,
    val dataReferenceType: ReferenceType = ReferenceType.LOCAL,
    val selectedDateTime: Calendar = Calendar.getInstance(),
    val title: String = "",
    val obj: String = ""
): BasePresenterModel, Parcelable {
    override fun toDomainModel(): LastSelectedFrequencyDomainModel =
        LastSelectedFrequencyDomainModel(
            dataReferenceID = dataReferenceID,
            dataReferenceType = dataReferenceType,
            selectedDateTime = selectedDateTime,
            title = title,
            obj = obj
        )

    override fun describeContents(): Int = 0

    /**
     * Field order here must match createFromParcel; the Calendar travels through Java
     * serialization rather than as a primitive.
     */
    override fun writeToParcel(parent: Parcel, flags: Int) {
        parent.writeInt(dataReferenceID)
        parent.writeString(dataReferenceType.name)
        parent.writeSerializable(selectedDateTime)
        parent.writeString(title)
        parent.writeString(obj)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LastSelectedFrequencyPresenterModel> = object : Parcelable.Creator<LastSelectedFrequencyPresenterModel> {
            // readSerializable is cast straight to Calendar, so a null or other type in that slot
            // throws; the !! reads throw on null strings.
            override fun createFromParcel(source: Parcel): LastSelectedFrequencyPresenterModel =
                LastSelectedFrequencyPresenterModel(
                    dataReferenceID = source.readInt(),
                    dataReferenceType = ReferenceType.valueOf(source.readString()!!),
                    selectedDateTime = source.readSerializable() as Calendar,
                    title = source.readString()!!,
                    obj = source.readString()!!
                )

            override fun newArray(size: Int): Array<LastSelectedFrequencyPresenterModel?> = arrayOfNulls(size)
        }
    }
}
