package com.example.rifeprojectv2.service

import com.example.rifeprojectv2.constant.PlayStatus
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun PlayingRowRef.playSuperSweep(
    playingTime: List<Long>,
    frequencyList: List<Float>,
    valueOfCWRF: String,
    rawVolume: Int,
    currentPlayItem: FrequencyItemPresentModel,
    tempPause: Boolean,
    onEnd: suspend () -> Unit,
) {
    // The trailing block repeats the timer's finish steps: marks the item FINISH in the
    // background and runs onEnd, sends the stop command, and broadcasts STATE_FINISH with -99.
    service.playSuperSweepModeRF(
        playingTime,
        frequencyList,
        valueOfCWRF,
        rawVolume,
        currentPlayItem.volume,
        tempPause
    ) {
        service.showPlayingSuccessful()
        GlobalScope.launch { service.updateLatestPlayingItemById(lastPlayId.element, PlayStatus.FINISH.value); onEnd() }
        service.sendDataToConnectedDevice("#M 0\r\n")
        service.sendBroadcastProgress(PlaySelectedFrequencyService.STATE_FINISH, -99L)
    }
}
