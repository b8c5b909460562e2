/*
 * Wraps a stepwise volume ramp as a no-argument function, so a PlayingRow can pass it on as a
 * callback. When invoked, it reads the service's lastVolumeValue; if that is set and above 5, a
 * background coroutine sends one #V command per step up to the current item's volume.
 */
package com.example.rifeprojectv2.service

import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class VolumeFadeLambda(
    private val outer: PlayingRow,
    private val currentPlayItem: FrequencyItemPresentModel
) : () -> Unit {
    override fun invoke() {
        fadeVolume()
    }

    // Raises the volume step by step from the last value up to the item's volume
    private fun fadeVolume() {
        // -1 marks no saved value; values of 5 or below also skip the ramp.
        if (outer.service.lastVolumeValue == -1 || outer.service.lastVolumeValue <= 5)
            return
        GlobalScope.launch {
            if (currentPlayItem.volume > outer.service.lastVolumeValue) {
                // Example: last value 8 and item volume 11 sends 9, 10 and 11, taking about 1.5
                // seconds.
                for (i in outer.service.lastVolumeValue + 1..currentPlayItem.volume) {
                    val hexVal = outer.service.getVolumeInHex(i)
                    outer.service.sendDataToConnectedDevice("#V $hexVal\r\n")
                    delay(500)
                }

                // Cleared only after a full ramp; if the item volume is not higher, the saved
                // value is kept.
                outer.service.lastVolumeValue = -1
            }

        }
    }
}
