/*
 * Saves a single item for the amplitude selection by wrapping it in a one-element list and passing
 * the same language and playback context as the bulk save.
 */
package com.example.rifeprojectv2.ui.frequency

import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.valtarex.demo_8.view.constant.RLLanguage

suspend fun VMFrequencySet.saveAmplitudeSelection(item: FrequencyItemPresentModel) {
    frequencySetUseCase.saveSelectedFrequencySet(
        items = listOf(item),
        lng = selectedLanguage.value ?: RLLanguage.ENGLISH,
        playList = listToPlay,
        isPlay = playingState == PlayState.PLAY
    )
}
