/*
 * Starts a super-sweep on the row's service and passes it a trailing lambda that shows success,
 * marks the row's last-played entry as finished, calls onEnd, sends an end command to the device
 * and broadcasts the finish state.
 */
package com.example.rifeprojectv2.service

import com.example.rifeprojectv2.constant.PlayStatus
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal suspend fun PlayingRow.playSuperSweepFromPlaylist(
    frequencyList: List<Float>,
    valueOfCWRF: String,
    rawVolume: Int,
    currentPlayItem: FrequencyItemPresentModel,
    tempPause: Boolean,
    onEnd: suspend () -> Unit
) {
    service.playSuperSweepModeRife(frequencyList, valueOfCWRF, rawVolume, currentPlayItem.volume, tempPause) {
        service.showPlayingSuccessful()
        // launch returns at once, so the device command and broadcast below can go out before the
        // status update and onEnd have run.
        GlobalScope.launch {
            service.updateLatestPlayingItemById(
                lastPlayId,
                PlayStatus.FINISH.value
            )
            onEnd()
        }
        service.sendDataToConnectedDevice("#M 0\r\n")
        service.sendBroadcastProgress(PlaySelectedFrequencyService.STATE_FINISH, -99L)
    }
}
