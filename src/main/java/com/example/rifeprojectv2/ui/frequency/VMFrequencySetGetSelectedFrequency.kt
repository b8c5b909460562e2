package com.example.rifeprojectv2.ui.frequency

import android.graphics.Color
import androidx.lifecycle.viewModelScope
import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.valtarex.demo_8.view.constant.RLLanguage
import kotlinx.coroutines.launch

fun VMFrequencySet.getSelectedFrequency(isInitialFreq : Boolean = false , lastList : ArrayList<FrequencyItemPresentModel>? = null){
    viewModelScope.launch {
        val engList: List<FrequencyItemPresentModel?> =
            frequencySetUseCase.getFrequencyListFromAsset(RLLanguage.ENGLISH)

        val japList: List<FrequencyItemPresentModel?> =
            frequencySetUseCase.getFrequencyListFromAsset(RLLanguage.JAPANESE)
        val selectedList: List<FrequencyItemPresentModel> =
            frequencySetUseCase.getSelectedFrequencySet()

        // Six default slots replace the saved set when none is stored or a reset is requested;
        // they start idle.
        if (selectedList.isEmpty() || isInitialFreq) {
            val frequencyList = arrayListOf(
                FrequencyItemPresentModel(1, Color.parseColor("#6699ff"), playing = false),
                FrequencyItemPresentModel(2, Color.parseColor("#F69833"), playing = false),
                FrequencyItemPresentModel(3, Color.parseColor("#99CC03"), playing = false),
                FrequencyItemPresentModel(4, Color.parseColor("#F94F4F"), playing = false),
                FrequencyItemPresentModel(5, Color.parseColor("#2AB050"), playing = false),
                FrequencyItemPresentModel(6, Color.parseColor("#9933FF"), playing = false)
            )

            // Items from lastList keep their other fields but take the slot's id and color by
            // position; lastList must hold at most six items, or get(index) throws.
            lastList?.forEachIndexed { index, frequencyItemPresentModel ->

                frequencyItemPresentModel.id = frequencyList.get(index).id
                frequencyItemPresentModel.color = frequencyList.get(index).color


                // Restored items always start idle and unchecked, whatever state they were in
                // before.
                frequencyItemPresentModel.playing = false
                frequencyItemPresentModel.disableInput = false
                frequencyItemPresentModel.checked = false
                frequencyItemPresentModel.playingState = PlayState.NONE
                // Runs after id and color are reassigned.
                frequencyItemPresentModel.generateTag()

                frequencyList.set(index, frequencyItemPresentModel)
            }

            // The reset set is saved before the in-memory list is replaced; the save reports
            // playing only when playingState is PLAY.
            frequencySetUseCase.saveSelectedFrequencySet(
                frequencyList,
                selectedLanguage.value ?: RLLanguage.ENGLISH,
                listToPlay,
                playingState == PlayState.PLAY
            )

            frequencies.clear()
            frequencies.addAll(frequencyList)
            mapSelectedIdSelectedList()
            setSelectedFrequencyPresentData()
            // postValue sends the same list instance that was just refilled.
            _selectedFrequency.postValue(frequencies)

        } else {
            developerProgramUseCase.getDeveloperDataFromLocalDatabase()
                .forEach {
                    developerPrograms[it.id] = it.toPresenterModel()
                }

            val showingList = mappingPresentItem(
                itemSet = selectedList,
                dataItemListEnglish = engList,
                dataItemListJapanese = japList
            )

            // This save runs in its own coroutine, so the list is shown without waiting for it to
            // finish.
            viewModelScope.launch {
                saveSelectedFrequencySetOf(showingList)

            }
            frequencies.clear()
            frequencies.addAll(showingList)
            mapSelectedIdSelectedList()
            setSelectedFrequencyPresentData()
            _selectedFrequency.postValue(frequencies)
        }
    }
}
