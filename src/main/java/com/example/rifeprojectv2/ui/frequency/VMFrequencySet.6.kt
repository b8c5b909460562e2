package com.example.rifeprojectv2.ui.frequency

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.business.frequency.FrequencySetUseCase
import com.example.rifeprojectv2.constant.Amplitude
import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.ui.frequency.model.ProgressPercentPresenterModel
import com.valtarex.demo_8.view.constant.RLLanguage
import kotlinx.coroutines.launch

class VMFrequencySet(val frequencySetUseCase: FrequencySetUseCase): BaseViewModel() {

    private val _selectedFrequency = MutableLiveData<ArrayList<FrequencyItemPresentModel>>(ArrayList())
    private val _playlistCheckedChange = MutableLiveData<Boolean>(false)
    private var recentSelection: Int = -1


    private var playingState: PlayState = PlayState.NONE
    private val listToPlay: ArrayList<FrequencyItemPresentModel> = arrayListOf()
    val frequencies: ArrayList<FrequencyItemPresentModel> = arrayListOf()
    private val progressBarItem:ArrayList<ProgressPercentPresenterModel> = arrayListOf()


    fun setAmplitudeAtIndex(
        position: Int,
        id: Int,
        type: ReferenceType,
        amplitude: Amplitude
    ) {
        // If any item is playing, only change that item
        if (playingState == PlayState.NONE) {
            // With nothing playing, position indexes frequencies; the play list is then rebuilt
            // from every checked frequency.
            frequencies[position].amplitude = amplitude
            listToPlay.clear()
            listToPlay.addAll(frequencies.filter { it.isChecked })

            viewModelScope.launch {
                frequencySetUseCase.saveSelectedFrequencySet(
                    listOf(frequencies[position]),
                    selectedLanguage.value ?: RLLanguage.ENGLISH,
                    listToPlay,
                    playingState == PlayState.PLAY
                )
            }

        } else {

            // Change only the item in the playing process
            val playingItemId = listToPlay[position].id
            // While playing, position indexes listToPlay; the matching frequency is found by id so
            // both lists carry the new amplitude.
            listToPlay[position].amplitude = amplitude

            frequencies.find { frequency -> frequency.id == playingItemId }?.amplitude = amplitude
            frequencies.find { frequency -> frequency.id == playingItemId }?.let { frequency ->
                viewModelScope.launch {
                    frequencySetUseCase.setNewAmplitude(
                        frequency
                    )
                }
            }
        }
    }

    fun setPlayItem(index: Int, isChecked: Boolean) {
        // A null list counts as six, so it takes the frequencies path; a list under six entries,
        // including the initial empty one, makes index a position in listToPlay instead.
        if ((_selectedFrequency.value?.size ?: 6) < 6)
            setPlayItemFromPlaylistIndex(index, isChecked)
        else {
            Log.d("PROGRESS","From setPlayItem")
            setPlayItemFromIndex(index, isChecked)
        }
    }

    fun setPlayItemFromIndex(index: Int, isChecked: Boolean) {
        recentSelection = index
        if (playingState != PlayState.FINISH && playingState != PlayState.STOP) {
            val item = frequencies[index].generateTag()

            // Unchecking an item whose tagged id is not in frequencies changes nothing and saves
            // nothing.
            if (!isChecked && frequencies.find { it.id == item.id } == null) return

            if (isChecked) {
                if (item.dataReferenceID != -1) {
                    val isEmptyList = listToPlay.isEmpty()
                    if (isEmptyList) {
                        // The first item added to an empty play list is the only one marked locked
                        // here, since isEmptyList is true in this branch.
                        val newItem = item.copy(
                            isAutoPlay = true,
                            isLocked = isEmptyList,
                            isChecked = isChecked
                        )
                        listToPlay.add(newItem)
                    } else {
                        val newItem = item.copy(isAutoPlay = true, isChecked = isChecked)
                        listToPlay.add(newItem)
                    }
                    val seconds = getSecondFromTimeString(item.time)
                    // The progress slot shares the caller's index, so progressBarItem must have
                    // more than index entries.
                    progressBarItem[index] = progressBarItem[index].copy(
                        timeCompleteInSecond = seconds,
                        timeCompleteHasBeenInSecond = seconds
                    )
                }

            } else {
                val newItem = item.copy(isAutoPlay = true)
                // If nothing matches both id and reference type, remove(null) removes nothing.
                listToPlay.remove(listToPlay.find { it.id == newItem.id && it.dataReferenceType == item.dataReferenceType })
                progressBarItem[index] = progressBarItem[index].copy(timeCompleteInSecond = 0, timeCompleteHasBeenInSecond = 0)
                        }
            // Sorting by id makes the play order independent of the order items were ticked.
            // Refilling keeps the same list instance.
            val sortedList = listToPlay.sortedBy { it.id }
            listToPlay.clear()
            listToPlay.addAll(sortedList)

            viewModelScope.launch {
                frequencySetUseCase.saveSelectedFrequencySet(
                    listToPlay,
                    selectedLanguage.value ?: RLLanguage.ENGLISH,
                    listToPlay,
                    playingState == PlayState.PLAY
                )
            }

            // True whenever at least one item is queued.
            _playlistCheckedChange.postValue(listToPlay.isNotEmpty())

            Log.d("PROGRESS","From setPlayItemFromIndex(index: $index, isChecked: $isChecked)")

            calculateProgressView()
        } else {
            /**
             *  Edit the playlist after playback has stopped or finished
             * */
            val frequencyInspect = listToPlay[index]
            // After stop or finish, index is a position in listToPlay, and items are re-flagged in
            // place rather than added or removed, so positions stay put.
            if (isChecked) {
                listToPlay[index] = frequencyInspect.copy(
                    isChecked = true

                )

                val seconds = getSecondFromTimeString(frequencyInspect.time)
                progressBarItem[index] = progressBarItem[index].copy(
                    timeCompleteInSecond = seconds,
                    timeCompleteHasBeenInSecond = seconds
                    )
            } else {
                listToPlay[index] = frequencyInspect.copy(
                    isChecked = false
                )
                progressBarItem[index] = progressBarItem[index].copy(timeCompleteInSecond = 0, timeCompleteHasBeenInSecond = 0)
            }

            calculateProgressView()
        }


    }
    fun resetProgress() {
        // Assumes at least six progress slots; fewer throws IndexOutOfBoundsException.
        progressBarItem[0] = progressBarItem[0].copy(timeCompleteHasBeenInSecond = 0, timeCompleteInSecond = 0)
        progressBarItem[1] = progressBarItem[1].copy(timeCompleteHasBeenInSecond = 0, timeCompleteInSecond = 0)
        progressBarItem[2] = progressBarItem[2].copy(timeCompleteHasBeenInSecond = 0, timeCompleteInSecond = 0)
        progressBarItem[3] = progressBarItem[3].copy(timeCompleteHasBeenInSecond = 0, timeCompleteInSecond = 0)
        progressBarItem[4] = progressBarItem[4].copy(timeCompleteHasBeenInSecond = 0, timeCompleteInSecond = 0)
        progressBarItem[5] = progressBarItem[5].copy(timeCompleteHasBeenInSecond = 0, timeCompleteInSecond = 0)
        Log.d("PLAY_STATE",playingState.name)


        // Slots are refilled by play list position, so with two queued items slots 0 and 1 get
        // their times and slots 2 to 5 stay 0.
        for ((index, item ) in listToPlay.withIndex()) {
            val seconds = getSecondFromTimeString(item.time)
            progressBarItem[index] = progressBarItem[index].copy(
                timeCompleteInSecond = seconds,
                timeCompleteHasBeenInSecond = seconds
            )
        }
    }

    fun setPlayItemFromPlaylistIndex(index: Int, isChecked: Boolean) {
        // Here index is a position in listToPlay, not in frequencies.
        val item = listToPlay[index]



        if (!isChecked) {
            val newItem = item.copy(isAutoPlay = true)
            listToPlay.remove(listToPlay.find { it.id == newItem.id && it.dataReferenceType == item.dataReferenceType })
            // The cleared progress slot is the item's position before removal and re-sorting.
            progressBarItem[index] = progressBarItem[index].copy(timeCompleteInSecond = 0, timeCompleteHasBeenInSecond = 0)
        } else {
            if (item.dataReferenceID != -1) {
                if (!listToPlay.isNullOrEmpty()) {
                    val isFound =
                        listToPlay.find { it.dataReferenceID == item.dataReferenceID && it.dataReferenceType == item.dataReferenceType }

                    // An entry with the same reference id and type is not added twice.
                    if (isFound == null) {
                        val newItem = item.copy(isAutoPlay = true, isChecked = isChecked)
                        listToPlay.add(newItem)
                    }
                } else {
                    val isEmptyList = listToPlay.isEmpty()
                    val newItem =
                        item.copy(isAutoPlay = true, isLocked = isEmptyList, isChecked = isChecked)
                    listToPlay.add(newItem)
                }
                val seconds = getSecondFromTimeString(item.time)
                progressBarItem[index] = progressBarItem[index].copy(
                    timeCompleteInSecond = seconds,
                    timeCompleteHasBeenInSecond = seconds
                )
            }
        }
        val sortedList = listToPlay.sortedBy { it.id }
        listToPlay.clear()
        listToPlay.addAll(sortedList)

        viewModelScope.launch {
            frequencySetUseCase.saveSelectedFrequencySet(
                listToPlay,
                selectedLanguage.value ?: RLLanguage.ENGLISH,
                listToPlay,
                playingState == PlayState.PLAY
            )
        }
        _playlistCheckedChange.postValue(listToPlay.isNotEmpty())

        Log.d("PROGRESS","From setPlayItemFromPlaylistIndex(index: $index, isChecked: $isChecked)")

        calculateProgressView()
    }


}
