package com.example.rifeprojectv2.ui.frequency

import android.graphics.Color
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.business.frequency.FrequencySetUseCase
import com.example.rifeprojectv2.business.frequency.model.LocalFrequencyDomainModel
import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.ui.frequency.model.ProgressPercentPresenterModel
import com.valtarex.demo_8.view.constant.RLLanguage
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

// This file shows one part of the VMFrequencySet class: the playlist handling,
// the colour-based playlist refreshes and the swap of frequency positions.
// Members of the class used here but declared in other parts:
//   private fun getSecondFromTimeString(rawTime: String): Int
//   private fun calculateProgressWeight()
//   private fun getTotalPlayTimeInSecond(): Int
class VMFrequencySet(
    private val frequencySetUseCase: FrequencySetUseCase
) : BaseViewModel() {
    private var currentPlayPosition = 0
    private val _selectedFrequency = MutableLiveData<ArrayList<FrequencyItemPresentModel>>()
    private val _progressbarChanged = MutableLiveData<List<ProgressPercentPresenterModel>>()
    private val _swapPosition = MutableLiveData<Triple<Int, Int, Int>>()
    private val listToPlay = arrayListOf<FrequencyItemPresentModel>()
    private val selectedFrequencyMapping = ArrayList<Triple<Int, ReferenceType, Boolean>>()
    private val colorList = ArrayList<Int>()
    private val frequencies = arrayListOf<FrequencyItemPresentModel>()
    private val progressBarItem = ArrayList<ProgressPercentPresenterModel>()

    private fun setSelectedPlayingItemToLocal() {
        val localData = frequencySetUseCase.getFrequencyListFromAsset(RLLanguage.ENGLISH)
        val localEnData = frequencySetUseCase.getFrequencyListFromAsset(RLLanguage.JAPANESE)
        listToPlay.forEachIndexed { index, domainModel ->
            val id = domainModel.dataReferenceID
            val notes = domainModel.title
            val notesEn = domainModel.title
            var freq: LocalFrequencyDomainModel?
            val useJapLocalData = if (domainModel.lng.isNullOrEmpty()) {
                getSelectedLanguage().value == RLLanguage.JAPANESE
            } else {
                domainModel.lng == RLLanguage.JAPANESE.value
            }

            // When Japanese applies, the lookup goes to localEnData, which holds the JAPANESE
            // asset list; otherwise it goes to the ENGLISH list.
            val freqLocalData = if (useJapLocalData) localEnData else localData
            freq = freqLocalData.find { it.id == id }
            when (domainModel.dataReferenceType) {
                ReferenceType.LOCAL -> {
                    viewModelScope.launch {
                        freq?.description = "$FREQ_HERZ${freq?.frequency}${FREQ_HERZ_POST_FIX}\n$notesEn"
                        frequencies.find { it.dataReferenceType == ReferenceType.LOCAL && it.dataReferenceID == id }
                            .also {
                                it?.dataReferenceType = ReferenceType.LOCAL
                                it?.dataReferenceID = freq?.id ?: 0
                                it?.isChecked = true
                                it?.title = "#$id"
                                it?.description = freq?.description ?: ""
                                it?.isPlaying = true
                                it?.time = freq?.time ?: ""
                                it?.lng = freq?.lng ?: ""
                            }
                    }
                }

                ReferenceType.DEVELOPER -> {
                    viewModelScope.launch {
                        freq?.description = freq?.description + "\n" + notes + "\n" + notesEn
                        frequencies.find { it.dataReferenceType == ReferenceType.DEVELOPER && it.dataReferenceID == id }
                            .also {
                                it?.dataReferenceType = ReferenceType.DEVELOPER
                                it?.dataReferenceID = freq?.id ?: 0
                                it?.isChecked = true
                                it?.title = freq?.title ?: ""
                                it?.description = freq?.description ?: ""
                                it?.isPlaying = true
                                it?.time = freq?.time ?: ""
                                it?.lng = freq?.lng ?: ""
                            }
                    }
                }

                else -> {}
            }
            viewModelScope.launch {
                // Only the first item with no reference type and id 0 is touched: it is tagged
                // LOCAL and left unchecked and not prepared.
                frequencies.find { it.dataReferenceType == null && it.dataReferenceID == 0 }.also {
                    it?.dataReferenceType = ReferenceType.LOCAL
                    it?.isChecked = false
                    it?.isChecked = false
                    it?.isPrepare = false
                }
            }
            // This posts once per playlist item, and LiveData may deliver only the latest of
            // several posts made before the main thread runs.
            _selectedFrequency.postValue(frequencies)
        }
    }

    /**
     * The argument is a count of seconds.
     */
    fun convertMillisecondsToHourAndMinutes(second: Long): String {
        var hours = (TimeUnit.SECONDS.toHours(second))
        // Minutes are rounded up by adding one, e.g. 90 s gives 00:02, 0 s gives 00:01, and 3599 s
        // gives 60 minutes, which the next check turns into 01:00.
        var minutes = (TimeUnit.SECONDS.toMinutes(second - TimeUnit.HOURS.toSeconds(TimeUnit.SECONDS.toHours(second))) + 1)
        if(minutes >= 60) {
            hours += 1
            minutes = 0
        }
        // With the round-up, exactly 7200 s would read 02:01; this case shows it as 02:00 instead.
        if(hours == 2L && minutes == 1L) {
            minutes = 0
        }
        return String.format("%02d:%02d", hours, minutes)
    }

    fun clearPlaylist() {
        listToPlay.clear()
    }

    fun isPlaylistEmpty(): Boolean {
        return listToPlay.isEmpty()
    }


    fun invalidatePlaylist() {
        val colors = listOf(
            Color.parseColor("#6699ff"),
            Color.parseColor("#F69833"),
            Color.parseColor("#99CC03"),
            Color.parseColor("#F94F4F"),
            Color.parseColor("#2AB050"),
            Color.parseColor("#9933FF")
        )
        val weightList = arrayListOf(
            ProgressPercentPresenterModel(1, color = colors[0]),
            ProgressPercentPresenterModel(2, color = colors[1]),
            ProgressPercentPresenterModel(3, color = colors[2]),
            ProgressPercentPresenterModel(4, color = colors[3]),
            ProgressPercentPresenterModel(5, color = colors[4]),
            ProgressPercentPresenterModel(6, color = colors[5])
        )
        // Unchecked items are dropped from the playlist before the weights and colours are
        // assigned.
        val readyToCome = listToPlay.filter { it.isChecked }
        listToPlay.clear()
        listToPlay.addAll(readyToCome)
        val totalTime = getTotalPlayTimeInSecond()
        val refinedTime = arrayListOf<FrequencyItemPresentModel>()
        // The index selects from the six colours and six weight entries, so more than six checked
        // items throws IndexOutOfBoundsException.
        listToPlay.forEachIndexed { i, data ->
            val convertTime = getSecondFromTimeString(data.time!!)
            weightList[i] = weightList[i].copy(
                weightList[i].index,
                convertTime,
                0,
                weight = (100F - ((convertTime) * 100F / totalTime)) / 100F
            )
            // Only the first item starts in PLAY; all others wait in PREPARE.
            refinedTime.add(data.copy(color = colors[i], isChecked = true, isPlaying = (i == 0), playState = if(i == 0) PlayState.PLAY else PlayState.PREPARE))
        }
        _progressbarChanged.postValue(weightList)
        _selectedFrequency.postValue(arrayListOf(*refinedTime.toTypedArray()))
        // This runs after the refined list is posted, so its later posts of frequencies replace
        // that value for observers.
        setSelectedPlayingItemToLocal()
    }

    fun getCurrentPlayingPositionInPlaylist(): Int {
        return currentPlayPosition
    }

    /**
     * The position must be a valid playlist index, and the playlist may hold at most six items
     * because of the colour list.
     */
    fun invalidatePlaylistPositionChange(position: Int) {
        val colors = listOf(
            Color.parseColor("#6699ff"),
            Color.parseColor("#F69833"),
            Color.parseColor("#99CC03"),
            Color.parseColor("#F94F4F"),
            Color.parseColor("#2AB050"),
            Color.parseColor("#9933FF")
        )
        val newList = arrayListOf<FrequencyItemPresentModel>()
        listToPlay.forEachIndexed { i, data ->
            newList.add(data.copy(isPlaying = i == position, isChecked = true, color = colors[i], playState = if(i == position) PlayState.PLAY else PlayState.PREPARE))
        }
        // This is the only place shown here that changes the play position.
        currentPlayPosition = position
        listToPlay.clear()
        listToPlay.addAll(newList)
        _selectedFrequency.postValue(ArrayList(newList))
    }

    fun invalidateFinishPlaylist() {
        val colors = listOf(
            Color.parseColor("#6699ff"),
            Color.parseColor("#F69833"),
            Color.parseColor("#99CC03"),
            Color.parseColor("#F94F4F"),
            Color.parseColor("#2AB050"),
            Color.parseColor("#9933FF")
        )
        val newList = arrayListOf<FrequencyItemPresentModel>()
        listToPlay.forEachIndexed { i, data ->
            newList.add(data.copy(isPlaying = true, isChecked = false, color = colors[i], playState = PlayState.FINISH))
        }
        _selectedFrequency.postValue(ArrayList(newList))
    }

    fun invalidateStopPlaylist() {
        val colors = listOf(
            Color.parseColor("#6699ff"),
            Color.parseColor("#F69833"),
            Color.parseColor("#99CC03"),
            Color.parseColor("#F94F4F"),
            Color.parseColor("#2AB050"),
            Color.parseColor("#9933FF")
        )
        val newList = arrayListOf<FrequencyItemPresentModel>()
        listToPlay.forEachIndexed { i, data ->
            newList.add(data.copy(isPlaying = true, isChecked = false, color = colors[i], playState = PlayState.STOP))
        }
        _selectedFrequency.postValue(ArrayList(newList))
    }

    fun invalidatePausePlaylist() {
        val colors = listOf(
            Color.parseColor("#6699ff"),
            Color.parseColor("#F69833"),
            Color.parseColor("#99CC03"),
            Color.parseColor("#F94F4F"),
            Color.parseColor("#2AB050"),
            Color.parseColor("#9933FF")
        )
        val newList = arrayListOf<FrequencyItemPresentModel>()
        listToPlay.forEachIndexed { i, data ->
            newList.add(data.copy(isPlaying = (data.isPlaying == true),
                playState = PlayState.PAUSE, isChecked = true, color = colors[i]))
        }
        _selectedFrequency.postValue(ArrayList(newList))
    }

    fun invalidateSuperSweepPausePlaylist() {
        val colors = listOf(
            Color.parseColor("#6699ff"),
            Color.parseColor("#F69833"),
            Color.parseColor("#99CC03"),
            Color.parseColor("#F94F4F"),
            Color.parseColor("#2AB050"),
            Color.parseColor("#9933FF")
        )
        val newList = arrayListOf<FrequencyItemPresentModel>()
        // This walks all frequencies, not the playlist, so frequencies may hold at most six items.
        // An item counts as playing when its id and reference type match a playlist entry.
        frequencies.forEachIndexed { i, data ->
            newList.add(data.copy(isPlaying = listToPlay.any { it.dataReferenceID == data.dataReferenceID && it.dataReferenceType ==  data.dataReferenceType},
                playState = PlayState.PAUSE, isChecked = true, color = colors[i]
            ).generateTag())
        }
        _selectedFrequency.postValue(ArrayList(newList))
    }

    fun swapFrequencyPosition(from: Int, to: Int) {
        // This is the zero-based index of the last item with a non-empty title.
        var lastPosition = 0
        frequencies.forEach {
            it.generateTag()
            if (it.title.isNotEmpty()) {
                lastPosition = it.id.minus(1)
            }
        }

        // When the target lies past that index, the reversed move runs first, and the original
        // move below still runs afterwards.
        if (lastPosition < to) {
            swapFrequencyPosition(to, from)
        }

        val fromMod = frequencies[from]
        frequencies.removeAt(from)
        frequencies.add(to, fromMod)
        // Ids are renumbered from 1 in list order, and colorList must have at least as many
        // entries as frequencies.
        frequencies.forEachIndexed { index, data ->
            data.id = index + 1
            data.color = colorList[index]
            data.generateTag()
        }

        // After the move, index from holds a different item than before.
        Log.d("SWAP", "Done : ${frequencies[from].tag} -> ${frequencies[to].tag}")
        listToPlay.clear()
        // The playlist is rebuilt from the reordered checked items.
        listToPlay.addAll(frequencies.filter { it.isChecked })
        // The mapping and progress lists are moved the same way so that they stay aligned with
        // frequencies by index.
        val fromMap = selectedFrequencyMapping[from]
        selectedFrequencyMapping.removeAt(from)
        selectedFrequencyMapping.add(to, fromMap)

        val fromProgress = progressBarItem[from]
        progressBarItem.removeAt(from)
        progressBarItem.add(to, fromProgress)
        progressBarItem.forEachIndexed { index, data ->
            data.index = (index + 1)
            data.color = colorList[index]
        }
        Log.d("PROGRESS", "Set new progress after swap")
        // The weights are recalculated only after the progress items have their new order.
        calculateProgressWeight()
        _swapPosition.postValue(Triple(from, to, 0))

    }
}
