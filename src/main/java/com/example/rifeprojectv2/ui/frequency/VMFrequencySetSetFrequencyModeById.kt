/*
 * Saves one model's mode change by sending just that model, wrapped in a one-element list,
 * together with the current play list, language (English if none) and PLAY state.
 */
package com.example.rifeprojectv2.ui.frequency

import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.valtarex.demo_8.view.constant.RLLanguage

suspend fun VMFrequencySet.saveModeSelection(
    model: FrequencyItemPresentModel
) {
    frequencySetUseCase.saveSelectedFrequencySet(
        items = listOf(model),
        lng = selectedLanguage.value ?: RLLanguage.ENGLISH,
        playList = listToPlay,
        isPlay = playingState == PlayState.PLAY
    )
}
