/*
 * Backs a frequency-set screen with six row slots (`frequencies`), a playlist of the checked rows
 * (`listToPlay`), and two lists kept aligned with the rows by position: `selectedFrequencyMapping`
 * and `progressBarItem`. Rows are loaded from stored selections, bundled asset lists and the
 * developer-program database. They are resolved into titles and checked states by
 * `setSelectedFrequencyPresentData`, which iterates the mapping. So `mapSelectedIdSelectedList`
 * must rebuild the mapping whenever `frequencies` is replaced, and `_localFrequency`,
 * `_localSuperSweep` and `developerPrograms` must already hold data for references to resolve.
 * Most edits branch on whether `playingState` is NONE, persist through `saveSelectedFrequencySet`
 * in `viewModelScope` coroutines, and publish results through LiveData with `postValue`.
 */
package com.example.rifeprojectv2.ui.frequency

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.business.calendar.CalendarUseCase
import com.example.rifeprojectv2.business.developer.DeveloperProgramUseCase
import com.example.rifeprojectv2.business.frequency.FrequencySetUseCase
import com.example.rifeprojectv2.business.frequency.model.FrequencyItemDomainModel
import com.example.rifeprojectv2.business.frequency.model.LocalFrequencyDomainModel
import com.example.rifeprojectv2.constant.Amplitude
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.FrequencySet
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
import com.valtarex.demo_8.view.constant.RLLanguage
import java.text.Normalizer
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Takes three use cases. `frequencySetUseCase` handles stored sets and asset lists,
 * `calendarUseCase` supplies play history, and `developerProgramUseCase` reads developer programs
 * from the local database.
 */
class VMFrequencySet(
    val frequencySetUseCase: FrequencySetUseCase,
    private val calendarUseCase: CalendarUseCase,
    internal val developerProgramUseCase: DeveloperProgramUseCase
) : BaseViewModel() {

    companion object {
        /**
         * 21600 seconds is six hours.
         */
        const val MAX_PLAY_SECOND = 21600

        /**
         * A threshold for the frequency-count checks below: a count must exceed it, so at least
         * two valid frequencies are needed before a row keeps its chosen mode.
         */
        const val MORE_THAN_ONE_FREQUENCY = 1
    }

    /**
     * Written only by `extractData` from the "MY_FREQ-SWEEP" bundle flag; outside code can read it
     * but not set it.
     */
    var isMyFrequencyMode: Boolean = false
        private set
    /**
     * Written only by `extractData`. `setVolumeAtIndex` reads it to decide whether the playlist is
     * rebuilt from the playing row or from the checked rows.
     */
    var isSuperSweepMode: Boolean = false
        private set

    private val _localFrequency = MutableLiveData<List<LocalFrequencyPresenterModel>>()
    val localFrequency: LiveData<List<LocalFrequencyPresenterModel>> get() = _localFrequency

    private val _searchFrequency = MutableLiveData<List<SearchResultPresenterItem>>()
    val searchFrequency: LiveData<List<SearchResultPresenterItem>> get() = _searchFrequency

    private val _localSuperSweep = MutableLiveData<List<LocalSuperSweepPresenterModel>>()
    val localSuperSweep: LiveData<List<LocalSuperSweepPresenterModel>> get() = _localSuperSweep

    /**
     * Holds the LOCAL reference ids of the rows in row order, as posted by
     * `mapSelectedIdSelectedList`.
     */
    private val _selectFrequencyID = MutableLiveData<LinkedHashSet<Int>>()
    val selectFrequencyID: LiveData<LinkedHashSet<Int>> get() = _selectFrequencyID


    /**
     * Often posted with `frequencies` itself rather than a copy, so an observer may see that list
     * change after it was posted. The invalidate* methods post fresh lists instead.
     */
    internal val _selectedFrequency = MutableLiveData<ArrayList<FrequencyItemPresentModel>>()
    val selectedFrequency: LiveData<ArrayList<FrequencyItemPresentModel>> get() = _selectedFrequency

    /**
     * Set by `calculatePlayTime` as "HH:MM"; `totalPlaySecond` gets the same total in seconds.
     */
    private val _totalPlayTime = MutableLiveData<String>()
    val totalPlayTime: LiveData<String> get() = _totalPlayTime

    private val _totalPlaySecond = MutableLiveData<Int>()
    val totalPlaySecond: LiveData<Int> get() = _totalPlaySecond

    /**
     * One triple per row: the reference id, the reference type, and whether the row is checked.
     */
    private val _mappingSelectedFrequencyChanged =
        MutableLiveData<List<Triple<Int, ReferenceType, Boolean>>>()
    val mappingSelectedFrequencyChanged: LiveData<List<Triple<Int, ReferenceType, Boolean>>> get() = _mappingSelectedFrequencyChanged

    private val _lastSelectedFrequency =
        MutableLiveData<List<LastSelectedFrequencyPresenterModel>>()
    val lastSelectedFrequency: LiveData<List<LastSelectedFrequencyPresenterModel>> get() = _lastSelectedFrequency

    var superSweepStartAt: Int = 0
    /**
     * Posted from `calculateProgressWeight` with `progressBarItem` itself, and from
     * `invalidatePlaylist` with a freshly built list.
     */
    private val _progressbarChanged = MutableLiveData<List<ProgressPercentPresenterModel>>()
    val progressbarChanged: LiveData<List<ProgressPercentPresenterModel>> get() = _progressbarChanged

    /**
     * True whenever the playlist has at least one entry, whether or not that entry is checked.
     */
    private val _playlistCheckedChange = MutableLiveData<Boolean>()
    val playlistCheckedChange: LiveData<Boolean> get() = _playlistCheckedChange

    /**
     * Carries a pair of (row position, volume step) emitted by `setVolumeChanged`.
     */
    private val _playVolumeChange = MutableLiveData<Pair<Int, Int>>()
    val playVolumeChange: LiveData<Pair<Int, Int>> get() = _playVolumeChange

    /**
     * Carries (from, to, 0) after `swapFrequencyPosition` has moved a row.
     */
    private val _swapPosition = MutableLiveData<Triple<Int, Int, Int>>()
    val swapPosition: LiveData<Triple<Int, Int, Int>> get() = _swapPosition

    private val _lastPlayItem = MutableLiveData<List<LastPlayPresenterModel>>()
    val lastPlayItem: LiveData<List<LastPlayPresenterModel>> get() = _lastPlayItem

    private var currentHertzIndex: Int = 0
    /**
     * Exposed through `currentPlayingPositionInPlaylist`; it starts at 0.
     */
    private var currentPlayPosition: Int = 0

    /**
     * Another name for `playingState`: reading or writing either one uses the same field.
     */
    var playlistState: PlayState
        get() = playingState
        set(value) {
            playingState = value
        }

    /**
     * Valid positions are 0 to 5; any other value throws IndexOutOfBoundsException.
     */
    fun getColorByPosition(position: Int) = colorList[position]

    /**
     * Returns the live `listToPlay` list, not a copy, so changes made here are visible to the
     * caller.
     */
    val playList get() = listToPlay

    var superSweepStartAtSelectAble: Boolean = true

    /**
     * Set to the last index passed to `setPlayItemFromIndex`; -1 means no selection has been made
     * yet.
     */
    var recentSelection: Int = -1

    /**
     * Keyed by program id. `getSelectedFrequency` and `getDeveloperProgram` fill it, and it is
     * read when mapping DEVELOPER rows. Entries are overwritten but never removed.
     */
    internal val developerPrograms = HashMap<Int, DeveloperProgramPresenterModel>()

    // Frequencies chosen by the user (checkbox on).
    internal val listToPlay = arrayListOf<FrequencyItemPresentModel>()

    /**
     * A null bundle leaves both flags unchanged. A bundle without one of the keys sets that flag
     * to false.
     */
    fun extractData(bundle: Bundle?) {
        bundle?.run {
            isMyFrequencyMode = this.getBoolean("MY_FREQ-SWEEP", false)
            isSuperSweepMode = this.getBoolean("SUPER-SWEEP", false)
        }
    }

    /**
     * Starts as NONE. The edit methods treat NONE as "row positions index `frequencies`" and any
     * other state as "positions index `listToPlay`".
     */
    internal var playingState = PlayState.NONE


    /**
     * The six row colours in slot order. The default rows, the progress items and the invalidate*
     * lists all use the same sequence.
     */
    private val colorList = arrayListOf(
        Color.parseColor("#6699ff"),
        Color.parseColor("#F69833"),
        Color.parseColor("#99CC03"),
        Color.parseColor("#F94F4F"),
        Color.parseColor("#2AB050"),
        Color.parseColor("#9933FF")
    )

    /**
     * Row slots with ids 1 to 6. `getSelectedFrequency` replaces the contents in place;
     * `getSuperSweep` shrinks it to the super-sweep rows. Its positions must stay aligned with
     * `selectedFrequencyMapping` and `progressBarItem`.
     */
    val frequencies = arrayListOf(
        FrequencyItemPresentModel(id = 1, color = Color.parseColor("#6699ff")),
        FrequencyItemPresentModel(id = 2, color = Color.parseColor("#F69833")),
        FrequencyItemPresentModel(id = 3, color = Color.parseColor("#99CC03")),
        FrequencyItemPresentModel(id = 4, color = Color.parseColor("#F94F4F")),
        FrequencyItemPresentModel(id = 5, color = Color.parseColor("#2AB050")),
        FrequencyItemPresentModel(id = 6, color = Color.parseColor("#9933FF"))
    )

    /**
     * A `dataReferenceID` of -1 marks an empty slot, so this is true once any row refers to a
     * frequency or program.
     */
    fun isFrequencyListIsNotEmpty() = frequencies.filter {
        it.dataReferenceID != -1
    }.isNotEmpty()

    /**
     * Counts checked entries of the playlist, not of the rows.
     */
    fun frequencyCheckedCount() = listToPlay.filter { it.isChecked }.size


    fun resetCurrentHertzIndex() {
        currentHertzIndex = 0
    }

    // Progress bar values, indexed by row position.
    private val progressBarItem = arrayListOf(
        ProgressPercentPresenterModel(1, color = Color.parseColor("#6699ff")),
        ProgressPercentPresenterModel(2, color = Color.parseColor("#F69833")),
        ProgressPercentPresenterModel(3, color = Color.parseColor("#99CC03")),
        ProgressPercentPresenterModel(4, color = Color.parseColor("#F94F4F")),
        ProgressPercentPresenterModel(5, color = Color.parseColor("#2AB050")),
        ProgressPercentPresenterModel(6, color = Color.parseColor("#9933FF"))
    )

    fun checkPlayButton() {
        _playlistCheckedChange.postValue(listToPlay.isNotEmpty())
    }

    /**
     * Rebuilt by `mapSelectedIdSelectedList` with one unchecked triple per row. The
     * set...WithPosition methods index it directly, so a position at or beyond its size throws.
     */
    private val selectedFrequencyMapping =
        arrayListOf<Triple<Int, ReferenceType, Boolean>>()

    /**
     * Changes the progress item in place and posts nothing; a later `calculateProgressView` is
     * needed for observers to see the change.
     */
    fun resetProgressIndex(position: Int) {
        val item = progressBarItem[position]
        item.max = 0
        item.progress = 0
    }

    /**
     * Loads both asset languages, the stored set and the developer programs. It then either builds
     * six fresh slots or maps the stored set. In both cases the mapping is rebuilt before
     * `setSelectedFrequencyPresentData`, because that method walks the mapping row by row.
     */
    fun getSelectedFrequency(
        isInitialFreq: Boolean = false,
        lastPlaying: ArrayList<FrequencyItemPresentModel>? = null
    ) {
        // The body below runs as the coroutine body in viewModelScope, so it is cancelled when this
        // ViewModel is cleared.
        viewModelScope.launch {
            val engList: List<LocalFrequencyDomainModel> =
                frequencySetUseCase.getFrequencyListFromAsset(RLLanguage.ENGLISH)

            val japList: List<LocalFrequencyDomainModel> =
                frequencySetUseCase.getFrequencyListFromAsset(RLLanguage.JAPANESE)
            val selectedList: List<FrequencyItemDomainModel> =
                frequencySetUseCase.getSelectedFrequencySet()

            // Filled before the stored set is mapped, because DEVELOPER rows are titled from this
            // map and are dropped when their program is missing.
            developerProgramUseCase.getDeveloperDataFromLocalDatabase()
                .forEach {
                    developerPrograms[it.id] = it.toPresenterModel()
                }

            // `isInitialFreq` forces the six-slot reset even when a stored set exists.
            if (selectedList.isEmpty() || isInitialFreq) {
                val frequencyList = arrayListOf(
                    FrequencyItemPresentModel(1, Color.parseColor("#6699ff"), isPlaying = false),
                    FrequencyItemPresentModel(2, Color.parseColor("#F69833"), isPlaying = false),
                    FrequencyItemPresentModel(3, Color.parseColor("#99CC03"), isPlaying = false),
                    FrequencyItemPresentModel(4, Color.parseColor("#F94F4F"), isPlaying = false),
                    FrequencyItemPresentModel(5, Color.parseColor("#2AB050"), isPlaying = false),
                    FrequencyItemPresentModel(6, Color.parseColor("#9933FF"), isPlaying = false)
                )

                // Items from lastPlaying keep their other fields but take the slot's id and color by
                // position; lastPlaying must hold at most six items, or get(index) throws.
                lastPlaying?.forEachIndexed { index, frequencyItemPresentModel ->

                    frequencyItemPresentModel.id = frequencyList.get(index).id
                    frequencyItemPresentModel.color = frequencyList.get(index).color


                    // These resets make a restored row look idle and unchecked. The tag is
                    // regenerated after its fields change.
                    frequencyItemPresentModel.isPlaying = false
                    frequencyItemPresentModel.isDisableInput = false
                    frequencyItemPresentModel.isChecked = false
                    frequencyItemPresentModel.playingState = PlayState.NONE
                    frequencyItemPresentModel.generateTag()

                    frequencyList.set(index, frequencyItemPresentModel)
                }

                // Uses the screen language with English as the fallback, and marks the save as
                // playing only while the state is PLAY.
                frequencySetUseCase.saveSelectedFrequencySet(
                    frequencyList,
                    selectedLanguage.value ?: RLLanguage.ENGLISH,
                    listToPlay,
                    playingState == PlayState.PLAY
                )

                // Clear and add keep the same `frequencies` instance, so anything already holding
                // that list sees the new rows.
                frequencies.clear()
                frequencies.addAll(frequencyList)
                mapSelectedIdSelectedList()
                setSelectedFrequencyPresentData()
                _selectedFrequency.postValue(frequencies)

            } else {
                // `mappingPresentItem` may itself replace the set with six rebuilt slots and save
                // them.
                val showingList = mappingPresentItem(
                    sources = selectedList,
                    dataEN = engList,
                    dataJP = japList
                )

                // The save runs in its own coroutine, so the rows are updated and posted without
                // waiting for it.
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

    /**
     * Turns stored domain items into rows. Local items take their title from the asset list in the
     * item's own language, or the screen language if none. Developer items take the program name.
     * If any source could not be mapped, six slots are rebuilt and saved.
     */
    private fun mappingPresentItem(
        sources: List<FrequencyItemDomainModel>,
        dataEN: List<LocalFrequencyDomainModel>,
        dataJP: List<LocalFrequencyDomainModel>
    ): List<FrequencyItemPresentModel> {
        // When the item has no language, a Japanese screen picks `NameKanji` and any other screen
        // picks `Name`. A missing asset entry or a null name keeps the stored title.
        val mappingItem = {
            item: FrequencyItemDomainModel,
            itemEN: LocalFrequencyPresenterModel?,
            itemJP: LocalFrequencyPresenterModel? ->
            val name = if (item.lng.isNullOrEmpty()) {
                if (selectedLanguage.value == RLLanguage.JAPANESE) {
                    itemJP?.NameKanji
                } else {
                    itemEN?.Name
                }
            } else {
                if (item.lng == RLLanguage.JAPANESE.value)
                    itemJP?.NameKanji
                else
                    itemEN?.Name
            }
            item.copy(
                title = name ?: item.title
            ).toPresenterModel()
        }
        val listPresent: ArrayList<FrequencyItemPresentModel> = arrayListOf()
        val dataEN = dataEN.map { it.toPresenterModel() }
        val dataJP = dataJP.map { it.toPresenterModel() }
        // A DEVELOPER source is added only when its program exists and has a non-empty name. A
        // skipped source makes `listPresent` shorter than `sources`, which triggers the rebuild
        // below.
        sources.forEach { source ->
            if (source.dataReferenceType == ReferenceType.DEVELOPER) {
                developerPrograms[source.dataReferenceID]?.let { program ->
                    if (program.name.isNotEmpty())
                        listPresent.add(
                            source.copy(
                                title = program.name
                            ).toPresenterModel()
                        )
                }
            }
            else {
                // Sources of every other type are always added, even if neither asset list
                // contains their reference id.
                listPresent.add(
                    mappingItem(source, dataEN.find { it.id == source.dataReferenceID }, dataJP.find { it.id == source.dataReferenceID })
                )
            }
        }
        // Some items could not be mapped: rebuild six slots with fixed colors and persist them.
        if (listPresent.size != sources.size) {
            // Builds exactly six slots. Example: with four mapped rows and at least one titled,
            // referenced row, slots 0–3 keep those rows (renumbered 1–4 and recoloured), and slots
            // 4–5 become blank copies of the first row. With no titled, referenced row, all six
            // slots become default rows.
            val listPresentTemp = arrayListOf<FrequencyItemPresentModel>()
            (0..5).forEach {
                val color = when(it) {
                    0 -> Color.parseColor("#6699ff")
                    1 -> Color.parseColor("#F69833")
                    2 -> Color.parseColor("#99CC03")
                    3 -> Color.parseColor("#F94F4F")
                    4 -> Color.parseColor("#2AB050")
                    else -> Color.parseColor("#9933FF")
                }
                val titledItem = listPresent.firstOrNull {
                    it.title.isNotEmpty() && it.dataReferenceID != -1
                }
                // `titledItem` does not depend on the loop index, so every iteration takes the
                // same branch family. Only the comparison of the index with the size of
                // `listPresent` varies.
                if (titledItem != null && it <= listPresent.size-1) {
                    listPresentTemp.add(
                        listPresent[it].copy(
                            id = it + 1,
                            color = color
                        )
                    )
                } else if (titledItem != null && listPresent.isNotEmpty()) {
                    listPresentTemp.add(
                        listPresent.first().copy(
                            id = it + 1,
                            color = color,
                            title = "",
                            frequencyMode = FrequencyMode.SWEEP,
                            modeOfCWRF = CWRFMode.RF,
                            time = "00:30",
                            dataReferenceID = -1,
                            dataReferenceType = ReferenceType.LOCAL,
                            isPlaying = false
                        )
                    )
                } else {
                    listPresentTemp.add(
                        FrequencyItemPresentModel(
                            id = it + 1,
                            color = color
                        )
                    )
                }
            }
            // The rebuilt slots are persisted asynchronously, while the caller receives them right
            // away.
            viewModelScope.launch {
                frequencySetUseCase.saveSelectedFrequencySet(
                    listPresentTemp,
                    selectedLanguage.value?:RLLanguage.ENGLISH,
                    listToPlay,
                    playingState == PlayState.PLAY
                )
            }
            // Tags are regenerated after the copies change id and colour, and each one is logged.
            listPresentTemp.forEach {
                it.generateTag()
                Log.d("ITEM_TAG", it.tag ?:"-")
            }
            return listPresentTemp
        }
        else {
            return listPresent
        }
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 until the number of rows.
     */
    fun getSelectedFrequencyAtIndex(index: Int): FrequencyItemPresentModel {
        return frequencies[index].generateTag()
    }

    /**
     * If the row at `index` has a title, returns `index`; otherwise returns the first untitled
     * row. Example: titles "A", "B", "", "" with index 3 give 2.
     */
    fun getLastSelectableFrequency(index: Int): Int {
        try {
            if (frequencies[index].title.isNotEmpty()) {
                return index
            }
            frequencies.forEachIndexed { position, item ->
                if (item.title.isEmpty()) {
                    return position
                }
            }
        } catch (e: Exception) {
            // An invalid index falls back to the requested one.
        }
        return index
    }

    /**
     * Loads the stored super-sweep set in the screen language, falling back to Japanese. If none
     * is stored, it builds and saves two default rows. Either way, the first row is selected for
     * play.
     */
    fun getSuperSweep() {
        viewModelScope.launch {
            val selectedSuperSweepSet =
                frequencySetUseCase.getSelectedSuperSweepSet(selectedLanguage.value ?: RLLanguage.JAPANESE)
            // Stored rows replace `frequencies` as they are. Selecting index 0 afterwards needs at
            // least two rows.
            if (selectedSuperSweepSet.isNotEmpty()) {
                frequencies.apply {
                    clear()
                    addAll(selectedSuperSweepSet.mapIndexed { index, item ->
                        item.toPresenterModel()
                    })
                }
                mapSelectedIdSelectedList()
                setSuperSweepSelectIndex(0)
                _selectedFrequency.postValue(frequencies)
                return@launch
            }
            // These names come from `_localSuperSweep`; they are empty strings until
            // `getSuperSweepDataFromLocal` has delivered a value.
            val nameCW = _localSuperSweep.value?.firstOrNull { it.id == 1 }?.name ?: ""
            val nameRF = _localSuperSweep.value?.firstOrNull { it.id == 2 }?.name ?: ""
            val list = arrayListOf(
                FrequencyItemPresentModel(
                    id = 101,
                    color = Color.parseColor("#6699ff"),
                    title = nameCW,
                    modeOfCWRF = CWRFMode.CW,
                    amplitude = Amplitude.PLUS_MINUS,
                    time = "02:00",
                    dataReferenceID = 1,
                    dataReferenceType = ReferenceType.SUPER_SWEEP
                ),
                FrequencyItemPresentModel(
                    id = 102,
                    color = Color.parseColor("#F69833"),
                    title = nameRF,
                    modeOfCWRF = CWRFMode.RF,
                    amplitude = Amplitude.PLUS_MINUS,
                    time = "02:00",
                    dataReferenceID = 2,
                    dataReferenceType = ReferenceType.SUPER_SWEEP
                )
            )
            frequencySetUseCase.saveSelectedFrequencySet(
                list,
                selectedLanguage.value ?: RLLanguage.ENGLISH,
                listToPlay,
                playingState == PlayState.PLAY
            )
            frequencies.apply {
                clear()
                addAll(list)
            }
            mapSelectedIdSelectedList()
            setSuperSweepSelectIndex(0)
            _selectedFrequency.postValue(frequencies)
        }
    }

    /**
     * Rebuilds the list from copies of the first two rows, with only the chosen one marked
     * playing; any further rows are dropped. The playlist then holds only that row, so any index
     * other than 0 selects the second row.
     */
    fun setSuperSweepSelectIndex(index: Int) {
        val first = frequencies[0].copy(isPlaying = index == 0)
        val second = frequencies[1].copy(isPlaying = index == 1)
        frequencies.apply {
            clear()
            add(first)
            add(second)
        }
        listToPlay.apply {
            clear()
            add(if (index != 0) second else first)
        }
        _selectedFrequency.postValue(frequencies)
    }

    /**
     * Both rows become input-disabled and PLAY. Like `setSuperSweepSelectIndex`, this keeps only
     * the first two rows and needs both to exist.
     */
    fun disablePlaylist() {
        val first = frequencies[0].copy(
            isDisableInput = true,
            playingState = PlayState.PLAY
        ).generateTag()
        val second = frequencies[1].copy(
            isDisableInput = true,
            playingState = PlayState.PLAY
        ).generateTag()
        frequencies.apply {
            clear()
            add(first)
            add(second)
        }
        _selectedFrequency.postValue(frequencies)
    }

    /**
     * Only the first playing row changes, and only its state becomes STOP; its `isPlaying` stays
     * true. The list is posted even when no row was playing.
     */
    fun invalidateSuperSweepListWhenStop() {
        frequencies.firstOrNull { it.isPlaying == true }?.let { item ->
            val index = frequencies.indexOf(item)
            if (index != -1) {
                frequencies[index] = item.copy(playingState = PlayState.STOP).generateTag()
            }
        }
        _selectedFrequency.postValue(frequencies)
    }

      /**
       * Unlike most saves here, the language falls back to Japanese rather than English.
       */
      fun getSuperSweepDataFromLocal(){
       viewModelScope.launch {
           _localSuperSweep.postValue(frequencySetUseCase.getSuperSweepListFromAsset(selectedLanguage.value ?: RLLanguage.JAPANESE).map {
               it.toPresenterModel()
           }.toMutableList())
       }
    }



     /**
      * Any failure posts an empty list. The searches and the LOCAL mapping read this value, so
      * they then find nothing.
      */
     fun getFrequencyDataFromLocal(){
         viewModelScope.launch {
             try {



                 _localFrequency.postValue(frequencySetUseCase.getFrequencyListFromAsset(selectedLanguage.value ?: RLLanguage.JAPANESE).map {
                     it.toPresenterModel()
                 }.toMutableList())

             }catch (e : Exception){
                 _localFrequency.postValue(mutableListOf())
             }
         }
    }

    fun getDeveloperProgram(){
        viewModelScope.launch {
            developerProgramUseCase.getDeveloperDataFromLocalDatabase()
                .forEach {
                    developerPrograms[it.id] = it.toPresenterModel()
                }
        }
    }








     fun getLastSelectedFrequency(){
        viewModelScope.launch {
            _lastSelectedFrequency.postValue(frequencySetUseCase.getLatestSelectedFrequencyItem().map {
                it.toPresenterModel()
            }.toMutableList())
        }
    }

    /**
     * Passes both dates as epoch milliseconds and drops DEVELOPER entries before mapping them.
     */
    fun getLatestPlayingItem(startDate : Date , endDate : Date){
        viewModelScope.launch {
            _lastPlayItem.postValue(calendarUseCase.getLatestPlayingItemBetweenDate(startDate.time , endDate.time)
                .filter {
                    it.dataReferenceType != ReferenceType.DEVELOPER
                }.map {
                    it.toPresenterModel()
                }.toMutableList()
            )
        }
    }

    /**
     * Returns the map's live values view, which reflects later refreshes of `developerPrograms`.
     */
    fun getDeveloperProgramList() : Collection<DeveloperProgramPresenterModel> = this.developerPrograms.values



    /**
     * Rows with an English name match only when `text` has at least two characters and occurs
     * case-insensitively in the name plus its sub names. Rows without one are matched on kanji,
     * hiragana and JIS readings. With no local data loaded, an empty result is posted.
     */
    fun searchFrequency(text : String){
        val result = _localFrequency.value?.filter {
            if (!it.Name.isNullOrEmpty()){
                if (text.length >= 2){
                    val name = it.Name
                    val hiragana = it.SubName?.joinToString(" " , transform = searchResultTransform) ?: ""
                    var search = "$name $hiragana"

                    // `Pattern.quote` makes regex characters in the query, such as "." or "(",
                    // match literally.
                    val p = Pattern.compile(
                        Pattern.quote(text),  Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)

                    val m = p.matcher(search)
                    m.find()
                }else{
                    false
                }
            }else{
                // Items without a name are matched against their kanji, hiragana and JIS readings;
                // a single kanji character is enough to search
                if (text.isNotEmpty()){
                    // Only the first character decides whether a one-character query is allowed:
                    // it must be a CJK unified ideograph.
                    val char = text[0]
                    val containKanji = Character.UnicodeBlock.of(char) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    if (text.length >= 2 || (text.length == 1 && containKanji)){
                        val nameList : MutableList<String> = mutableListOf()
                        it.NameKanji?.let { name -> nameList.add(name) }
                        it.NameHiragana?.let { name -> if (name.isNotEmpty()) name.forEach{e -> nameList.add(e)} }
                        it.NameJIS?.let { name -> if (name.isNotEmpty()) name.forEach{e -> nameList.add(e)} }

                        // Query and names are both uppercased and NFKC-normalised, so full-width
                        // letters like "ＡＢ" match "AB".
                        val searchText = Normalizer.normalize(text.uppercase(Locale.getDefault()), Normalizer.Form.NFKC)

                        nameList.any{ eachName ->
                            val normalized = Normalizer.normalize(eachName.uppercase(Locale.getDefault()), Normalizer.Form.NFKC)
                            normalized.contains(searchText, ignoreCase = true)
                        }
                    }else{
                        false

                    }
                }else{
                    false
                }

            }
        } ?: mutableListOf()
        // Each result shows only the first hiragana and the first JIS reading of its row.
        _searchFrequency.postValue(result.map { item ->
            val hiragana = if (item.NameHiragana != null && item.NameHiragana!!.size > 0) item.NameHiragana!![0] else ""
            val jis = if (item.NameJIS != null && item.NameJIS!!.size > 0) item.NameJIS!![0] else ""
            SearchResultPresenterItem(item.id, item.Name ?: "", item.NameKanji ?: "", hiragana, jis, ReferenceType.LOCAL)
        }.toMutableList())
    }

    // Shows 15 placeholder rows in place of search results
    fun resetSearchResult(){
        // Every placeholder has id -1 and null names, so all its result titles are empty strings.
        val empty = mutableListOf<LocalFrequencyPresenterModel>()
        repeat(15){
            empty.add(
                LocalFrequencyPresenterModel(-1)
            )
        }
        _searchFrequency.postValue(empty.map { item ->
            val hiragana = if (item.NameHiragana != null && item.NameHiragana!!.size > 0) item.NameHiragana!![0] else ""
            val jis = if (item.NameJIS != null && item.NameJIS!!.size > 0) item.NameJIS!![0] else ""
            SearchResultPresenterItem(item.id, item.Name ?: "", item.NameKanji ?: "", hiragana, jis, ReferenceType.LOCAL)
        }.toMutableList())
    }

    /**
     * A row passes the first filter when `letter` matches the first character of its kanji, first
     * hiragana, first JIS or English name. Because each compared string is a single character, a
     * `letter` longer than one character never matches.
     */
    fun searchFrequencyWithTabLetter(letter: String, text: String) {
        // Keep items where the first character of any of their names matches the tab letter
        var finalFrequencyResult =
            _localFrequency.value?.filter {
                // NameHiragana and NameJIS are lists: only their first entry is used, and then
                // only its first character is compared with the letter.
                val hiraganaName = it.NameHiragana?.firstOrNull() ?: ""
                val jisName = it.NameJIS?.firstOrNull() ?: ""
                Pattern.compile(Pattern.quote(letter), Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                    .matcher(if (it.NameKanji.isNullOrEmpty()) "" else it.NameKanji!!.first().toString())
                    .find() ||
                        Pattern.compile(Pattern.quote(letter), Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                            .matcher(if (hiraganaName.isEmpty()) "" else hiraganaName.first().toString())
                            .find() ||
                        Pattern.compile(Pattern.quote(letter), Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                            .matcher(if (jisName.isEmpty()) "" else jisName.first().toString())
                            .find() ||
                        Pattern.compile(Pattern.quote(letter), Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                            .matcher(if (it.Name.isNullOrEmpty()) "" else it.Name!!.first().toString())
                            .find()
            } ?: listOf()

        // The query must occur in the joined kanji, hiragana, JIS and English names. An empty
        // `text` matches every row, because an empty pattern is always found.
        finalFrequencyResult = finalFrequencyResult.filter {
            Pattern.compile(
                Pattern.quote(text),
                Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE
            ).matcher(
                (it.NameKanji ?: "") + " " +
                        (it.NameHiragana?.firstOrNull() ?: "") + " " +
                        (it.NameJIS?.firstOrNull() ?: "") + " " + (it.Name ?: "")
            ).find()
        }
        _searchFrequency.postValue(
            finalFrequencyResult.map {
                SearchResultPresenterItem(
                    id = it.id,
                    titleEN = it.Name ?: "",
                    titleJP = it.NameKanji ?: "",
                    titleJP_HIRA = it.NameHiragana?.firstOrNull() ?: "",
                    titleJP_JIS = it.NameJIS?.firstOrNull() ?: "",
                    dataReferenceType = ReferenceType.LOCAL
                )
            }
        )
    }

    /**
     * Selects positions `minIndex` through `maxIndex` inclusive; for example, 0 and 9 give the
     * first ten rows. A range beyond the list size throws IndexOutOfBoundsException.
     */
    fun searchFrequencyWithIndex(minIndex: Int, maxIndex: Int) {
        val finalResult = _localFrequency.value?.subList(minIndex, maxIndex + 1) ?: listOf()
        _searchFrequency.postValue(
            finalResult.map {
                SearchResultPresenterItem(
                    id = it.id,
                    titleEN = it.Name ?: "",
                    titleJP = it.NameKanji ?: "",
                    titleJP_HIRA = it.NameHiragana?.firstOrNull() ?: "",
                    titleJP_JIS = it.NameJIS?.firstOrNull() ?: "",
                    dataReferenceType = ReferenceType.LOCAL

                )
            }
        )
    }

    /**
     * Only the row at `position` gets the screen language and PULSE_SWEEP. The ids fill
     * consecutive mapping slots from `position` onward, each marked LOCAL and checked. The mapping
     * list is posted itself.
     */
    fun setSelectedFrequencyIdListWithPosition(position: Int, ids: LinkedHashSet<Int>) {
        frequencies[position].apply {
            this.lng = selectedLanguage.value?.value ?: ""
            this.frequencyMode = FrequencyMode.PULSE_SWEEP
            this.generateTag()
        }
        var i = 0
        val toCheck = arrayListOf<Int>()
        // Example: position 2 with ids {10, 11} writes (10, LOCAL, true) at slot 2 and (11, LOCAL,
        // true) at slot 3. Running past the mapping size throws.
        ids.forEach {
            val index = i + position
            toCheck.add(index)
            selectedFrequencyMapping[index] = Triple(it, ReferenceType.LOCAL, true)
            i++
        }
        // Every other slot keeps its reference but copies its checked flag from the row at the
        // same position.
        selectedFrequencyMapping.forEachIndexed { index, triple ->
            if (!toCheck.contains(index)) {
                selectedFrequencyMapping[index] =
                    Triple(triple.first, triple.second, frequencies[index].isChecked)
            }
        }
        _mappingSelectedFrequencyChanged.postValue(selectedFrequencyMapping)
    }

    /**
     * Writes one checked DEVELOPER triple at `position` and refreshes the checked flag of every
     * other slot from its row.
     */
    fun setSelectedDeveloperProgramIdWithPosition(position: Int, id: Int) {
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

    /**
     * Updates a row's volume and saves it.
     */
    fun setVolumeAtIndex(position: Int, id: Int, type: ReferenceType, volume: Int) {
        // When nothing plays, position indexes frequencies, and listToPlay is rebuilt from the
        // checked items (in super sweep, the selected sweep) before saving.
        if (playingState == PlayState.NONE) {
            frequencies[position].volume = volume
            listToPlay.apply {
                clear()
                addAll(frequencies.filter { if (isSuperSweepMode) it.isPlaying == true else it.isChecked })
            }
            viewModelScope.launch {
                saveVolumeSelection(frequencies[position])
            }
        } else {
            // While playing, `position` indexes the playlist. Playlist entries may be copies of
            // rows, so the row with the same id is updated too, and only that row is saved, marked
            // as playing.
            val itemId =
                listToPlay[position].id
            listToPlay[position].volume = volume
            frequencies.firstOrNull { it.id == itemId }?.volume = volume
            frequencies.firstOrNull { it.id == itemId }?.let {
                viewModelScope.launch {
                    frequencySetUseCase.saveSelectedFrequencySet(
                        listOf(it),
                        selectedLanguage.value ?: RLLanguage.ENGLISH, listToPlay, isPlay = true
                    )
                }
            }
        }
    }

    // Handlers that update a frequency row's play time, mode, hertz and CWRF mode, and keep the
    // play list and progress values in step with those changes.

    fun setPlayTimeAtIndex(
            position: Int,
            id: Int,
            type: ReferenceType,
            time: String) {

        // While playing, `position` is both a playlist index and a progress index. The row with
        // the same id gets the same time.
        if(playingState != PlayState.NONE) {
            val itemId = listToPlay[position].id
            listToPlay[position].time = time

            frequencies.firstOrNull { frequency -> frequency.id == itemId }?.let { frequency ->
                frequency.time = time
            }
            // For example, "02:30" gives 9000 seconds. A checked entry restarts its bar at the
            // full duration, and an unchecked one is zeroed.
            val secondPlayTimeDouble = getSecondFromTimeString(time).toDouble()
            progressBarItem[position]?.let {
                if (listToPlay[position].isChecked){
                    it.max = secondPlayTimeDouble.toInt()
                    it.progress = secondPlayTimeDouble.toInt()
                }else{
                    it.max = 0
                    it.progress =0
                }
            }

            calculateProgressView()
            frequencies.firstOrNull { frequency -> frequency.id == itemId }?.let { itx ->
                viewModelScope.launch {
                    saveTimeSelection(itx)
                }
            }
        }else{
            // When idle, `position` indexes the rows. The playlist is rebuilt from the checked
            // rows before totals are recomputed, so the totals count the new time.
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
                clear()
                addAll(frequencies.filter { it.isChecked })
            }
            calculateProgressView()

            viewModelScope.launch {
                saveTimeSelection(frequencies[position])
            }
        }
    }

    /**
     * Follows the same two branches as `setPlayTimeAtIndex`, but progress and totals are left
     * alone because the mode does not change duration.
     */
    fun setFrequencyModeById(
        position: Int,
        id:Int,
        type:ReferenceType,
        mode: FrequencyMode)
    {
        if(playingState != PlayState.NONE) {
            val itemId = listToPlay[position].id
            listToPlay[position].frequencyMode = mode
            frequencies.firstOrNull { frequency -> frequency.id == itemId }?.let { frequency ->
                frequency.frequencyMode = mode
            }

            frequencies.firstOrNull { frequency -> frequency.id == itemId }?.let { itx ->
                viewModelScope.launch {
                    saveModeSelection(itx)
                }
            }
        }else{
            frequencies[position].frequencyMode = mode
            // only include checked items
            listToPlay.run {
                clear()
                addAll(frequencies.filter { it.isChecked })
            }

            viewModelScope.launch {
                saveModeSelection(frequencies[position])
            }
        }


    }


    /**
     * Same branching as the mode handler: the playing branch finds the row by the playlist entry's
     * id, and the idle branch edits the row and rebuilds the playlist.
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
                    saveHertzSelection(itx)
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
                saveHertzSelection(frequencies[position])
            }
        }

    }

    /**
     * Same branching as the mode handler, applied to the CW/RF mode.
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
                    saveCwrfSelection(itx)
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
                saveCwrfSelection(frequencies[position])
            }
        }
    }

    fun setAmplitudeAtIndex(
        position: Int,
        id: Int,
        type: ReferenceType,
        amplitude: Amplitude
    ) {
        // If any item is playing, only change that item
        if (playingState == PlayState.NONE) {
            // In the idle state the row changes and the playlist is rebuilt from the checked rows
            // before the row is saved.
            frequencies[position].amplitude = amplitude
            listToPlay.clear()
            listToPlay.addAll(frequencies.filter { it.isChecked })

            viewModelScope.launch {
                saveAmplitudeSelection(frequencies[position])
            }

        } else {

            // Change only the item in the playing process
            val playingItemId = listToPlay[position].id
            listToPlay[position].amplitude = amplitude

            frequencies.find { frequency -> frequency.id == playingItemId }?.amplitude = amplitude
            frequencies.find { frequency -> frequency.id == playingItemId }?.let { frequency ->
                viewModelScope.launch {
                    saveAmplitudeSelection(frequency)
                }
            }
        }
    }

    /**
     * If fewer than six rows have been posted, as after `invalidatePlaylist` posts the playlist,
     * `index` is a playlist position. Otherwise, including before anything is posted, it is a row
     * position.
     */
    fun setPlayItem(index: Int, isChecked: Boolean) {
        if ((_selectedFrequency.value?.size ?: 6) < 6)
            setPlayItemFromPlaylistIndex(index, isChecked)
        else {
            Log.d("PROGRESS","From setPlayItem")
            setPlayItemFromIndex(index, isChecked)
        }
    }

    /**
     * Records `index` in `recentSelection`, then toggles a row in or out of the playlist, or only
     * flips a playlist entry's checked flag after a stop or finish.
     */
    fun setPlayItemFromIndex(index: Int, isChecked: Boolean) {
        recentSelection = index
        // Outside FINISH and STOP, `index` is a row position; checking adds a copy of the row and
        // unchecking removes the entry with the same id and type.
        if (playingState != PlayState.FINISH && playingState != PlayState.STOP) {
            val item = frequencies[index].generateTag()

            if (!isChecked && frequencies.find { it.id == item.id } == null) return

            // Rows with `dataReferenceID` -1 are empty slots and are never added, and their
            // progress is not touched.
            if (isChecked) {
                if (item.dataReferenceID != -1) {
                    val isEmptyList = listToPlay.isEmpty()
                    if (isEmptyList) {
                        val newItem = item.copy(
                            isChecked = isChecked
                        )
                        listToPlay.add(newItem)
                    } else {
                        val newItem = item.copy(isChecked = isChecked)
                        listToPlay.add(newItem)
                    }
                    val seconds = getSecondFromTimeString(item.time)
                    progressBarItem[index] = progressBarItem[index].copy(
                        max = seconds,
                        progress = seconds
                    )
                }

            } else {
                // Removing uses the row id and type; when no entry matches, `remove(null)` changes
                // nothing.
                listToPlay.remove(listToPlay.find { it.id == item.id && it.dataReferenceType == item.dataReferenceType })
                progressBarItem[index] = progressBarItem[index].copy(max = 0, progress = 0)
                        }
            val sortedList = listToPlay.sortedWith(SetPlayItemFromIndexComparator())
            listToPlay.clear()
            listToPlay.addAll(sortedList)

            // The sorted playlist is saved both as the items and as the playlist.
            viewModelScope.launch {
                frequencySetUseCase.saveSelectedFrequencySet(
                    listToPlay,
                    selectedLanguage.value ?: RLLanguage.ENGLISH,
                    listToPlay,
                    playingState == PlayState.PLAY
                )
            }

            _playlistCheckedChange.postValue(listToPlay.isNotEmpty())

            Log.d("PROGRESS","From setPlayItemFromIndex(index: $index, isChecked: $isChecked)")

            calculateProgressView()
        } else {
            /**
             *  Edit the playlist after playback has stopped or finished
             * */
            val frequencyInspect = listToPlay[index]
            // Here `index` is a playlist position. The entry stays in the playlist with its flag
            // toggled, and nothing is saved; `invalidatePlaylist` later drops the unchecked
            // entries.
            if (isChecked) {
                listToPlay[index] = frequencyInspect.copy(
                    isChecked = true

                )

                val seconds = getSecondFromTimeString(frequencyInspect.time)
                progressBarItem[index] = progressBarItem[index].copy(
                    max = seconds,
                    progress = seconds
                    )
            } else {
                listToPlay[index] = frequencyInspect.copy(
                    isChecked = false
                )
                progressBarItem[index] = progressBarItem[index].copy(max = 0, progress = 0)
            }

            calculateProgressView()
        }


    }
    /**
     * Zeroes all six bars, then refills them in playlist order, so bar i afterwards follows
     * playlist entry i rather than row i. More than six playlist entries would throw.
     */
    fun resetProgress() {
        progressBarItem[0] = progressBarItem[0].copy(progress = 0, max = 0)
        progressBarItem[1] = progressBarItem[1].copy(progress = 0, max = 0)
        progressBarItem[2] = progressBarItem[2].copy(progress = 0, max = 0)
        progressBarItem[3] = progressBarItem[3].copy(progress = 0, max = 0)
        progressBarItem[4] = progressBarItem[4].copy(progress = 0, max = 0)
        progressBarItem[5] = progressBarItem[5].copy(progress = 0, max = 0)
        Log.d("PLAY_STATE",playingState.name)


        // Each bar restarts at the full duration: for example, "00:45" gives max and progress of
        // 2700.
        for ((index, item ) in listToPlay.withIndex()) {
            val seconds = getSecondFromTimeString(item.time)
            progressBarItem[index] = progressBarItem[index].copy(
                max = seconds,
                progress = seconds
            )
        }
    }

    /**
     * `index` is a playlist position. Unchecking removes the entry with the same id and type.
     * Checking adds a copy only when no entry has the same reference id and type, so a reference
     * is never listed twice.
     */
    fun setPlayItemFromPlaylistIndex(index: Int, isChecked: Boolean) {
        val item = listToPlay[index]



        if (!isChecked) {
            listToPlay.remove(listToPlay.find { it.id == item.id && it.dataReferenceType == item.dataReferenceType })
            progressBarItem[index] = progressBarItem[index].copy(max = 0, progress = 0)
        } else {
            if (item.dataReferenceID != -1) {
                // The item was read from this list, so it is not empty at this point.
                if (!listToPlay.isNullOrEmpty()) {
                    val isFound =
                        listToPlay.find { it.dataReferenceID == item.dataReferenceID && it.dataReferenceType == item.dataReferenceType }

                    if (isFound == null) {
                        val newItem = item.copy(isChecked = isChecked)
                        listToPlay.add(newItem)
                    }
                } else {
                    val newItem =
                        item.copy(isChecked = isChecked)
                    listToPlay.add(newItem)
                }
                val seconds = getSecondFromTimeString(item.time)
                progressBarItem[index] = progressBarItem[index].copy(
                    max = seconds,
                    progress = seconds
                )
            }
        }
        val sortedList = listToPlay.sortedWith(SetPlayItemFromPlaylistIndexComparator())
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

    /**
     * Weights are computed before the play time, and each part posts its own LiveData.
     */
    fun calculateProgressView() {
        Log.d("PROGRESS", "From calculateProgressView()")
        calculateProgressWeight()
        calculatePlayTime()
    }

    // Converts an "hours:minutes" string to seconds; minutes above 59 carry over into hours.
    private fun getSecondFromTimeString(rawTime: String): Int {
        // A string without ":" throws IndexOutOfBoundsException, non-numeric parts throw
        // NumberFormatException, and parts after the second are ignored.
        val timeUnits = rawTime.split(":")
        val timeFirstPattern =
            timeUnits[0].trim().toInt() + timeUnits[1].trim().toInt() / 60 + 0
        val timeSecondPattern = 0 + timeUnits[1].trim().toInt() % 60
        // Example: "1:75" gives 1 + 75/60 = 2 hours and 75 % 60 = 15 minutes, so 7200 + 900 = 8100
        // seconds.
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
     * Counts which of the twenty frequency fields are not -1; as with local items, the result is
     * true only for two or more.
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

    /**
     * Walks the mapping by position and fills each row's title, reference and checked flag from
     * local, developer or super-sweep data. Checked rows get full bars and are updated in or added
     * to the playlist. The rows are then saved, the playlist is sorted, and everything is posted.
     * References that cannot be found leave their row unchanged.
     */
    fun setSelectedFrequencyPresentData() {
        val frequencyEn = frequencySetUseCase.getFrequencyListFromAsset(RLLanguage.ENGLISH)
            .map { it.toPresenterModel() }
        val frequencyJa = frequencySetUseCase.getFrequencyListFromAsset(RLLanguage.JAPANESE)
            .map { it.toPresenterModel() }

        // The mapping must not be longer than `frequencies` or `progressBarItem`, because each
        // slot index is used directly in both.
        selectedFrequencyMapping.forEachIndexed { index, (id, type, isCheck) ->
            val progress = progressBarItem[index]

            when (type) {
                ReferenceType.LOCAL -> {
                    // A LOCAL id not in the loaded `_localFrequency` is skipped, so this needs
                    // `getFrequencyDataFromLocal` to have delivered first.
                    val localFrequency = _localFrequency.value?.find { value -> value.id == id }

                    localFrequency?.let {
                        val name =
                            if (selectedLanguage.value?.value == RLLanguage.JAPANESE.value) {
                                frequencyJa.find { item -> item.id == id }?.NameKanji
                            } else {
                                frequencyEn.find { item -> item.id == id }?.Name
                            }
                        val localId = localFrequency.id
                        val frequencyItem = frequencies[index].generateTag()
                        // Playlist entries are matched by row id and type, not by reference id, so
                        // a re-mapped row replaces its old playlist entry.
                        val itemIndexToPlayIsAdded =
                            listToPlay.indexOfFirst { item ->
                                item.id == frequencyItem.id &&
                                    item.dataReferenceType == frequencyItem.dataReferenceType
                            }
                        // A local item with fewer than two valid frequencies is forced to PULSE;
                        // one with more keeps the row's current mode.
                        val moreThanOneFrequency =
                            localFrequencyHasFrequencyMoreThanOne(localFrequency)

                        // An item with its own language keeps the name in that language.
                        var frequencyName = name ?: ""
                        val lng = frequencies[index].lng
                        if (!lng.isNullOrEmpty()) {
                            val nameByItemLanguage = if (lng == RLLanguage.JAPANESE.value) {
                                frequencyJa.find { item -> item.id == localFrequency.id }?.NameKanji
                            } else {
                                frequencyEn.find { item -> item.id == localFrequency.id }?.Name
                            }
                            if (nameByItemLanguage != null) {
                                frequencyName = nameByItemLanguage
                            }
                        }

                        frequencies[index] = frequencyItem.copy(
                            title = frequencyName,
                            dataReferenceID = id,
                            dataReferenceType = ReferenceType.LOCAL,
                            rawId = localId,
                            isChecked = isCheck,
                            frequencyMode = if (moreThanOneFrequency)
                                frequencyItem.frequencyMode else FrequencyMode.PULSE
                        ).generateTag()

                        if (isCheck) {
                            val seconds = getSecondFromTimeString(frequencyItem.time)
                            // max and progress both start at the full duration in seconds.
                            progressBarItem[index] = progress.copy(max = seconds, progress = seconds)
                            if (itemIndexToPlayIsAdded != -1)
                                listToPlay[itemIndexToPlayIsAdded] = frequencies[index].generateTag()
                            else
                                listToPlay.add(frequencies[index].generateTag())

                        }
                    }
                }

                ReferenceType.DEVELOPER -> {
                    // Searching the values by id gives the same result as a key lookup, because
                    // `developerPrograms` is keyed by program id.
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
                            title = name,
                            dataReferenceID = id,
                            dataReferenceType = ReferenceType.DEVELOPER,
                            isChecked = isCheck,
                            frequencyMode = if (moreThanOneFrequency)
                                frequencyItem.frequencyMode else FrequencyMode.PULSE
                        ).generateTag()

                        if (isCheck) {
                            val seconds = getSecondFromTimeString(frequencyItem.time)
                            progressBarItem[index] = progress.copy(max = seconds, progress = seconds)
                            if (itemIndexToPlayIsAdded != -1)
                                listToPlay[itemIndexToPlayIsAdded] = frequencies[index].generateTag()
                            else
                                listToPlay.add(frequencies[index].generateTag())
                        }
                    }
                }

                // Super sweeps only take the name and reference. isChecked, progress and the
                // playlist are left as they were.
                ReferenceType.SUPER_SWEEP -> {
                    val superSweep = _localSuperSweep.value?.find { value -> value.id == id }
                    superSweep?.let {
                        // A null super-sweep name becomes an empty title.
                        val name = it.name
                        frequencies[index] = frequencies[index].copy(
                            title = name ?: "",
                            dataReferenceID = id,
                            dataReferenceType = ReferenceType.SUPER_SWEEP
                        ).generateTag()
                    }
                }

                else -> {
                    // nothing to do
                }
            }
        }

        // Saves every row together with the playlist, using the English fallback and marking the
        // save as playing only in PLAY.
        viewModelScope.launch {
            frequencySetUseCase.saveSelectedFrequencySet(
                items = frequencies,
                lng = selectedLanguage.value ?: RLLanguage.ENGLISH,
                playList = listToPlay,
                isPlay = playingState == PlayState.PLAY
            )
        }

        // sortedWith builds a new list before the clear, so no item is lost. The sort is stable, so
        // items with equal id keep their insertion order.
        listToPlay.sortedWith(SetSelectedFrequencyPresentDataComparator()).let {
            listToPlay.clear()
            listToPlay.addAll(it)
        }

        _playlistCheckedChange.postValue(listToPlay.isNotEmpty())
        _selectedFrequency.postValue(frequencies)
        Log.d("PROGRESS", "From setSelectedFrequencyPresentData")
        calculateProgressView()
    }

    // Playlist handling, the colour-based playlist refreshes and the swap of frequency positions.

    private fun setSelectedPlayingItemToLocal() {
        // Both asset lists are read without a coroutine, so this method blocks for as long as
        // `getFrequencyListFromAsset` takes.
        val localEnData = frequencySetUseCase.getFrequencyListFromAsset(RLLanguage.ENGLISH)
        val localJpData = frequencySetUseCase.getFrequencyListFromAsset(RLLanguage.JAPANESE)
        listToPlay.forEachIndexed { index, domainModel ->
            val id = domainModel.dataReferenceID
            // Both note values are the item's title; no separate English title is read.
            val notes = domainModel.title
            val notesEn = domainModel.title
            var freq: LocalFrequencyDomainModel?
            val useJapLocalData = if (domainModel.lng.isNullOrEmpty()) {
                selectedLanguage.value == RLLanguage.JAPANESE
            } else {
                domainModel.lng == RLLanguage.JAPANESE.value
            }

            // When Japanese applies, the lookup goes to localJpData, which holds the JAPANESE
            // asset list; otherwise it goes to the ENGLISH list.
            val freqLocalData = if (useJapLocalData) localJpData else localEnData
            // `freq` is null when the chosen asset list has no entry with this reference id.
            freq = freqLocalData.find { it.id == id }
            when (domainModel.dataReferenceType) {
                ReferenceType.LOCAL -> {
                    viewModelScope.launch {
                        // Stored as a last-selected LOCAL item with the call time, for the Top-30
                        // list; a missing local entry is stored as an empty string instead of JSON.
                        saveLastSelectedLocalItem(id, notes, freq, localJpData, localEnData)
                    }
                }

                ReferenceType.DEVELOPER -> {
                    viewModelScope.launch {
                        // Only a titled DEVELOPER item is passed on; the use case does not store it.
                        saveLastSelectedDeveloperItem(id, notesEn, notes, freq, localJpData, localEnData)
                    }
                }

                else -> {}
            }
        }
        // Saves the whole frequencies list; English fallback and PLAY-only playing flag as
        // elsewhere.
        viewModelScope.launch {
            saveAllFrequencies(localJpData, localEnData)
        }
    }

    /**
     * Takes seconds, not milliseconds, and adds one minute to the remainder. For example, 90
     * seconds gives "00:02", and 3540 seconds gives 59 + 1 = 60 minutes, which carries to "01:00".
     */
    fun convertMillisecondsToHourAndMinutes(second: Long): String {
        var hours = (TimeUnit.SECONDS.toHours(second))
        var minutes = (TimeUnit.SECONDS.toMinutes(second - TimeUnit.HOURS.toSeconds(TimeUnit.SECONDS.toHours(second))) + 1)
        // A 60-minute result carries into the hour and resets minutes to 0.
        if(minutes >= 60) {
            hours += 1
            minutes = 0
        }
        // Exactly 7200 seconds would give "02:01" after the added minute; this case turns it into
        // "02:00".
        if(hours == 2L && minutes == 1L) {
            minutes = 0
        }
        return String.format("%02d:%02d", hours, minutes)
    }

    /**
     * Posts nothing and leaves progress bars and totals as they were.
     */
    fun clearPlaylist() {
        listToPlay.clear()
    }

    fun isPlaylistEmpty(): Boolean {
        return listToPlay.isEmpty()
    }


    /**
     * Starts playback from the checked playlist entries. Each entry gets a weight and a colour by
     * playlist position, the first is marked PLAY and the rest PREPARE, and the posted rows are
     * copies while `listToPlay` keeps its unchanged items. More than six checked entries would
     * throw.
     */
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
        // Drops entries that were unchecked after a stop or finish, so they neither play nor count
        // in the total.
        val checkedItems = listToPlay.filter { it.isChecked }
        listToPlay.clear()
        listToPlay.addAll(checkedItems)
        // The total is taken after filtering. For example, "01:00" and "03:00" give 14400 seconds
        // and weights 0.75 and 0.25.
        val totalTime = getTotalPlayTimeInSecond()
        val refinedList = arrayListOf<FrequencyItemPresentModel>()
        listToPlay.forEachIndexed { i, data ->
            val convertTime = getSecondFromTimeString(data.time!!)
            weightList[i] = weightList[i].copy(
                weightList[i].index,
                convertTime,
                0,
                weight = (100F - ((convertTime) * 100F / totalTime)) / 100F
            )
            // Only the first entry is marked playing; the others wait as PREPARE.
            refinedList.add(data.copy(color = colors[i], isChecked = true, isPlaying = (i == 0), playingState = if(i == 0) PlayState.PLAY else PlayState.PREPARE))
        }
        _progressbarChanged.postValue(weightList)
        _selectedFrequency.postValue(arrayListOf(*refinedList.toTypedArray()))
        // This runs after the refined list is posted and only saves; it posts nothing.
        setSelectedPlayingItemToLocal()
    }

    val currentPlayingPositionInPlaylist: Int get() {
        return currentPlayPosition
    }

    /**
     * Unlike the other invalidate* methods, this one writes the recoloured copies back into
     * `listToPlay`, so the new playing flags persist there.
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
            newList.add(data.copy(isPlaying = i == position, isChecked = true, color = colors[i], playingState = if(i == position) PlayState.PLAY else PlayState.PREPARE))
        }
        // This is the only place that changes the play position.
        currentPlayPosition = position
        listToPlay.clear()
        listToPlay.addAll(newList)
        _selectedFrequency.postValue(ArrayList(newList))
    }

    /**
     * Posts copies marked playing, unchecked and FINISH; `listToPlay` itself is not changed.
     */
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
            newList.add(data.copy(isPlaying = true, isChecked = false, color = colors[i], playingState = PlayState.FINISH))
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
            newList.add(data.copy(isPlaying = true, isChecked = false, color = colors[i], playingState = PlayState.STOP))
        }
        _selectedFrequency.postValue(ArrayList(newList))
    }

    /**
     * A null `isPlaying` becomes false, every copy is checked, and every state is PAUSE; the
     * playlist is not changed.
     */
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
                playingState = PlayState.PAUSE, isChecked = true, color = colors[i]))
        }
        _selectedFrequency.postValue(ArrayList(newList))
    }

    /**
     * Iterates the rows rather than the playlist. A row counts as playing when some playlist entry
     * has the same reference id and type.
     */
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
        frequencies.forEachIndexed { i, data ->
            newList.add(data.copy(isPlaying = listToPlay.any { it.dataReferenceID == data.dataReferenceID && it.dataReferenceType ==  data.dataReferenceType},
                playingState = PlayState.PAUSE, isChecked = true, color = colors[i]
            ).generateTag())
        }
        _selectedFrequency.postValue(ArrayList(newList))
    }

    /**
     * Moves a row to a new position and renumbers and recolours every row. The mapping and
     * progress lists are moved the same way so all three stay aligned by position.
     */
    fun swapFrequencyPosition(from: Int, to: Int) {
        var lastPosition = 0
        frequencies.forEach {
            it.generateTag()
            if (it.title.isNotEmpty()) {
                lastPosition = it.id.minus(1)
            }
        }

        if (lastPosition < to) {
            swapFrequencyPosition(to, from)
        }

        // This is a move, not a swap: rows in between shift. For example, moving from 1 to 3 turns
        // a, b, c, d into a, c, d, b.
        val fromMod = frequencies[from]
        frequencies.removeAt(from)
        frequencies.add(to, fromMod)
        // Ids become position + 1 and colours follow `colorList`, so more than six rows would
        // throw here.
        frequencies.forEachIndexed { index, data ->
            data.id = index + 1
            data.color = colorList[index]
            data.generateTag()
        }

        Log.d("SWAP", "Done : ${frequencies[from].tag} -> ${frequencies[to].tag}")
        // The playlist is rebuilt from the checked rows in their new order.
        listToPlay.clear()
        listToPlay.addAll(frequencies.filter { it.isChecked })
        val fromMap = selectedFrequencyMapping[from]
        selectedFrequencyMapping.removeAt(from)
        selectedFrequencyMapping.add(to, fromMap)

        val fromProgress = progressBarItem[from]
        progressBarItem.removeAt(from)
        progressBarItem.add(to, fromProgress)
        // Progress indices stay 1-based after the move, and colours are reassigned by position to
        // match the rows.
        progressBarItem.forEachIndexed { index, data ->
            data.index = (index + 1)
            data.color = colorList[index]
        }
        Log.d("PROGRESS", "Set new progress after swap")
        // Only the weights are recomputed; the total play time is unaffected by reordering.
        calculateProgressWeight()
        _swapPosition.postValue(Triple(from, to, 0))

    }

    /**
     * Every slot starts unchecked. The set...WithPosition methods and
     * `setSelectedFrequencyPresentData` later supply checked flags and resolve the references.
     */
    internal fun mapSelectedIdSelectedList() {
        selectedFrequencyMapping.clear()
        selectedFrequencyMapping.addAll(
            frequencies.map {
                Triple(
                    it.dataReferenceID,
                    it.dataReferenceType,
                    false
                )
            }
        )
        // Only rows that refer to LOCAL data are listed, in row order.
        val currentSettingSelected =
            frequencies.filter {
                it.dataReferenceID != -1
                        && it.dataReferenceType == ReferenceType.LOCAL
            }.map { it.dataReferenceID }
        // The LinkedHashSet drops repeated ids but keeps the first occurrence's position; for
        // example, 7, 3, 7 becomes {7, 3}.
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

    /**
     * Sums the hours and minutes of the checked entries separately, then carries the minutes. For
     * example, "01:45" and "00:30" give 1 hour and 75 minutes, so 2 hours and 15 minutes, 8100
     * seconds, shown as "02:15".
     */
    private fun calculatePlayTime() {
        var totalHour = 0
        var totalMinute = 0
        listToPlay.forEachIndexed { _, item ->
            val time = item.time.split(":")
            val hour = time[0].trim().toInt()
            val minute = time[1].trim().toInt()
            // Unchecked entries are still parsed, so a malformed time in any entry throws.
            if (item.isChecked) {
                totalHour += hour
                totalMinute += minute
            }
        }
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

    /**
     * Each bar gets weight (100 − its share of the summed maxes) / 100. The list is then posted
     * itself.
     */
    private fun calculateProgressWeight() {
        var totalTime = 0
        // When every max is zero the total is 0, and 0 × 100 / 0 makes every weight NaN.
        progressBarItem.forEach {
            totalTime += it.max
        }
        var changeMaxPercent = 100F
        var writeLog = ""
        // Each weight holds one minus the item's share of the total. Maxes 30 and 70 give a total
        // of 100, so the weights are 0.7 and 0.3.
        progressBarItem.forEachIndexed { index, item ->
            val partialWeightMax = (item.max * 100F) / totalTime
            changeMaxPercent = (100F - partialWeightMax) / 100F
            progressBarItem[index] = item.copy(weight = changeMaxPercent)
            writeLog += " : ${100F - 100F * changeMaxPercent}"
        }
        Log.d(
            "PROGRESS",
            "Count : ${progressBarItem.size} -> total time : $totalTime -> $writeLog"
        )
        _progressbarChanged.postValue(progressBarItem)
    }

    /**
     * Results follow the order of `_localFrequency`, not the order of `ids`; with no data loaded,
     * the result is empty.
     */
    fun getLocalFrequencyFromId(ids: LinkedHashSet<Int>): List<LocalFrequencyPresenterModel> {
        return _localFrequency.value?.filter {
            ids.contains(it.id)
        } ?: emptyList()
    }

    /**
     * Reads the "RL-DISPLAY" preference and defaults to false.
     */
    val isAllowDisplayPutOff: Boolean get() {
        return sharedPreferences.getBoolean("RL-DISPLAY", false)
    }

    /**
     * Counts every playlist entry, checked or not, carrying minutes into hours as
     * `calculatePlayTime` does.
     */
    private fun getTotalPlayTimeInSecond(): Int {
        var minute = 0
        var hour = 0
        listToPlay.forEach {
            // A time without ":" cannot be destructured into two parts and throws
            // IndexOutOfBoundsException.
            val (hourString, minuteString) = it.time.split(":").map { timeString -> timeString.trim() }
            hour += hourString.toInt()
            minute += minuteString.toInt()
        }
        val hourFromMinute = minute / 60
        val remainMinute = minute % 60
        val totalHourPlay = hour + hourFromMinute
        return totalHourPlay * 3600 + remainMinute * 60
    }

    /**
     * Finds the playing item in the last posted list, then the row with the same reference type
     * and id, and returns that row's volume.
     */
    val currentItemPlayVolume: Int get() {
        val itemPlaying = _selectedFrequency.value?.firstOrNull { it.isPlaying == true }
        val volume = frequencies.firstOrNull {
            it.dataReferenceType == itemPlaying?.dataReferenceType && it.dataReferenceID == itemPlaying?.dataReferenceID
        }
        // Returns 6 when nothing is playing or no row matches.
        return volume?.volume ?: 6
    }

    /**
     * A lower target is posted at once. A higher one rises one step per 500 ms: from 3 to 6 posts
     * 4, 5 and 6.
     */
    fun setVolumeChanged(volume: Int, currentVolume: Int, position: Int) {
        viewModelScope.launch {
            if (volume < currentVolume) {
                _playVolumeChange.postValue(Pair(position, volume))
            } else {
                // An equal target makes this range empty, so nothing is posted.
                for (i in currentVolume until volume) {
                    _playVolumeChange.postValue(Pair(position, i.plus(1)))
                    delay(500L)
                }
            }
        }
    }

    /**
     * Saves all rows and the current playlist, falling back to English when no language is set.
     */
    fun saveSelectedFrequency() {
        viewModelScope.launch {
            val language = selectedLanguage.value ?: RLLanguage.ENGLISH
            // The save is marked isPlay only while playing.
            frequencySetUseCase.saveSelectedFrequencySet(
                items = frequencies,
                lng = language,
                playList = listToPlay,
                isPlay = (playingState == PlayState.PLAY)
            )
        }
    }

}
