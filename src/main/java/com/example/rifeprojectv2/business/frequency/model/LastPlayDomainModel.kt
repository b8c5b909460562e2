/*
 * Carries the last played frequency session at the business layer and converts it to the storage
 * and UI models; it can also be sent between Android components as a Parcelable. toDataModel
 * stores enums by their value field and toPresenterModel keeps them as enums. The parcel form
 * instead writes each enum by its name and rebuilds it with valueOf. The parcel constructor and
 * writeToParcel must handle the fields in the same order and with the same types.
 */
package com.example.rifeprojectv2.business.frequency.model

import android.os.Parcel
import android.os.Parcelable

import com.example.rifeprojectv2.base.model.BaseDomainModel
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.PlayStatus
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.data.model.LastPlayDataModel
import com.example.rifeprojectv2.ui.frequency.model.LastPlayPresenterModel

/**
 * The defaults describe an empty session: reference id -1, zero start and stop times, and status
 * NOT_FINISH.
 */
data class LastPlayDomainModel(
    val frequencyName: String = "",
    val frequencyMode: FrequencyMode = FrequencyMode.RUN,
    val frequencyPlayTime: String = "00:00",
    val frequencySelected: Float = 0f,
    val modeOfCWRF: CWRFMode = CWRFMode.RF,
    val dataReferenceId: Int = -1,
    val dataReferenceType: ReferenceType = ReferenceType.LOCAL,
    val startTime: Long = 0,
    val stopTime: Long = 0,
    val playStatus: PlayStatus = PlayStatus.NOT_FINISH,
) : Parcelable, BaseDomainModel {
    /**
     * Named arguments make the order of the arguments irrelevant here, unlike the positional
     * conversion in FrequencyItemDomainModel.
     */
    override fun toDataModel(): LastPlayDataModel {
        return LastPlayDataModel(
            frequencyName = frequencyName,
            frequencyMode = frequencyMode.value,
            frequencyPlayTime = frequencyPlayTime,
            modeOfCWRF = modeOfCWRF.value,
            frequencySelected = frequencySelected,
            dataReferenceId = dataReferenceId,
            dataReferenceType = dataReferenceType.value,
            startTime = startTime,
            stopTime = stopTime,
            playStatus = playStatus.value
        )
    }

    override fun toPresenterModel(): LastPlayPresenterModel {
        return LastPlayPresenterModel(
            frequencyName = frequencyName,
            frequencyMode = frequencyMode,
            frequencyPlayTime = frequencyPlayTime,
            modeOfCWRF = modeOfCWRF,
            frequencySelected = frequencySelected,
            dataReferenceId = dataReferenceId,
            dataReferenceType = dataReferenceType,
            startTime = startTime,
            stopTime = stopTime,
            playStatus = playStatus
        )
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each string is asserted
     * non-null with !!, so a null string throws NullPointerException. valueOf throws
     * IllegalArgumentException for a name that is not one of the enum's constants. For example,
     * "RUN" written for frequencyMode comes back as FrequencyMode.RUN.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        FrequencyMode.valueOf(parcel.readString()!!),
        parcel.readString()!!,
        parcel.readFloat(),
        CWRFMode.valueOf(parcel.readString()!!),
        parcel.readInt(),
        ReferenceType.valueOf(parcel.readString()!!),
        parcel.readLong(),
        parcel.readLong(),
        PlayStatus.valueOf(parcel.readString()!!)
    ) {}

    /**
     * Writing enums by name ties the parcel to the constant names; this order is the contract the
     * parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(frequencyName)
        parcel.writeString(frequencyMode.name)
        parcel.writeString(frequencyPlayTime)
        parcel.writeFloat(frequencySelected)
        parcel.writeString(modeOfCWRF.name)
        parcel.writeInt(dataReferenceId)
        parcel.writeString(dataReferenceType.name)
        parcel.writeLong(startTime)
        parcel.writeLong(stopTime)
        parcel.writeString(playStatus.name)
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is named CREATOR because Android looks up that name to rebuild
     * instances; newArray returns an array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<LastPlayDomainModel> {
        override fun createFromParcel(parcel: Parcel): LastPlayDomainModel {
            return LastPlayDomainModel(parcel)
        }

        override fun newArray(size: Int): Array<LastPlayDomainModel?> {
            return arrayOfNulls(size)
        }
    }
}
