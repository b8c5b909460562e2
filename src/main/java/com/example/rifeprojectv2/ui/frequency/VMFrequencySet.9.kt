package com.example.rifeprojectv2.ui.frequency

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.business.frequency.FrequencySetUseCase
import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.ui.frequency.model.LocalFrequencyPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.ProgressPercentPresenterModel
import com.valtarex.demo_8.view.constant.RLLanguage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VMFrequencySet(
    private val frequencySetUseCase: FrequencySetUseCase
) : BaseViewModel() {

    companion object

    private val _localFrequency: MutableLiveData<List<LocalFrequencyPresenterModel>> = MutableLiveData()

    internal val _selectedFrequency: MutableLiveData<ArrayList<FrequencyItemPresentModel>> = MutableLiveData()

    private val _totalPlayTime: MutableLiveData<String> = MutableLiveData()
    private val _totalPlaySecond: MutableLiveData<Int> = MutableLiveData()
    private val _progressbarChanged: MutableLiveData<List<ProgressPercentPresenterModel>> = MutableLiveData()

    private val _playVolumeChange: MutableLiveData<Pair<Int, Int>> = MutableLiveData()

    internal val listToPlay: ArrayList<FrequencyItemPresentModel> = arrayListOf()

    private val selectedFrequencyMapping: ArrayList<Triple<Int, ReferenceType, Boolean>> = arrayListOf()

    internal lateinit var playingState: PlayState

    private val frequencies: ArrayList<FrequencyItemPresentModel> = arrayListOf()
    private val progressBarItem: ArrayList<ProgressPercentPresenterModel> = arrayListOf()

    fun getFrequencies(): ArrayList<FrequencyItemPresentModel> = frequencies

    fun getFrequencySetUseCase(): FrequencySetUseCase = frequencySetUseCase

    internal fun mapSelectedIdSelectedList() {
        selectedFrequencyMapping.clear()
        // Every mapping entry starts unselected and follows the order of frequencies.
        selectedFrequencyMapping.addAll(
            frequencies.map {
                Triple(
                    it.dataReferenceID,
                    it.dataReferenceType,
                    false
                )
            }
        )
        // Only LOCAL items with a real id (not -1) count as already selected. The LinkedHashSet
        // keeps their order and drops repeated ids.
        val currentSettingSelected =
            frequencies.filter {
                it.dataReferenceID != -1
                        && it.dataReferenceType == ReferenceType.LOCAL
            }.map { it.dataReferenceID }
        setSelectedFrequencyIdList(LinkedHashSet(currentSettingSelected))
    }

    fun resetProgressBar() {
        // Only the second and third values are cleared, the others are kept
        val resetProgressBar = progressBarItem.map {
            it.copy(it.component1(), 0, 0)
        }
        progressBarItem.run {
            clear()
            addAll(resetProgressBar)
        }
    }

    private fun calculatePlayTime() {
        var totalHour = 0
        var totalMinute = 0
        // Every time must read "H:M". Unchecked items are parsed too, so a malformed time throws
        // even when it would not be counted.
        listToPlay.forEachIndexed { _, item ->
            val time = item.time.split(":")
            val hour = time[0].trim().toInt()
            val minute = time[1].trim().toInt()
            if (item.isChecked) {
                totalHour += hour
                totalMinute += minute
            }
        }
        // Minutes carry into hours. "01:45" and "00:30" give 135 minutes, which shows as "02:15"
        // and 8100 seconds.
        val hourFromMinute = totalMinute / 60
        val remainMinute = totalMinute % 60
        val totalHourPlay = totalHour + hourFromMinute
        val totalSecondPlay = totalHourPlay * 3600 + remainMinute * 60
        _totalPlaySecond.postValue(totalSecondPlay)
        _totalPlayTime.postValue(
            String.format("%02d", totalHourPlay)
                    + ":" +
                    String.format("%02d", remainMinute)
        )
    }

    private fun calculateProgressWeight() {
        var totalTime = 0
        progressBarItem.forEach {
            totalTime += it.max
        }
        var changeMaxPercent = 100F
        var writeLog = ""
        // Each percent holds one minus the item's share of the total. Maxes 30 and 70 give a total
        // of 100, so the percents are 0.7 and 0.3.
        progressBarItem.forEachIndexed { index, item ->
            val partialWeightMax = (item.max * 100F) / totalTime
            changeMaxPercent = (100F - partialWeightMax) / 100F
            progressBarItem[index] = item.copy(percent = changeMaxPercent)
            writeLog += " : ${100F - 100F * changeMaxPercent}"
        }
        Log.d(
            "PROGRESS",
            "Count : ${progressBarItem.size} -> total time : $totalTime -> $writeLog"
        )
        _progressbarChanged.postValue(progressBarItem)
    }

    fun getLocalFrequencyFromId(ids: LinkedHashSet<Int>): List<LocalFrequencyPresenterModel> {
        // Before any local frequencies are loaded, this returns an empty list.
        return _localFrequency.value?.filter {
            ids.contains(it.id)
        } ?: emptyList()
    }

    fun isAllowDisplayPutOff(): Boolean {
        return sharedPreferences.getBoolean("RL-DISPLAY", false)
    }

    /**
     * Unlike calculatePlayTime, this counts every item, checked or not.
     */
    private fun getTotalPlayTimeInSecond(): Int {
        var minute = 0
        var hour = 0
        listToPlay.forEach {
            val (hourString, minuteString) = it.time.split(":").map { timeString -> timeString.trim() }
            hour += hourString.toInt()
            minute += minuteString.toInt()
        }
        val hourFromMinute = minute / 60
        val remainMinute = minute % 60
        val totalHourPlay = hour + hourFromMinute
        return totalHourPlay * 3600 + remainMinute * 60
    }

    fun getCurrentItemPlayVolume(): Int {
        val itemPlaying = _selectedFrequency.value?.firstOrNull { it.isPlaying == true }
        val volume = frequencies.firstOrNull {
            it.dataReferenceType == itemPlaying?.dataReferenceType && it.dataReferenceID == itemPlaying?.dataReferenceID
        }
        // Falls back to 6 when nothing is playing or the playing item has no match in frequencies.
        return volume?.volume ?: 6
    }

    fun setVolumeChanged(volume: Int, currentVolume: Int, position: Int) {
        viewModelScope.launch {
            // A decrease is posted in one jump.
            if (volume < currentVolume) {
                _playVolumeChange.postValue(Pair(position, volume))
            } else {
                // An increase climbs one level every 500 ms. From 3 to 6 it posts 4, 5 and 6 over
                // 1.5 s. Equal volumes post nothing.
                for (i in currentVolume until volume) {
                    _playVolumeChange.postValue(Pair(position, i.plus(1)))
                    delay(500L)
                }
            }
        }
    }

    fun saveSelectedFrequency() {
        viewModelScope.launch {
            // Uses English when no language is selected.
            val language = selectedLanguage.value ?: RLLanguage.ENGLISH
            // playingState must be set before this runs, or the lateinit read throws. The save is
            // marked forSaving only while playing.
            frequencySetUseCase.saveSelectedFrequencySet(
                frequencyList = frequencies,
                language = language,
                listToPlay = listToPlay,
                forSaving = (playingState == PlayState.PLAY)
            )
        }
    }

}
