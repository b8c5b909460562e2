package com.example.rifeprojectv2.ui.frequency

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.constant.SearchMode
import com.example.rifeprojectv2.util.JsonWavesData
import com.valtarex.demo_8.view.constant.RLLanguage

class VMSearchFrequency : BaseViewModel() {
    private val _searchMode = MutableLiveData(SearchMode.TEXT)

    /**
     * Radio button ids of the letter tabs, in the same order as the current letter list.
     */
    private val tabLettersId = mutableListOf<Int>()
    private val englishTabLetters = ('A'..'Z').map { it.toString() }
    private val japaneseTabLetters = listOf("あ", "か", "さ", "た", "な", "は", "ま", "や", "ら", "わ")
    private var searchRanges = listOf<SearchRange>()

    fun getSearchModeChange(): LiveData<SearchMode> = _searchMode

    /**
     * Set at once rather than posted, because the text watcher reads the mode right after.
     */
    fun setSearchMode(mode: SearchMode) {
        _searchMode.value = mode
    }

    fun getTabLettersId(): MutableList<Int> = tabLettersId

    fun getEnglishTabLetters(): List<String> = englishTabLetters

    fun getJapaneseTabLetters(): List<String> = japaneseTabLetters

    fun getCharacterOfIndex(checkedId: Int): String {
        val letters = if (getLanguage() == RLLanguage.JAPANESE.value) japaneseTabLetters else englishTabLetters
        return letters[tabLettersId.indexOf(checkedId)]
    }

    /**
     * Positions follow the subkey order that VMFrequencySet's local list uses, so a range can be
     * cut straight out of that list. Each entry's letter is its "index" field.
     */
    fun createSearchIndices(language: String, context: Context) {
        val indices = JsonWavesData.getWaves(language == RLLanguage.ENGLISH.value, context.assets)
            .sortedBy { it.subkey }
            .mapIndexed { position, item -> SearchIndex(item.index ?: "", position) }
        searchRanges = indices.groupBy { it.alphabet }.map { (alphabet, group) ->
            SearchRange(alphabet, group.minOf { it.index }, group.maxOf { it.index })
        }
    }

    /**
     * A letter with no entries gives -1 for both bounds.
     */
    fun getSearchRange(letter: String): SearchRange =
        searchRanges.firstOrNull { it.alphabet == letter } ?: SearchRange(letter, -1, -1)
}
