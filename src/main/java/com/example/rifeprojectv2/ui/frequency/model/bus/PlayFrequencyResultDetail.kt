/*
 * Holds the current, next and previous playing frequencies as a Parcelable, written and read back
 * as three floats in one fixed order.
 */
package com.example.rifeprojectv2.ui.frequency.model.bus

import android.os.Parcel
import android.os.Parcelable

data class PlayFrequencyResultDetail(
    val currentPlayingFrequency: Float,
    val nextPlayingFrequency: Float,
    val previousPlayingFrequency: Float
): Parcelable
{
    override fun describeContents(): Int =
        0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(currentPlayingFrequency)
        parcel.writeFloat(nextPlayingFrequency)
        parcel.writeFloat(previousPlayingFrequency)
    }

    companion object CREATOR : Parcelable.Creator<PlayFrequencyResultDetail> {
        override fun createFromParcel(parcel: Parcel): PlayFrequencyResultDetail {
            // Arguments follow the write order in writeToParcel; swapping two reads would silently
            // swap frequencies, since all three are floats and no type check catches it.
            return PlayFrequencyResultDetail(
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat())
        }

        override fun newArray(size: Int): Array<PlayFrequencyResultDetail?> {
            return arrayOfNulls(size)
        }
    }
}
