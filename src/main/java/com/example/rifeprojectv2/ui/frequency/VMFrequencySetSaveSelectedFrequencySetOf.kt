/*
 * Hands a list of presented frequency items to the frequency set use case for saving, together
 * with the view model's current language and playback context.
 */
package com.example.rifeprojectv2.ui.frequency

import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.valtarex.demo_8.view.constant.RLLanguage

suspend fun VMFrequencySet.saveSelectedFrequencySetOf(transformItem: List<FrequencyItemPresentModel>){

    // A null selected language falls back to English, and isPlay is true only while playingState
    // equals PlayState.PLAY.
    frequencySetUseCase.saveSelectedFrequencySet(
        transformItem,
        selectedLanguage.value ?: RLLanguage.ENGLISH, listToPlay,playingState == PlayState.PLAY
    )
}
