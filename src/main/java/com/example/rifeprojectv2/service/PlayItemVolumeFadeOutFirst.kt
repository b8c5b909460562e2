/*
 * In a background coroutine, raises the device volume one step at a time from the service's
 * lastVolumeValue to the item's volume, sending one #V command every 500 ms. It then resets
 * lastVolumeValue to -1, which stops later calls from ramping again.
 */
package com.example.rifeprojectv2.service

import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlayItemVolumeFadeOutFirst internal constructor(
    private val owner: PlayingRowRef,
    private val currentPlayItem: FrequencyItemPresentModel,
) :
    Function0<Unit> {
    override fun invoke() {
        val service = owner.service
        // A value of -1 or any level of 5 or below skips the ramp.
        if (service.lastVolumeValue != -1 && service.lastVolumeValue > 5) {
            GlobalScope.launch {
                if (currentPlayItem.volume <= service.lastVolumeValue)
                    return@launch
                // For example, 8 up to 11 sends levels 9, 10 and 11 over about 1.5 s.
                for (i in service.lastVolumeValue + 1..currentPlayItem.volume) {
                    val valueOfVolume = service.getVolumeInHex(i)
                    val volumeData = "#V $valueOfVolume\r\n"
                    service.sendDataToConnectedDevice(volumeData)
                    delay(500)
                }
                service.lastVolumeValue = -1
            }
        }
    }
}
