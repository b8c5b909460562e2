package com.example.rifeprojectv2.ui.frequency

import android.graphics.Color
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.business.frequency.FrequencySetUseCase
import com.example.rifeprojectv2.business.frequency.model.FrequencyItemDomainModel
import com.example.rifeprojectv2.business.frequency.model.LocalFrequencyDomainModel
import com.example.rifeprojectv2.constant.Amplitude
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.developer.model.DeveloperProgramPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.ui.frequency.model.LocalFrequencyPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.LocalSuperSweepPresenterModel
import com.valtarex.demo_8.view.constant.RLLanguage
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.HashMap
import javax.inject.Inject

/**
 * Holds the six-slot frequency set and the two-entry super sweep list, and publishes them through
 * live data.
 */
@HiltViewModel
class VMFrequencySet @Inject constructor(
    val frequencySetUseCase: FrequencySetUseCase
): BaseViewModel() {

    private val _localSuperSweep =
        MutableLiveData<List<LocalSuperSweepPresenterModel>>(emptyList())

    private val _selectedFrequency =
        MutableLiveData<ArrayList<FrequencyItemPresentModel>>(arrayListOf())

    private val listToPlay: ArrayList<FrequencyItemPresentModel> = arrayListOf()
    private var playingState = PlayState.STOP
    val frequencies: ArrayList<FrequencyItemPresentModel> = arrayListOf()
    private val developerPrograms: HashMap<Int, DeveloperProgramPresenterModel> =
        HashMap()

    private fun mappingPresentItem(
        sources: List<FrequencyItemDomainModel>,
        dataEN: List<LocalFrequencyDomainModel>,
        dataJP: List<LocalFrequencyDomainModel>
    ): List<FrequencyItemPresentModel> {
        val mappingItem = {
            item: FrequencyItemDomainModel,
            itemEN: LocalFrequencyPresenterModel?,
            itemJP: LocalFrequencyPresenterModel? ->
            val name = if (item.lng.isNullOrEmpty()) {
                if (selectedLanguage.value == RLLanguage.JAPANESE) {
                    itemJP?.nameKanji
                } else {
                    itemEN?.name
                }
            } else {
                if (item.lng == RLLanguage.JAPANESE.value)
                    itemJP?.nameKanji
                else
                    itemEN?.name
            }
            item.copy(
                name = name ?: item.title,
                isSelected = false
            ).toPresenterModel()
        }
        val listPresent: ArrayList<FrequencyItemPresentModel> = arrayListOf()
        val dataEN = dataEN.map { it.toPresenterModel() }
        val dataJP = dataJP.map { it.toPresenterModel() }
        sources.forEach { source ->
            if (source.dataReferenceType == ReferenceType.DEVELOPER) {
                // Developer items with no known program, or with an empty program name, are
                // dropped. The size check further down then triggers the rebuild.
                developerPrograms[source.dataReferenceID]?.let { program ->
                    if (program.name.isNotEmpty())
                        listPresent.add(
                            source.copy(
                                name = program.name,
                                isSelected = false
                            ).toPresenterModel()
                        )
                }
            }
            else {
                listPresent.add(
                    mappingItem(source, dataEN.find { it.id == source.dataReferenceID }, dataJP.find { it.id == source.dataReferenceID })
                )
            }
        }
        // Some items could not be mapped: rebuild six slots with fixed colors and persist them.
        if (listPresent.size != sources.size) {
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
                // This does not depend on the slot. If no item has a non-empty title and a
                // reference id other than -1, all six slots become default models with only id and
                // color set.
                val checkIndexOf = listPresent.firstOrNull {
                    it.title.isNotEmpty() && it.dataReferenceID != -1
                }
                // Slots that have a mapped item keep it, renumbered from 1 with the slot's color.
                // For example, 4 of 6 sources mapped gives slots 0..3 ids 1..4, and slots 4 and 5
                // become blank placeholders.
                if (checkIndexOf != null && it <= listPresent.size-1) {
                    listPresentTemp.add(
                        listPresent[it].copy(
                            id = it + 1,
                            color = color
                        )
                    )
                } else if (checkIndexOf != null && listPresent.isNotEmpty()) {
                    listPresentTemp.add(
                        listPresent.first().copy(
                            id = it + 1,
                            color = color,
                            title = "",
                            mode = FrequencyMode.SWEEP,
                            cwrfMode = CWRFMode.RF,
                            pulseRF = 6,
                            duration = "00:30",
                            dataReferenceID = -1,
                            dataReferenceType = ReferenceType.LOCAL,
                            isPlaying = false,
                            isSelected = false,
                            mappingId = 0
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
            // The save runs asynchronously, so the rebuilt list is returned before it has been
            // persisted.
            viewModelScope.launch {
                frequencySetUseCase.saveSelectedFrequencySet(
                    listPresentTemp,
                    selectedLanguage.value?:RLLanguage.ENGLISH,
                    listToPlay,
                    playingState == PlayState.PLAY
                )
            }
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

    fun getSelectedFrequencyAtIndex(index: Int): FrequencyItemPresentModel {
        return frequencies[index].generateTag()
    }

    fun getLastSelectableFrequency(index: Int): Int {
        try {
            if (frequencies[index].title.isNotEmpty()) {
                return index
            }
            // When the requested slot has an empty title, this returns the first empty slot
            // instead. For example, titles ["A", "", ""] with index 2 return 1.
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

    fun getSuperSweep() {
        viewModelScope.launch {
            val selectedSuperSweepSet =
                frequencySetUseCase.getSelectedSuperSweepSet(selectedLanguage.value)
            if (selectedSuperSweepSet.isNotEmpty()) {
                frequencies.apply {
                    clear()
                    // Only the first stored entry starts out selected.
                    addAll(selectedSuperSweepSet.mapIndexed { index, item ->
                        item.copy(isSelected = index == 0).toPresenterModel()
                    })
                }
                mapSelectedIdSelectedList()
                setSuperSweepSelectIndex(0)
                _selectedFrequency.postValue(frequencies)
                return@launch
            }
            // Names come from local super sweep ids 1 and 2 and are empty if those entries are not
            // loaded.
            val nameCW = _localSuperSweep.value?.firstOrNull { it.id == 1 }?.name ?: ""
            val nameRF = _localSuperSweep.value?.firstOrNull { it.id == 2 }?.name ?: ""
            val list = arrayListOf(
                FrequencyItemPresentModel(
                    id = 101,
                    color = Color.parseColor("#6699ff"),
                    title = nameCW,
                    cwrfMode = CWRFMode.CW,
                    amplitude = Amplitude.PLUS_MINUS,
                    pulseRF = 6,
                    duration = "02:00",
                    dataReferenceID = 1,
                    dataReferenceType = ReferenceType.SUPER_SWEEP
                ),
                FrequencyItemPresentModel(
                    id = 102,
                    color = Color.parseColor("#F69833"),
                    title = nameRF,
                    cwrfMode = CWRFMode.RF,
                    amplitude = Amplitude.PLUS_MINUS,
                    pulseRF = 6,
                    duration = "02:00",
                    dataReferenceID = 2,
                    dataReferenceType = ReferenceType.SUPER_SWEEP
                )
            )
            // This save runs before the list is replaced, so it receives the play list from before
            // the rebuild.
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
     * Requires at least two entries. Only the first two are kept, and any index other than 0
     * selects the second.
     */
    fun setSuperSweepSelectIndex(index: Int) {
        val first = frequencies[0].copy(isPlaying = index == 0)
        val second = frequencies[1].copy(isPlaying = index == 1)
        frequencies.apply {
            clear()
            add(first)
            add(second)
        }
        // The play list always holds exactly the one selected entry.
        listToPlay.apply {
            clear()
            add(if (index != 0) second else first)
        }
        // Observers receive the same list instance that later calls clear and refill in place.
        _selectedFrequency.postValue(frequencies)
    }

    /**
     * Requires at least two entries. Both are marked disabled and playing, and any further entries
     * are dropped.
     */
    fun disablePlaylist() {
        val first = frequencies[0].copy(
            isDisable = true,
            playState = PlayState.PLAY
        ).generateTag()
        val second = frequencies[1].copy(
            isDisable = true,
            playState = PlayState.PLAY
        ).generateTag()
        frequencies.apply {
            clear()
            add(first)
            add(second)
        }
        _selectedFrequency.postValue(frequencies)
    }

    fun invalidateSuperSweepListWhenStop() {
        // Only the first entry marked as playing is switched to stop. The list is posted even when
        // no entry is playing.
        frequencies.firstOrNull { it.isPlaying == true }?.let { item ->
            val index = frequencies.indexOf(item)
            if (index != -1) {
                frequencies[index] = item.copy(playState = PlayState.STOP).generateTag()
            }
        }
        _selectedFrequency.postValue(frequencies)
    }

}
