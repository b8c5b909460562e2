package com.example.rifeprojectv2.data.model

import android.os.Parcel
import android.os.Parcelable
import com.example.rifeprojectv2.base.model.BaseDataModel
import com.example.rifeprojectv2.business.frequency.model.LastSelectedFrequencyDomainModel
import com.example.rifeprojectv2.constant.ReferenceType
import java.util.Calendar

/**
 * When selectedDateTime is omitted, its default is read from the clock each time an instance is
 * built, not once for the class.
 */
data class LastSelectedFrequencyDataModel(
    val id: Int = 0,
    val dataReferenceID: Int = -1,
    val dataReferenceType: String = ReferenceType.LOCAL.value,
    val selectedDateTime: Long = Calendar.getInstance().timeInMillis,
    val title: String = "",
    val obj: String = ""
) : BaseDataModel, Parcelable {

    /**
     * The id is dropped here. A dataReferenceType string that matches no ReferenceType value falls
     * back to LOCAL.
     */
    override fun toDomainModel(): LastSelectedFrequencyDomainModel {
        val referenceId: Int = this.dataReferenceID
        val referenceType: ReferenceType =
            ReferenceType.values().find { it.value == dataReferenceType } ?: ReferenceType.LOCAL
        // Each call creates a new Calendar in the default time zone and locale and sets it to the
        // stored milliseconds, so callers never share one instance.
        val selectedDateTimeIn: Calendar =
            Calendar.getInstance().apply { timeInMillis = this@LastSelectedFrequencyDataModel.selectedDateTime }
        val objTitle = this.title
        val objHex = this.obj

        return LastSelectedFrequencyDomainModel(
            referenceId, referenceType,
            selectedDateTimeIn, objTitle,
            objHex
        )
    }

    companion object CREATOR : Parcelable.Creator<LastSelectedFrequencyDataModel> {
        /**
         * Reads match the write order: two ints, a string, a long, then two strings. A null in any
         * string slot makes !! throw.
         */
        override fun createFromParcel(parcel: Parcel): LastSelectedFrequencyDataModel {
            return LastSelectedFrequencyDataModel(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<LastSelectedFrequencyDataModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(dataReferenceID)
        parcel.writeString(dataReferenceType)
        parcel.writeLong(selectedDateTime)
        parcel.writeString(title)
        parcel.writeString(obj)
    }

}
