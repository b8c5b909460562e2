package com.example.rifeprojectv2.service

import com.example.rifeprojectv2.constant.PlayStatus
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun PlayItemInlinedLambda.playSuperSweep(
    playingTime: List<Int>,
    frequencyList: List<Double>,
    valueOfCWRF: String,
    rawVolume: Int,
    currentPlayItem: FrequencyItemPresentModel,
    tempPause: Boolean,
) {
    // The trailing block repeats the timer's finish steps: marks the item FINISH in the
    // background, sends the stop command, and broadcasts code 5 with -99.
    service.playSuperSweepModeRF(
        playingTime,
        frequencyList,
        valueOfCWRF,
        rawVolume,
        currentPlayItem.volume,
        tempPause
    ) {
        service.showPlayingSuccessful()
        GlobalScope.launch { service.updateLatestPlayingItemById(lastPlayId.element, PlayStatus.FINISH.value) }
        service.sendDataToConnectedDevice("#M 0\r\n")
        service.sendBroadcastProgress(5, -99L)
    }
}
