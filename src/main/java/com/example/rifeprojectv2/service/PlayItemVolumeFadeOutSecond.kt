/*
 * In a background coroutine, steps the device volume up from the service's lastVolumeValue to the
 * item's volume, one #V command every 500 ms. It then sets lastVolumeValue to -1, so the next call
 * does no ramp.
 */
package com.example.rifeprojectv2.service

import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlayItemVolumeFadeOutSecond internal constructor(
    private val owner: PlayingRowRef,
    private val currentPlayItem: FrequencyItemPresentModel,
) :
    Function0<Unit> {
    override fun invoke() {
        val service = owner.service
        // No ramp runs when lastVolumeValue is -1 or is 5 or lower.
        if (service.lastVolumeValue != -1 && service.lastVolumeValue > 5) {
            GlobalScope.launch {
                // lastVolumeValue is left unchanged when the item's volume is not higher.
                if (currentPlayItem.volume <= service.lastVolumeValue)
                    return@launch
                // For example, lastVolumeValue 3 is skipped, and 7 up to 9 sends levels 8 and 9.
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
