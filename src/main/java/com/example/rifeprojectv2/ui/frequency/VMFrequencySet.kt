package com.example.rifeprojectv2.ui.frequency

import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.business.calendar.CalendarUseCase
import com.example.rifeprojectv2.business.developer.DeveloperProgramUseCase
import com.example.rifeprojectv2.business.frequency.FrequencySetUseCase
import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.developer.model.DeveloperProgramPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.ui.frequency.model.LastPlayPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.LastSelectedFrequencyPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.LocalFrequencyPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.LocalSuperSweepPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.ProgressPercentPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.SearchResultPresenterItem
import kotlinx.coroutines.launch

class VMFrequencySet(
    val frequencySetUseCase: FrequencySetUseCase,
    private val calendarUseCase: CalendarUseCase,
    private val developerProgramUseCase: DeveloperProgramUseCase
) : BaseViewModel() {

    companion object {
        /**
         * 21600 seconds is 6 hours.
         */
        const val MAX_PLAY_SECOND = 21600
    }

    private var isMyFrequencyMode: Boolean = false
    private var isSuperSweepMode: Boolean = false

    fun isSuperSweepMode() = isSuperSweepMode
    private val _localFrequency = MutableLiveData<List<LocalFrequencyPresenterModel>>()
    val localFrequency: LiveData<List<LocalFrequencyPresenterModel>> get() = _localFrequency

    private val _searchFrequency = MutableLiveData<List<SearchResultPresenterItem>>()
    val searchFrequency: LiveData<List<SearchResultPresenterItem>> get() = _searchFrequency

    private val _localSuperSweep = MutableLiveData<List<LocalSuperSweepPresenterModel>>()
    val localSuperSweep: LiveData<List<LocalSuperSweepPresenterModel>> get() = _localSuperSweep

    private val _selectFrequencyID = MutableLiveData<LinkedHashSet<Int>>()
    val selectFrequencyID: LiveData<LinkedHashSet<Int>> get() = _selectFrequencyID


    private val _selectedFrequency = MutableLiveData<ArrayList<FrequencyItemPresentModel>>()
    val selectedFrequency: LiveData<ArrayList<FrequencyItemPresentModel>> get() = _selectedFrequency

    private val _totalPlayTime = MutableLiveData<String>()
    val totalPlayTime: LiveData<String> get() = _totalPlayTime

    private val _totalPlaySecond = MutableLiveData<Int>()
    val totalPlaySecond: LiveData<Int> get() = _totalPlaySecond

    private val _mappingSelectedFrequencyChanged =
        MutableLiveData<List<Triple<Int, ReferenceType, Boolean>>>()
    val mappingSelectedFrequencyChanged: LiveData<List<Triple<Int, ReferenceType, Boolean>>> get() = _mappingSelectedFrequencyChanged

    private val _lastSelectedFrequency =
        MutableLiveData<List<LastSelectedFrequencyPresenterModel>>()
    val lastSelectedFrequency: LiveData<List<LastSelectedFrequencyPresenterModel>> get() = _lastSelectedFrequency

    var superSweepStartAt: Int = 0
    private val _progressbarChanged = MutableLiveData<List<ProgressPercentPresenterModel>>()
    val progressbarChanged: LiveData<List<ProgressPercentPresenterModel>> get() = _progressbarChanged

    private val _playlistCheckedChange = MutableLiveData<Boolean>()
    val playlistCheckedChange: LiveData<Boolean> get() = _playlistCheckedChange

    private val _playVolumeChange = MutableLiveData<Pair<Int, Int>>()
    val playVolumeChange: LiveData<Pair<Int, Int>> get() = _playVolumeChange

    val _swapPosition = MutableLiveData<Triple<Int, Int, Int>>()
    val swapPosition: LiveData<Triple<Int, Int, Int>> get() = _swapPosition

    private val _lastPlayItem = MutableLiveData<List<LastPlayPresenterModel>>()
    val lastPlayItem: LiveData<List<LastPlayPresenterModel>> get() = _lastPlayItem

    private var currentHertzIndex: Int = 0
    private var currentPlayPosition: Int = 0

    var playlistState: PlayState
        get() = playingState
        set(value) {
            playingState = value
        }

    /**
     * Valid only for positions 0 to 5; any other index throws from the list lookup.
     */
    fun getColorByPosition(position: Int) = colorList[position]

    /**
     * Returns the backing list itself, so callers see later changes made here.
     */
    val playList get() = listToPlay

    var superSweepStartAtSelectAble: Boolean = true

    var recentSelection: Int = -1

    private val developerPrograms = HashMap<Int, DeveloperProgramPresenterModel>()

    private val listToPlay = arrayListOf<FrequencyItemPresentModel>()

    fun extractData(bundle: Bundle?) {
        // A null bundle leaves both modes as they were, and a missing key reads as false.
        bundle?.run {
            isMyFrequencyMode = this.getBoolean("MY_FREQ-SWEEP", false)
            isSuperSweepMode = this.getBoolean("SUPER-SWEEP", false)
        }
    }

    private var playingState = PlayState.NONE


    fun isMyFrequencyMode() = isMyFrequencyMode

    private val colorList = arrayListOf(
        Color.parseColor("#6699ff"),
        Color.parseColor("#F69833"),
        Color.parseColor("#99CC03"),
        Color.parseColor("#F94F4F"),
        Color.parseColor("#2AB050"),
        Color.parseColor("#9933FF")
    )

    /**
     * Six fixed slots, in the same colour order as colorList and progressBarItem, so one index
     * addresses the same slot in all three. A slot counts as empty while its dataReferenceID is
     * -1.
     */
    val frequencies = arrayListOf(
        FrequencyItemPresentModel(colorId = Color.parseColor("#6699ff")),
        FrequencyItemPresentModel(colorId = Color.parseColor("#F69833")),
        FrequencyItemPresentModel(colorId = Color.parseColor("#99CC03")),
        FrequencyItemPresentModel(colorId = Color.parseColor("#F94F4F")),
        FrequencyItemPresentModel(colorId = Color.parseColor("#2AB050")),
        FrequencyItemPresentModel(colorId = Color.parseColor("#9933FF"))
    )

    /**
     * True once any slot has a real reference, meaning a dataReferenceID other than -1.
     */
    fun isFrequencyListIsNotEmpty() = frequencies.filter {
        it.dataReferenceID != -1
    }.isNotEmpty()

    /**
     * Counts checked items in the play list, not in the six frequency slots.
     */
    fun frequencyCheckedCount() = listToPlay.filter { it.isChecked }.size


    fun resetCurrentHertzIndex() {
        currentHertzIndex = 0
    }

    /**
     * Progress entries carry ids 1 to 6 but are read by 0-based position, so position 0 is id 1
     * with the first colour.
     */
    private val progressBarItem = arrayListOf(
        ProgressPercentPresenterModel(1, color = Color.parseColor("#6699ff")),
        ProgressPercentPresenterModel(2, color = Color.parseColor("#F69833")),
        ProgressPercentPresenterModel(3, color = Color.parseColor("#99CC03")),
        ProgressPercentPresenterModel(4, color = Color.parseColor("#F94F4F")),
        ProgressPercentPresenterModel(5, color = Color.parseColor("#2AB050")),
        ProgressPercentPresenterModel(6, color = Color.parseColor("#9933FF"))
    )

    fun checkPlayButton() {
        // postValue lets this be called off the main thread; observers get true only while the
        // play list has items.
        _playlistCheckedChange.postValue(listToPlay.isNotEmpty())
    }

    private val selectedFrequencyMapping =
        arrayListOf<Triple<Int, ReferenceType, Boolean>>()

    /**
     * Zeroes both max and progress so the bar at this 0-based position shows no fill until a new
     * max is set.
     */
    fun resetProgressIndex(position: Int) {
        val item = progressBarItem[position]
        item.max = 0
        item.progress = 0
    }

    fun getSelectedFrequency(
        isInitialFreq: Boolean = false,
        lastList: ArrayList<FrequencyItemPresentModel>? = null
    ) {
        // The loader runs as the coroutine body in viewModelScope, so it is cancelled when this
        // ViewModel is cleared.
        viewModelScope.launch(block = SelectedFrequencyLoader(this, isInitialFreq, lastList))
    }
}
