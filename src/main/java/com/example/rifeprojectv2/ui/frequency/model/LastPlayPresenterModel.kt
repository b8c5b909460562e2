package com.example.rifeprojectv2.ui.frequency.model

import android.os.Parcel
import android.os.Parcelable
import com.example.rifeprojectv2.base.model.BasePresenterModel
import com.example.rifeprojectv2.business.frequency.model.LastPlayDomainModel
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.PlayStatus
import com.example.rifeprojectv2.constant.ReferenceType
import kotlin.math.roundToInt

data class LastPlayPresenterModel(
    val frequencyName: String = "",
    val frequencyMode: FrequencyMode = FrequencyMode.RUN,
    val frequencyPlayTime: String = "00:00",
    val frequencySelected: Float = 0F,
    val modeOfCWRF: CWRFMode = CWRFMode.RF,
    val dataReferenceId: Int = -1,
    val dataReferenceType: ReferenceType = ReferenceType.LOCAL,
    val startTime: Long = 0L,
    val stopTime: Long = 0L,
    var playStatus: PlayStatus = PlayStatus.NOT_FINISH
) : Parcelable, BasePresenterModel {
    /**
     * Set from outside and compared by isThisTag; not parcelled and not passed to the domain
     * model.
     */
    var tag: String? = null
    /**
     * Stays -1 until setCurrentRealTime runs; realTimeString shows "00:00" for -1 because both
     * parts truncate or round to zero.
     */
    var realTime: Long = -1L

    // Derives realTime from the "mm:ss" play time.
    fun setCurrentRealTime() {
        val minuteFTime = frequencyPlayTime.split(":")[0].toDouble()
        val secondFTime = frequencyPlayTime.split(":")[1].toDouble()
        // The factors multiply to 60000 per parsed second, so "01:30" gives 90 * 60000 =
        // 5,400,000; a string without ":" throws on index 1, and a non-numeric part throws
        // NumberFormatException.
        realTime = ((minuteFTime * 60 + secondFTime) * 4 * 250 * 60).toLong()
    }

    /**
     * Splits realTime into units of 3,600,000 and 60,000, so 5,400,000 yields 1 and 30, formatted
     * as "01:30", the same digits setCurrentRealTime started from.
     */
    val realTimeString
        get() = String.format(
            "%02d:%02d",
            (realTime / 1000F / 60F / 60F).toInt(),
            (realTime / 1000F / 60F % 60F).roundToInt()
        )


    /**
     * True only when both tags are non-null and equal; a null on either side gives false.
     */
    fun isThisTag(inputTag: String?): Boolean {
        return inputTag?.let {
            tag?.let {
                inputTag == tag
            } ?: false
        } ?: false
    }

    /**
     * frequencySelected and stopTime are not passed on, so they are dropped in the domain model.
     */
    override fun toDomainModel(): LastPlayDomainModel =
        LastPlayDomainModel(
            frequencyName = frequencyName,
            frequencyMode = frequencyMode,
            frequencyPlayTime = frequencyPlayTime,
            modeOfCWRF = modeOfCWRF,
            dataReferenceId = dataReferenceId,
            dataReferenceType = dataReferenceType,
            startTime = startTime,
            playStatus = playStatus
        )

    override fun describeContents() = 0

    /**
     * The write order must match the read order in createFromParcel, since a Parcel holds only a
     * sequence of values.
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

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LastPlayPresenterModel> =
            object : Parcelable.Creator<LastPlayPresenterModel> {
                // Reads fields back in write order; valueOf throws if a stored enum name no longer
                // exists, and !! throws on a null string.
                override fun createFromParcel(parcel: Parcel): LastPlayPresenterModel {
                    return LastPlayPresenterModel(
                        frequencyName = parcel.readString()!!,
                        frequencyMode = FrequencyMode.valueOf(parcel.readString()!!),
                        frequencyPlayTime = parcel.readString()!!,
                        frequencySelected = parcel.readFloat(),
                        modeOfCWRF = CWRFMode.valueOf(parcel.readString()!!),
                        dataReferenceId = parcel.readInt(),
                        dataReferenceType = ReferenceType.valueOf(parcel.readString()!!),
                        startTime = parcel.readLong(),
                        stopTime = parcel.readLong(),
                        playStatus = PlayStatus.valueOf(parcel.readString()!!)
                    )
                }

                override fun newArray(size: Int): Array<LastPlayPresenterModel?> =
                    arrayOfNulls(size)

            }
    }
}
