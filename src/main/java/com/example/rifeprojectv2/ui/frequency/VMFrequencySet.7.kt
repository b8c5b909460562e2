package com.example.rifeprojectv2.ui.frequency

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.business.frequency.FrequencySetUseCase
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.developer.model.DeveloperProgramPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.ui.frequency.model.LocalFrequencyPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.LocalSuperSweepPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.ProgressPercentPresenterModel
import com.valtarex.demo_8.view.constant.RLLanguage
import kotlinx.coroutines.launch

class VMFrequencySet(private val frequencySetUseCase: FrequencySetUseCase) : BaseViewModel() {
    companion object {
        /**
         * Counts are compared with ">", so "more than one" means two or more.
         */
        const val MORE_THAN_ONE_FREQUENCY = 1
    }

    private val _localFrequency = MutableLiveData<List<LocalFrequencyPresenterModel>>()
    private val _localSuperSweep = MutableLiveData<List<LocalSuperSweepPresenterModel>>()
    private val _selectFrequencyID = MutableLiveData<LinkedHashSet<Int>>()
    internal val _selectedFrequency = MutableLiveData<ArrayList<FrequencyItemPresentModel>>()
    private val _playlistCheckedChange = MutableLiveData<Boolean>()

    internal val developerPrograms = HashMap<Int, DeveloperProgramPresenterModel>()
    internal val listToPlay = ArrayList<FrequencyItemPresentModel>()

    private val selectedFrequencyMapping = ArrayList<Triple<Int, ReferenceType, Boolean>>()

    internal var playingState: PlayState = PlayState.PAUSE

    private val frequencies = ArrayList<FrequencyItemPresentModel>()
    private val progressBarItem = ArrayList<ProgressPercentPresenterModel>()

    fun calculateProgressView() {
        Log.d("PROGRESS", "From calculateProgressView()")
        calculateProgressWeight()
        calculatePlayTime()
    }

    // Converts an "hours:minutes" string to seconds; minutes above 59 carry over into hours.
    private fun getSecondFromTimeString(rawTime: String): Int {
        // For example, "1:75" gives 1 + 75/60 = 2 hours and 75 % 60 = 15 minutes, so 2*3600 +
        // 15*60 = 8100. A string without ":" or with non-numeric parts throws.
        val timeUnits = rawTime.split(":")
        val timeFirstPattern =
            timeUnits[0].trim().toInt() + timeUnits[1].trim().toInt() / 60 + 0
        val timeSecondPattern = 0 + timeUnits[1].trim().toInt() % 60
        return (timeFirstPattern * 3600 + timeSecondPattern * 60)
    }

    private fun setSelectedFrequencyIdList(value: LinkedHashSet<Int>) {
        _selectFrequencyID.postValue(value)
    }

    // -1 marks an unused frequency slot.
    private fun localFrequencyHasFrequencyMoreThanOne(item: LocalFrequencyPresenterModel) =
        item.frequencies
            .filter { it != -1f }.size > MORE_THAN_ONE_FREQUENCY

    /**
     * Counts the 20 fixed slots that are not -1. Returns true only for two or more.
     */
    private fun developerProgramHasFrequencyMoreThanOne(item: DeveloperProgramPresenterModel): Boolean {
        var size = if (item.frequencyAtPosition_1 != -1f) 1 else 0
        if (item.frequencyAtPosition_2 != -1f) size++
        if (item.frequencyAtPosition_3 != -1f) size++
        if (item.frequencyAtPosition_4 != -1f) size++
        if (item.frequencyAtPosition_5 != -1f) size++
        if (item.frequencyAtPosition_6 != -1f) size++
        if (item.frequencyAtPosition_7 != -1f) size++
        if (item.frequencyAtPosition_8 != -1f) size++
        if (item.frequencyAtPosition_9 != -1f) size++
        if (item.frequencyAtPosition_10 != -1f) size++
        if (item.frequencyAtPosition_11 != -1f) size++
        if (item.frequencyAtPosition_12 != -1f) size++
        if (item.frequencyAtPosition_13 != -1f) size++
        if (item.frequencyAtPosition_14 != -1f) size++
        if (item.frequencyAtPosition_15 != -1f) size++
        if (item.frequencyAtPosition_16 != -1f) size++
        if (item.frequencyAtPosition_17 != -1f) size++
        if (item.frequencyAtPosition_18 != -1f) size++
        if (item.frequencyAtPosition_19 != -1f) size++
        if (item.frequencyAtPosition_20 != -1f) size++
        return size > MORE_THAN_ONE_FREQUENCY
    }

    fun setSelectedFrequencyPresentData() {
        val frequencyEn = frequencySetUseCase.getFrequencyListFromAsset(RLLanguage.ENGLISH)
            .map { it.toPresenterModel() }
        val frequencyJa = frequencySetUseCase.getFrequencyListFromAsset(RLLanguage.JAPANESE)
            .map { it.toPresenterModel() }

        // selectedFrequencyMapping, frequencies and progressBarItem are read by the same index, so
        // they must stay aligned and be at least as long as the mapping, or this throws
        // IndexOutOfBoundsException.
        selectedFrequencyMapping.forEachIndexed { index, (id, type, isCheck) ->
            val progress = progressBarItem[index]

            when (type) {
                ReferenceType.LOCAL -> {
                    // With no matching local frequency, the entry at this index stays unchanged.
                    val localFrequency = _localFrequency.value?.find { value -> value.id == id }

                    localFrequency?.let {
                        // Picks the name for the app language. A missing translation falls back to
                        // an empty name unless the item's own language supplies one.
                        val name =
                            if (getSelectedLanguage().value?.value == RLLanguage.JAPANESE.value) {
                                frequencyJa.find { item -> item.id == id }?.nameKanji
                            } else {
                                frequencyEn.find { item -> item.id == id }?.name
                            }
                        val localId = localFrequency.id
                        val frequencyItem = frequencies[index].generateTag()
                        // Matches on both id and reference type, so a re-selected item replaces
                        // its playlist entry instead of being added twice.
                        val itemIndexToPlayIsAdded =
                            listToPlay.indexOfFirst { item ->
                                item.id == frequencyItem.id &&
                                    item.dataReferenceType == frequencyItem.dataReferenceType
                            }
                        val moreThanOneFrequency =
                            localFrequencyHasFrequencyMoreThanOne(localFrequency)

                        // An item with its own language keeps the name in that language.
                        var frequencyName = name ?: ""
                        val lng = frequencies[index].lng
                        if (!lng.isNullOrEmpty()) {
                            val nameByItemLanguage = if (lng == RLLanguage.JAPANESE.value) {
                                frequencyJa.find { item -> item.id == localFrequency.id }?.nameKanji
                            } else {
                                frequencyEn.find { item -> item.id == localFrequency.id }?.name
                            }
                            if (nameByItemLanguage != null) {
                                frequencyName = nameByItemLanguage
                            }
                        }

                        // An item with fewer than two real frequencies is forced to PULSE.
                        // Otherwise the item keeps its current mode.
                        frequencies[index] = frequencyItem.copy(
                            frequencyName = frequencyName,
                            referenceId = id,
                            dataReferenceType = ReferenceType.LOCAL,
                            localId = localId,
                            isOnList = isCheck,
                            frequencyMode = if (moreThanOneFrequency)
                                frequencyItem.frequencyMode else FrequencyMode.PULSE
                        ).generateTag()

                        // Only checked items get a reset progress entry and a playlist entry.
                        // Unchecked items are not removed from listToPlay here.
                        if (isCheck) {
                            val seconds = getSecondFromTimeString(frequencyItem.time)
                            // time and timeProgress both start at the full duration in seconds.
                            progressBarItem[index] = progress.copy(time = seconds, timeProgress = seconds)
                            if (itemIndexToPlayIsAdded != -1)
                                listToPlay[itemIndexToPlayIsAdded] = frequencies[index].generateTag()
                            else
                                listToPlay.add(frequencies[index].generateTag())

                        }
                    }
                }

                ReferenceType.DEVELOPER -> {
                    val developerProgram = developerPrograms.values.find { value -> value.id == id }

                    developerProgram?.let {
                        val name = developerProgram.name
                        val frequencyItem = frequencies[index].generateTag()
                        val itemIndexToPlayIsAdded =
                            listToPlay.indexOfFirst { item ->
                                item.id == frequencyItem.id &&
                                    item.dataReferenceType == frequencyItem.dataReferenceType
                            }
                        val moreThanOneFrequency = developerProgramHasFrequencyMoreThanOne(it)

                        frequencies[index] = frequencyItem.copy(
                            frequencyName = name,
                            referenceId = id,
                            dataReferenceType = ReferenceType.DEVELOPER,
                            isOnList = isCheck,
                            frequencyMode = if (moreThanOneFrequency)
                                frequencyItem.frequencyMode else FrequencyMode.PULSE
                        ).generateTag()

                        if (isCheck) {
                            val seconds = getSecondFromTimeString(frequencyItem.time)
                            progressBarItem[index] = progress.copy(time = seconds, timeProgress = seconds)
                            if (itemIndexToPlayIsAdded != -1)
                                listToPlay[itemIndexToPlayIsAdded] = frequencies[index].generateTag()
                            else
                                listToPlay.add(frequencies[index].generateTag())
                        }
                    }
                }

                // Super sweeps only take the name and reference. isOnList, progress and the
                // playlist are left as they were.
                ReferenceType.SUPER_SWEEP -> {
                    val superSweep = _localSuperSweep.value?.find { value -> value.id == id }
                    superSweep?.let {
                        val name = it.name
                        frequencies[index] = frequencies[index].copy(
                            frequencyName = name ?: "",
                            referenceId = id,
                            dataReferenceType = ReferenceType.SUPER_SWEEP
                        ).generateTag()
                    }
                }

                else -> {
                    // nothing to do
                }
            }
        }

        // The save runs in viewModelScope and is cancelled if the ViewModel is cleared.
        viewModelScope.launch {
            frequencySetUseCase.saveSelectedFrequencySet(
                frequencies = getFrequencies(),
                language = getSelectedLanguage().value ?: RLLanguage.ENGLISH,
                playList = listToPlay,
                isPlaying = playingState == PlayState.PLAY
            )
        }

        // sortedBy builds a new list before the clear, so no item is lost. The sort is stable, so
        // items with equal startTimeProgress keep their insertion order.
        listToPlay.sortedBy { item -> item.startTimeProgress }.let {
            listToPlay.clear()
            listToPlay.addAll(it)
        }

        // True when at least one item is queued to play.
        _playlistCheckedChange.postValue(listToPlay.isNotEmpty())
        _selectedFrequency.postValue(frequencies)
        Log.d("PROGRESS", "From setSelectedFrequencyPresentData")
        // Runs after progressBarItem has been updated above, so the weights and play time use the
        // new durations.
        calculateProgressView()
    }
}
