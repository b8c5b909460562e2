/*
 * Keeps a screen's developer programs: it loads them from the local database through the use case,
 * caches them by id and publishes the cache as a list. Edits go into that id-keyed cache, and
 * register and remove both act on the entry for the current selection id, so that id has to be set
 * first. Removing saves a model that carries only the id and then reloads. A separate id set
 * supports select mode, whose flag comes from the launch bundle. Every frequency check treats -1f
 * as unset.
 */
package com.example.rifeprojectv2.ui.developer

import android.os.Bundle
import android.view.View

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.business.developer.DeveloperProgramUseCase
import com.example.rifeprojectv2.ui.developer.model.DeveloperProgramPresenterModel
import com.valtarex.demo_8.view.constant.RLLanguage

import kotlinx.coroutines.launch

class VMDeveloperProgram(
    private val usecase: DeveloperProgramUseCase
) : BaseViewModel() {

    private val _developerProgram = MutableLiveData<List<DeveloperProgramPresenterModel>>()
    val developerProgram: LiveData<List<DeveloperProgramPresenterModel>> = _developerProgram

    private val _selectPositionChange = MutableLiveData<Int>()
    val selectPositionChange: LiveData<Int> = _selectPositionChange

    /**
     * Public and writable; nothing in this class reads it.
     */
    var isInputEnable = false

    /**
     * Only extractData sets this, so it stays false unless a bundle sets it.
     */
    var isSelectMode = false
        private set

    /**
     * Keyed by model id. Loads overwrite entries but never drop them, so ids that are missing from
     * a later load keep their old model.
     */
    private val developerPrograms = HashMap<Int, DeveloperProgramPresenterModel>()
    /**
     * A mutable set keeps insertion order, so getSelectedId returns ids in the order they were
     * first selected.
     */
    private val selectedIDList = mutableSetOf<Int>()

    /**
     * Internal visibility lets same-module code write this directly, which skips the post that
     * setCurrentSelectDeveloperProgramId makes.
     */
    internal var currentSelectDeveloperProgramId = 0

    private var blinkView : View? = null

    fun extractData(bundle : Bundle?) {
        bundle?.apply {
            // A missing key gives false, and a null bundle leaves the current value as it is.
            isSelectMode = getBoolean(DeveloperProgramActivity.MODE_SELECT)
        }
    }

    /**
     * Toggles the id: selecting 5 twice leaves the set exactly as it was.
     */
    fun setSelectId(index : Int) {
        if (selectedIDList.contains(index)) {
            selectedIDList.remove(index)
        } else {
            selectedIDList.add(index)
        }
    }

    fun getSelectedId() : IntArray {
        return selectedIDList.toIntArray()
    }

    fun loadDeveloperProgram() {
        viewModelScope.launch {
            val result = usecase.getDeveloperDataFromLocalDatabase()

            // Each database row replaces any cached model with the same id.
            result.onEach {
                developerPrograms[it.id] = it.toPresenterModel()
            }

            // postValue delivers the list to observers later on the main thread. The list order
            // follows HashMap iteration, not database order.
            _developerProgram.postValue(developerPrograms.values.toList())
        }
    }

    /**
     * The index is a map key, which loadDeveloperProgram fills with item ids. It is not a list
     * position.
     */
    fun setDeveloperProgramAtIndex(index: Int, item: DeveloperProgramPresenterModel) {
        this.developerPrograms[index] = item
    }

    /**
     * For example, name "A" with only frequency 3 set to 440f gives true. An empty name, or all
     * twenty frequencies at -1f, gives false.
     */
    fun shouldEnableRegisterButton(item: DeveloperProgramPresenterModel): Boolean {
        return if (item.name.isNotEmpty() && developerProgramHasFrequencyValue(item)) {
            true
        } else {
            false
        }
    }

    private fun developerProgramHasFrequencyValue(item: DeveloperProgramPresenterModel): Boolean {
        var count = 0
        if (item.frequencyAtPosition_1 != -1f) count++
        if (item.frequencyAtPosition_2 != -1f) count++
        if (item.frequencyAtPosition_3 != -1f) count++
        if (item.frequencyAtPosition_4 != -1f) count++
        if (item.frequencyAtPosition_5 != -1f) count++
        if (item.frequencyAtPosition_6 != -1f) count++
        if (item.frequencyAtPosition_7 != -1f) count++
        if (item.frequencyAtPosition_8 != -1f) count++
        if (item.frequencyAtPosition_9 != -1f) count++
        if (item.frequencyAtPosition_10 != -1f) count++
        if (item.frequencyAtPosition_11 != -1f) count++
        if (item.frequencyAtPosition_12 != -1f) count++
        if (item.frequencyAtPosition_13 != -1f) count++
        if (item.frequencyAtPosition_14 != -1f) count++
        if (item.frequencyAtPosition_15 != -1f) count++
        if (item.frequencyAtPosition_16 != -1f) count++
        if (item.frequencyAtPosition_17 != -1f) count++
        if (item.frequencyAtPosition_18 != -1f) count++
        if (item.frequencyAtPosition_19 != -1f) count++
        if (item.frequencyAtPosition_20 != -1f) count++

        return count > 0
    }

    fun setCurrentSelectDeveloperProgramId(index: Int) {
        currentSelectDeveloperProgramId = index
        // Observers get the id, not a list position. Several posts before dispatch deliver only
        // the last one.
        _selectPositionChange.postValue(currentSelectDeveloperProgramId)
    }

    fun registerOrUpdateDeveloperProgram() {
        // Returns before launching if no model is cached for the current id.
        val item = developerPrograms[currentSelectDeveloperProgramId] ?: return
        viewModelScope.launch {
            usecase.saveDeveloperDataToLocalDatabase(listOf(item)).also {
                println("Insert or update result. -> $it")
            }
        }
    }

    fun removeDeveloperProgram() {
        val item = developerPrograms[currentSelectDeveloperProgramId] ?: return
        viewModelScope.launch {
            // Overwrite the entry with a default model carrying only the id, then reload
            usecase.saveDeveloperDataToLocalDatabase(listOf(DeveloperProgramPresenterModel(id = item.id))).also {
                // The reload overwrites the cached entry for this id with whatever the database
                // now returns.
                loadDeveloperProgram()
            }
        }
    }

    /**
     * Despite its name, this returns the selected model id.
     */
    val currentSelectedIndex : Int
        get() = currentSelectDeveloperProgramId

    fun clearCurrentSelectedIndex() {
        // Resets without posting, so selectPositionChange observers still hold the old id.
        currentSelectDeveloperProgramId = 0
    }

    val currentSelectedDeveloperItem : DeveloperProgramPresenterModel?
        get() = developerPrograms[currentSelectDeveloperProgramId]

    /**
     * Like the register check, this treats -1f as unset, so any other frequency counts as a value.
     */
    fun isCurrentSelectedDeveloperItemHasValue() : Boolean {
        // No cached model for the current id counts as having no value.
        val item = developerPrograms[currentSelectDeveloperProgramId] ?: return false
        item.apply {
            val hasFrequencyValue = frequencyAtPosition_1 != -1f || frequencyAtPosition_2 != -1f || frequencyAtPosition_3 != -1f || frequencyAtPosition_4 != -1f || frequencyAtPosition_5 != -1f || frequencyAtPosition_6 != -1f || frequencyAtPosition_7 != -1f || frequencyAtPosition_8 != -1f || frequencyAtPosition_9 != -1f || frequencyAtPosition_10 != -1f || frequencyAtPosition_11 != -1f || frequencyAtPosition_12 != -1f || frequencyAtPosition_13 != -1f || frequencyAtPosition_14 != -1f || frequencyAtPosition_15 != -1f || frequencyAtPosition_16 != -1f || frequencyAtPosition_17 != -1f || frequencyAtPosition_18 != -1f || frequencyAtPosition_19 != -1f || frequencyAtPosition_20 != -1f

            if (hasFrequencyValue) {
                return true
            }
            return false
        }
    }

    fun getDeveloperItemAtPosition(index: Int) : DeveloperProgramPresenterModel? {
        return developerPrograms[index]
    }

    fun getTitleInputLength() : Int {
        val currentLanguage = getLanguage()

        // English titles allow 32 characters and any other language 16.
        return if (currentLanguage == RLLanguage.ENGLISH.value) {
            32
        } else {
            16
        }
    }

    /**
     * Position indexes the posted list, not the id-keyed map, and that list follows HashMap
     * iteration order. A null list returns false; a position past its end throws. Only an item
     * with all twenty frequencies at -1f, the unset marker, counts as empty.
     */
    fun isDataSetIsEmpty(position: Int) : Boolean {

        // The returns inside apply exit isDataSetIsEmpty itself, because apply is inline.
        developerProgram.value?.get(position)?.apply {
            if (frequencyAtPosition_1 == -1f
                && frequencyAtPosition_2 == -1f
                && frequencyAtPosition_3 == -1f
                && frequencyAtPosition_4 == -1f
                && frequencyAtPosition_5 == -1f
                && frequencyAtPosition_6 == -1f
                && frequencyAtPosition_7 == -1f
                && frequencyAtPosition_8 == -1f
                && frequencyAtPosition_9 == -1f
                && frequencyAtPosition_10 == -1f
                && frequencyAtPosition_11 == -1f
                && frequencyAtPosition_12 == -1f
                && frequencyAtPosition_13 == -1f
                && frequencyAtPosition_14 == -1f
                && frequencyAtPosition_15 == -1f
                && frequencyAtPosition_16 == -1f
                && frequencyAtPosition_17 == -1f
                && frequencyAtPosition_18 == -1f
                && frequencyAtPosition_19 == -1f
                && frequencyAtPosition_20 == -1f
            ) {
                return true
            } else {
                return false
            }
        }
        return false
    }
}
