package com.example.rifeprojectv2.ui.frequency

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.business.frequency.FrequencySetUseCase
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.ui.frequency.model.LocalFrequencyPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.SearchResultPresenterItem
import com.valtarex.demo_8.view.constant.RLLanguage
import java.util.regex.Pattern
import kotlinx.coroutines.launch

class VMFrequencySet(
    application: Application,
    val frequencySetUseCase: FrequencySetUseCase
) :
    BaseViewModel(application) {

    private val _localFrequency = MutableLiveData<List<LocalFrequencyPresenterModel>>()
    private val _searchFrequency = MutableLiveData<List<SearchResultPresenterItem>>()
    private val _mappingSelectedFrequencyChanged =
        MutableLiveData<List<Triple<Int, ReferenceType, Boolean>>>()
    val listToPlay = arrayListOf<FrequencyItemPresentModel>()
    private val selectedFrequencyMapping = arrayListOf<Triple<Int, ReferenceType, Boolean>>()
    var playingState = PlayState.NONE
    val frequencies = arrayListOf<FrequencyItemPresentModel>()

    fun searchFrequencyWithTabLetter(letter: String, text: String) {
        // Keep items where the first character of any of their names matches the tab letter
        var finalFrequencyResult =
            _localFrequency.value?.filter {
                // nameHiragana and nameJIS are lists: only their first entry is used, and then
                // only its first character is compared with the letter.
                val hiraganaName = it.nameHiragana?.firstOrNull() ?: ""
                val jisName = it.nameJIS?.firstOrNull() ?: ""
                // The letter is quoted so it matches literally, ignoring case, including non-ASCII
                // case.
                Pattern.compile(Pattern.quote(letter), Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                    .matcher(if (it.nameKanji.isNullOrEmpty()) "" else it.nameKanji!!.first().toString())
                    .find() ||
                        Pattern.compile(Pattern.quote(letter), Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                            .matcher(if (hiraganaName.isEmpty()) "" else hiraganaName.first().toString())
                            .find() ||
                        Pattern.compile(Pattern.quote(letter), Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                            .matcher(if (jisName.isEmpty()) "" else jisName.first().toString())
                            .find() ||
                        Pattern.compile(Pattern.quote(letter), Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                            .matcher(if (it.name.isNullOrEmpty()) "" else it.name!!.first().toString())
                            .find()
            } ?: listOf()

        // The text may match anywhere in the names joined by single spaces, so a query containing
        // a space can span two names.
        finalFrequencyResult = finalFrequencyResult.filter {
            Pattern.compile(
                Pattern.quote(text),
                Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE
            ).matcher(
                (it.nameKanji ?: "") + " " +
                        (it.nameHiragana?.firstOrNull() ?: "") + " " +
                        (it.nameJIS?.firstOrNull() ?: "") + " " + (it.name ?: "")
            ).find()
        }
        _searchFrequency.postValue(
            finalFrequencyResult.map {
                SearchResultPresenterItem(
                    id = it.id,
                    frequencyName = it.name ?: "",
                    kanjiName = it.nameKanji ?: "",
                    hiraganaName = it.nameHiragana?.firstOrNull() ?: "",
                    jisName = it.nameJIS?.firstOrNull() ?: "",
                    referenceType = ReferenceType.LOCAL
                )
            }
        )
    }

    fun searchFrequencyWithIndex(minIndex: Int, maxIndex: Int) {
        // maxIndex is inclusive: minIndex 0 and maxIndex 4 yield five items. An out-of-range pair
        // throws, while a list that was never loaded gives an empty result.
        val finalResult = _localFrequency.value?.subList(minIndex, maxIndex + 1) ?: listOf()
        _searchFrequency.postValue(
            finalResult.map {
                SearchResultPresenterItem(
                    id = it.id,
                    frequencyName = it.name ?: "",
                    kanjiName = it.nameKanji ?: "",
                    hiraganaName = it.nameHiragana?.firstOrNull() ?: "",
                    jisName = it.nameJIS?.firstOrNull() ?: "",
                    referenceType = ReferenceType.LOCAL

                )
            }
        )
    }

    fun setSelectedFrequencyIdListWithPosition(position: Int, ids: LinkedHashSet<Int>) {
        frequencies[position].apply {
            // With no language selected the item gets an empty language string.
            this.lng = selectedLanguage.value?.value ?: ""
            this.frequencyMode = FrequencyMode.PULSE_SWEEP
            this.generateTag()
        }
        var i = 0
        val toCheck = arrayListOf<Int>()
        ids.forEach {
            // The ids fill consecutive slots starting at position, in the set's insertion order.
            // Three ids at position 2 overwrite slots 2, 3 and 4. A slot past the end of the
            // mapping throws.
            val index = i + position
            toCheck.add(index)
            selectedFrequencyMapping[index] = Triple(it, ReferenceType.LOCAL, true)
            i++
        }
        // Every slot not just written takes its checked flag from the frequency at the same index,
        // so the mapping and frequencies must be the same length.
        selectedFrequencyMapping.forEachIndexed { index, triple ->
            if (!toCheck.contains(index)) {
                selectedFrequencyMapping[index] =
                    Triple(triple.first, triple.second, frequencies[index].isChecked)
            }
        }
        _mappingSelectedFrequencyChanged.postValue(selectedFrequencyMapping)
    }

    fun setSelectedDeveloperProgramIdWithPosition(position: Int, id: Int) {
        // A developer program takes a single slot, unlike local ids which may span several.
        selectedFrequencyMapping[position] = Triple(id, ReferenceType.DEVELOPER, true)
        frequencies[position].apply {
            this.lng = selectedLanguage.value?.value ?: ""
            this.frequencyMode = FrequencyMode.PULSE_SWEEP
            this.generateTag()
        }
        selectedFrequencyMapping.forEachIndexed { index, triple ->
            if (index != position) {
                selectedFrequencyMapping[index] =
                    Triple(triple.first, triple.second, frequencies[index].isChecked)
            }
        }
        _mappingSelectedFrequencyChanged.postValue(selectedFrequencyMapping)
    }

    fun setVolumeAtIndex(position: Int, id: Int, type: ReferenceType, volume: Int) {
        // When nothing plays, position indexes frequencies, and listToPlay is rebuilt from the
        // checked items before saving.
        if (playingState == PlayState.NONE) {
            frequencies[position].volume = volume
            listToPlay.apply {
                clear()
                addAll(frequencies.filter { it.isChecked })
            }
            viewModelScope.launch {
                frequencySetUseCase.saveSelectedFrequencySet(
                    listOf(frequencies[position]),
                    selectedLanguage.value ?: RLLanguage.ENGLISH,
                    listToPlay,
                    isPlaying = playingState == PlayState.PLAY
                )
            }
        } else {
            // While playing, position indexes listToPlay, not frequencies. The matching frequency
            // is then found by id so both copies get the same volume.
            val savedFrequencyToday =
                listToPlay[position].id
            listToPlay[position].volume = volume
            frequencies.firstOrNull { it.id == savedFrequencyToday }?.volume = volume
            frequencies.firstOrNull { it.id == savedFrequencyToday }?.let {
                viewModelScope.launch {
                    frequencySetUseCase.saveSelectedFrequencySet(
                        listOf(it),
                        selectedLanguage.value ?: RLLanguage.ENGLISH, listToPlay, isPlaying = true
                    )
                }
            }
        }
    }

}
