/*
 * Holds one frequency entry's editable UI state, converts it to the business-layer domain model,
 * and flattens it to a Parcel and back. writeToParcel and Creator.createFromParcel must handle the
 * fields in exactly the same order. The tag is built on demand by generateTag, compared by
 * isThisTag, and sits outside the primary constructor.
 */
package com.example.rifeprojectv2.ui.frequency.model

import android.os.Parcel
import android.os.Parcelable
import com.example.rifeprojectv2.base.model.BasePresenterModel
import com.example.rifeprojectv2.business.frequency.model.FrequencyItemDomainModel
import com.example.rifeprojectv2.constant.Amplitude
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.FrequencySet
import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.constant.ReferenceType

data class FrequencyItemPresentModel(
    var id: Int = -1,
    var color: Int,
    var title: String = "",
    var frequencyMode: FrequencyMode = FrequencyMode.PULSE_SWEEP,
    var modeOfCWRF: CWRFMode = CWRFMode.CW,
    var amplitude: Amplitude = Amplitude.PLUS_MINUS,
    var volume: Int = 6,
    var time: String = "00:30",
    val dataReferenceID: Int = -1,
    val dataReferenceType: ReferenceType = ReferenceType.LOCAL,
    var frequencySet: FrequencySet = FrequencySet.W1,
    var isDisableInput: Boolean = false,
    var isPlaying: Boolean? = null,
    var isChecked: Boolean = false,
    var playingState: PlayState = PlayState.NONE, val rawId: Int = 0, var lng: String = "", var saveHolder :Boolean = false

) : BasePresenterModel, Parcelable {

    /**
     * Declared in the class body, so it is not part of equals, hashCode, copy or the parcel. A
     * copied or unparcelled item has no tag until generateTag runs again.
     */
    var tag :String ? = null

    /**
     * True only when both t and tag are non-null and equal. A null on either side gives false, so
     * two untagged items never match.
     */
    fun isThisTag(t:String?) :Boolean{
        t?.let { value ->
            tag?.let {
                return value == it
            }
            return false
        }
        return false
    }

    fun generateTag() :FrequencyItemPresentModel{
        // For id 5 and title Alpha the tag is "5-Alpha-" followed by the reference type's value.
        // It returns this so the call can be chained.
        tag = "$dataReferenceID-$title-${dataReferenceType.value}"
        return this
    }

    override fun toDomainModel(): FrequencyItemDomainModel {
        // A null isPlaying becomes false here. isDisableInput, isChecked, playingState and tag are
        // not passed on.
        return FrequencyItemDomainModel(
            id,
            color,
            title,
            frequencyMode,
            modeOfCWRF,
            amplitude,
            volume,
            time,
            dataReferenceID,
            dataReferenceType,
            frequencySet, isPlaying ?: false, rawId , lng, saveHolder
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Enums are written by name and booleans as 1 or 0. This order must match createFromParcel
        // field by field, or every later read is shifted.
        parcel.writeInt(id)
        parcel.writeInt(color)
        parcel.writeString(title)
        parcel.writeString(frequencyMode.name)
        parcel.writeString(modeOfCWRF.name)
        parcel.writeString(amplitude.name)
        parcel.writeInt(volume)
        parcel.writeString(time)
        parcel.writeInt(dataReferenceID)
        parcel.writeString(dataReferenceType.name)
        parcel.writeString(frequencySet.name)
        parcel.writeInt(if (isDisableInput) 1 else 0)
        // A non-null isPlaying is written as a presence marker followed by its value; null as a single 0
        val flag = if (isPlaying != null) {
            parcel.writeInt(1)
            if (isPlaying!!) 1 else 0
        } else {
            0
        }
        parcel.writeInt(flag)
        parcel.writeInt(if (isChecked) 1 else 0)
        parcel.writeString(playingState.name)
        parcel.writeInt(rawId)
        parcel.writeString(lng)
        parcel.writeInt(if (saveHolder) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FrequencyItemPresentModel> = Creator()
    }

    class Creator : Parcelable.Creator<FrequencyItemPresentModel> {
        override fun createFromParcel(parcel: Parcel): FrequencyItemPresentModel {
            // Arguments are read in the write order. For isPlaying, a zero presence marker yields
            // null without reading a value. A null string fails at !!, and an unknown enum name
            // makes valueOf throw.
            return FrequencyItemPresentModel(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                FrequencyMode.valueOf(parcel.readString()!!),
                CWRFMode.valueOf(parcel.readString()!!),
                Amplitude.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                ReferenceType.valueOf(parcel.readString()!!),
                FrequencySet.valueOf(parcel.readString()!!),
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) parcel.readInt()!= 0 else null,
                parcel.readInt() != 0,
                PlayState.valueOf(parcel.readString()!!),
                parcel.readInt(), parcel.readString()!!, parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<FrequencyItemPresentModel?> {
            return arrayOfNulls(size)
        }
    }
}
