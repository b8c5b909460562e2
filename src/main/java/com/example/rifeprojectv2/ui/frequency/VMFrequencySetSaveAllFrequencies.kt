/*
 * Saves the view model's full frequencies list and play list through the use case, using English
 * when no language is selected and passing whether playback is PLAY.
 */
package com.example.rifeprojectv2.ui.frequency

import com.example.rifeprojectv2.constant.PlayState
import com.valtarex.demo_8.view.constant.RLLanguage

suspend fun <T1, T2> VMFrequencySet.saveAllFrequencies(
    dataJP: List<T1>,
    dataEN: List<T2>
) {
    frequencySetUseCase.saveSelectedFrequencySet(
        items = frequencies,
        lng = selectedLanguage.value ?: RLLanguage.ENGLISH,
        playList = listToPlay,
        isPlay = playingState == PlayState.PLAY
    )
}
