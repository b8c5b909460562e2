package com.example.rifeprojectv2.ui.frequency

import androidx.lifecycle.viewModelScope
import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.business.frequency.FrequencySetUseCase
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.FrequencySet
import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.ui.frequency.model.ProgressPercentPresenterModel
import com.valtarex.demo_8.view.constant.RLLanguage
import kotlinx.coroutines.launch

// This file is one part of the VMFrequencySet view model. It holds the handlers that
// update a frequency row's play time, mode, hertz and CWRF mode, and keep the play list
// and progress values in step with those changes.
// Members used here but declared elsewhere in the class:
//   fun getFrequencySetUseCase(): FrequencySetUseCase
//   fun getFrequencies(): ArrayList<FrequencyItemPresentModel>
//   fun calculateProgressView()
//   private fun getSecondFromTimeString(rawTime: String): Int
class VMFrequencySet: BaseViewModel() {
    private val frequencies = arrayListOf<FrequencyItemPresentModel>()
    private val frequencySetUseCase = FrequencySetUseCase()
    private var playingState = PlayState.NONE
    // Frequencies chosen by the user (checkbox on).
    private val listToPlay = arrayListOf<FrequencyItemPresentModel>()
    // Progress bar values, indexed by row position.
    private val progressBarItem = arrayListOf<ProgressPercentPresenterModel>()

    /**
     * Sets a row's play time and resizes its progress entry. What position indexes depends on
     * playingState: listToPlay while playing, frequencies when idle.
     */
    fun setPlayTimeAtIndex(
            position: Int,
            id: Int,
            type: ReferenceType,
            time: String) {

        // During playback listToPlay is edited in place and never rebuilt, so positions into it
        // stay valid for the running session.
        if(playingState != PlayState.NONE) {
            // Here position indexes listToPlay, so the matching row in frequencies is found by id.
            // If no row has that id, frequencies is untouched and nothing is saved.
            val itemId = listToPlay[position].id
            listToPlay[position].time = time

            frequencies.firstOrNull { frequency -> frequency.id == itemId }?.let { frequency ->
                frequency.time = time
            }
            val secondPlayTimeDouble = getSecondFromTimeString(time).toDouble()
            progressBarItem[position]?.let {
                // Checked rows get max and progress equal to the full duration; a 90-second time
                // gives 90 and 90. Unchecked rows get 0 so they add nothing to the total.
                if (listToPlay[position].isChecked){
                    it.max = secondPlayTimeDouble.toInt()
                    it.progress = secondPlayTimeDouble.toInt()
                }else{
                    it.max = 0
                    it.progress =0
                }
            }

            // Must run after the progress entry is updated so the totals use the new duration.
            calculateProgressView()
            frequencies.firstOrNull { frequency -> frequency.id == itemId }?.let { itx ->
                viewModelScope.launch {
                    frequencySetUseCase.updateFrequencyItem(
                        item = itx,
                        language = selectedLanguage.value ?: RLLanguage.ENGLISH ,
                        list = listToPlay,
                        isPlaying = playingState == PlayState.PLAY
                    )
                }
            }
        }else{
            // When idle, position indexes frequencies and progressBarItem directly.
            frequencies[position].time = time
            val secondPlayTimeDouble = getSecondFromTimeString(time).toDouble()
            val progress = progressBarItem[position]
            if (frequencies[position].isChecked) {
                progress.max = secondPlayTimeDouble.toInt()
                progress.progress = secondPlayTimeDouble.toInt()
            } else {
                progress.max = 0
                progress.progress = 0
            }

            // only include checked items
            listToPlay.run {
                // Rebuilt after the edit so the play list and its saved copy reflect the new value
                // and the current checkbox states.
                clear()
                addAll(frequencies.filter { it.isChecked })
            }
            calculateProgressView()

            // Saves only the changed row as a one-element list, together with the whole current
            // selection.
            viewModelScope.launch {
                frequencySetUseCase.saveSelectedFrequencySet(
                    list = listOf(getFrequencies()[position]),
                    language = selectedLanguage.value ?: RLLanguage.ENGLISH,
                    selectedFrequency = listToPlay,
                    isPlaying = playingState == PlayState.PLAY
                )
            }
        }
    }

    /**
     * Sets a row's frequency mode. It follows the same two paths as setPlayTimeAtIndex but leaves
     * progress values unchanged.
     */
    fun setFrequencyModeById(
        position: Int,
        id:Int,
        type:ReferenceType,
        mode: FrequencyMode)
    {
        if(playingState != PlayState.NONE) {
            // While playing, position refers to listToPlay. The frequencies row is matched by id.
            val itemId = listToPlay[position].id
            listToPlay[position].frequencyMode = mode
            frequencies.firstOrNull { frequency -> frequency.id == itemId }?.let { frequency ->
                frequency.frequencyMode = mode
            }

            frequencies.firstOrNull { frequency -> frequency.id == itemId }?.let { itx ->
                viewModelScope.launch {
                    frequencySetUseCase.updateFrequencyItem(
                        item = itx,
                        language = selectedLanguage.value ?: RLLanguage.ENGLISH ,
                        list = listToPlay,
                        isPlaying = playingState == PlayState.PLAY
                    )
                }
            }
        }else{
            // When idle, position refers to frequencies, and listToPlay is rebuilt from checked
            // rows before saving.
            frequencies[position].frequencyMode = mode
            // only include checked items
            listToPlay.run {
                clear()
                addAll(frequencies.filter { it.isChecked })
            }

            viewModelScope.launch {
                frequencySetUseCase.saveSelectedFrequencySet(
                    list = listOf(getFrequencies()[position]),
                    language = selectedLanguage.value ?: RLLanguage.ENGLISH,
                    selectedFrequency = listToPlay,
                    isPlaying = playingState == PlayState.PLAY
                )
            }
        }


    }


    /**
     * Sets a row's FrequencySet, with the same playing and idle paths as setFrequencyModeById.
     */
    fun setFrequencyHertzById(
        position: Int,
        id:Int,
        type:ReferenceType,
        hertz: FrequencySet)
    {
        if(playingState != PlayState.NONE) {
            val itemId = listToPlay[position].id
            listToPlay[position].frequencySet = hertz

            frequencies.firstOrNull { frequency -> frequency.id == itemId }?.let { frequency ->
                frequency.frequencySet = hertz
            }

            frequencies.firstOrNull { frequency -> frequency.id == itemId }?.let { itx ->
                viewModelScope.launch {
                    frequencySetUseCase.updateFrequencyItem(
                        item = itx,
                        language = selectedLanguage.value ?: RLLanguage.ENGLISH ,
                        list = listToPlay,
                        isPlaying = playingState == PlayState.PLAY
                    )
                }
            }
        }else{
            frequencies[position].frequencySet = hertz
            // only include checked items
            listToPlay.run {
                clear()
                addAll(frequencies.filter { it.isChecked })
            }

            viewModelScope.launch {
                frequencySetUseCase.saveSelectedFrequencySet(
                    list = listOf(getFrequencies()[position]),
                    language = selectedLanguage.value ?: RLLanguage.ENGLISH,
                    selectedFrequency = listToPlay,
                    isPlaying =  playingState == PlayState.PLAY
                )
            }
        }

    }

    /**
     * Sets a row's CWRF mode, with the same playing and idle paths as setFrequencyModeById.
     */
    fun setCWRFModeAtIndex(position: Int, id: Int, type: ReferenceType, mode: CWRFMode) {

        if(playingState != PlayState.NONE) {
            val itemId = listToPlay[position].id
            listToPlay[position].modeOfCWRF = mode

            frequencies.firstOrNull { frequency -> frequency.id == itemId }?.let { frequency ->
                frequency.modeOfCWRF = mode
            }

            frequencies.firstOrNull { frequency -> frequency.id == itemId }?.let { itx ->
                viewModelScope.launch {
                    frequencySetUseCase.updateFrequencyItem(
                        item = itx,
                        language = selectedLanguage.value ?: RLLanguage.ENGLISH ,
                        list = listToPlay,
                        isPlaying = playingState == PlayState.PLAY
                    )
                }
            }
        }else{
            frequencies[position].modeOfCWRF = mode
            // only include checked items
            listToPlay.run {
                clear()
                addAll(frequencies.filter { it.isChecked })
            }

            viewModelScope.launch {
                frequencySetUseCase.saveSelectedFrequencySet(
                    list = listOf(getFrequencies()[position]),
                    language = selectedLanguage.value ?: RLLanguage.ENGLISH,
                    selectedFrequency = listToPlay,
                    isPlaying =  playingState == PlayState.PLAY
                )
            }
        }
    }

}
