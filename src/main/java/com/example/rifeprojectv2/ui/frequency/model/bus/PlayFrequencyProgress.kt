/*
 * Carries a progress pair, current against maximum, as a Parcelable so it can travel in a Bundle
 * or Intent; writeToParcel and createFromParcel must keep the same field order.
 */
package com.example.rifeprojectv2.ui.frequency.model.bus

import android.os.Parcel
import android.os.Parcelable

data class PlayFrequencyProgress(
    val currentProgress: Int,
    val maxProgress: Int
) :Parcelable{
    override fun describeContents(): Int =
        0


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(currentProgress)
        parcel.writeInt(maxProgress)
    }

    companion object CREATOR : Parcelable.Creator<PlayFrequencyProgress> {
        /**
         * Reads the two ints in write order: current first, then maximum.
         */
        override fun createFromParcel(parcel: Parcel): PlayFrequencyProgress {
            return PlayFrequencyProgress(
                parcel.readInt(),
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<PlayFrequencyProgress?> {
            return arrayOfNulls(size)
        }
    }
}
