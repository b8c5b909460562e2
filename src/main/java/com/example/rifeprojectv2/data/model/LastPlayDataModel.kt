package com.example.rifeprojectv2.data.model

import android.os.Parcel
import android.os.Parcelable
import com.example.rifeprojectv2.base.model.BaseDataModel
import com.example.rifeprojectv2.business.frequency.model.LastPlayDomainModel
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.PlayStatus
import com.example.rifeprojectv2.constant.ReferenceType

data class LastPlayDataModel(
    val id: Int = 0,
    val frequencyName: String = "",
    val frequencyMode: String = FrequencyMode.RUN.value,
    val frequencyPlayTime: String = "00:00",
    val modeOfCWRF: String = CWRFMode.RF.value,
    val frequencySelected: Float = 0f,
    val dataReferenceId: Int = -1,
    val dataReferenceType: String = ReferenceType.LOCAL.value,
    val startTime: Long = 0,
    val stopTime: Long = 0,
    val playStatus: String = PlayStatus.NOT_FINISH.value
) : Parcelable, BaseDataModel {

    override fun toDomainModel(): LastPlayDomainModel {

        // Each lookup compares the stored string with every enum constant's value. A string that
        // matches none, such as an empty frequencyMode, yields the default constant instead of
        // failing.
        val freqMode = (FrequencyMode.values().find { it.value == frequencyMode }
            ?: FrequencyMode.RUN)
        val cwrfMode =
            CWRFMode.values().find { it.value == modeOfCWRF } ?: CWRFMode.RF
        val refType =
            ReferenceType.values().find { it.value == dataReferenceType } ?: ReferenceType.LOCAL
        val play =
            PlayStatus.values().find { it.value == playStatus } ?: PlayStatus.NOT_FINISH


        // The id is not passed on. Arguments are positional, so their order must follow the domain
        // constructor's parameter order, which differs from this class's own field order.
        return LastPlayDomainModel(
            frequencyName, freqMode,
            frequencyPlayTime,
            frequencySelected, cwrfMode,
            dataReferenceId, refType,
            startTime,stopTime,play
        )
    }

    companion object CREATOR : Parcelable.Creator<LastPlayDataModel> {
        override fun createFromParcel(parcel: Parcel): LastPlayDataModel {
            // Reads follow the write order exactly: an int, four strings, a float, an int, a
            // string, two longs and a final string. Each !! throws if that string slot came back
            // null.
            return LastPlayDataModel(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<LastPlayDataModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Inserting, removing or reordering a write here shifts every later read in createFromParcel
     * and corrupts the rebuilt object.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(frequencyName)
        parcel.writeString(frequencyMode)
        parcel.writeString(frequencyPlayTime)
        parcel.writeString(modeOfCWRF)
        parcel.writeFloat(frequencySelected)
        parcel.writeInt(dataReferenceId)
        parcel.writeString(dataReferenceType)
        parcel.writeLong(startTime)
        parcel.writeLong(stopTime)
        parcel.writeString(playStatus)
    }
}
