package com.example.rifeprojectv2.ui.frequency

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.business.calendar.CalendarUseCase
import com.example.rifeprojectv2.business.developer.DeveloperProgramUseCase
import com.example.rifeprojectv2.business.frequency.FrequencySetUseCase
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.developer.model.DeveloperProgramPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.LastPlayPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.LastSelectedFrequencyPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.LocalFrequencyPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.LocalSuperSweepPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.SearchResultPresenterItem
import com.valtarex.demo_8.view.constant.RLLanguage
import java.text.Normalizer
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.launch

class VMFrequencySet(
    val frequencySetUseCase : FrequencySetUseCase,
    private val calendarUseCase : CalendarUseCase,
    internal val developerProgramUseCase : DeveloperProgramUseCase
) : BaseViewModel() {

    private val _localFrequency : MutableLiveData<MutableList<LocalFrequencyPresenterModel>> = MutableLiveData()


    private val _searchFrequency : MutableLiveData<MutableList<SearchResultPresenterItem>> = MutableLiveData()
    val searchFrequency : LiveData<MutableList<SearchResultPresenterItem>> = _searchFrequency

    private val _localSuperSweep : MutableLiveData<MutableList<LocalSuperSweepPresenterModel>> =  MutableLiveData()

    private val _lastSelectedFrequency : MutableLiveData<MutableList<LastSelectedFrequencyPresenterModel>> = MutableLiveData()

    private val _lastPlayItem : MutableLiveData<MutableList<LastPlayPresenterModel>> = MutableLiveData()


    internal val developerPrograms : HashMap<Int , DeveloperProgramPresenterModel> = HashMap()

      fun getSuperSweepDataFromLocal(){
       viewModelScope.launch {
           // postValue hands the list to the main thread. If several posts happen before that
           // thread runs, only the last one is delivered.
           _localSuperSweep.postValue(frequencySetUseCase.getSuperSweepListFromAsset(getSelectedLanguage().value as RLLanguage?).map {
               it.toPresenterModel()
           }.toMutableList())
       }
    }



     fun getFrequencyDataFromLocal(){
         try {
             viewModelScope.launch {



                 _localFrequency.postValue(frequencySetUseCase.getFrequencyListFromAsset(getSelectedLanguage().value as RLLanguage?).map {
                     it.toPresenterModel()
                 }.toMutableList())
             }

         }catch (e : Exception){
             _localFrequency.postValue(mutableListOf())
         }
    }

    fun getDeveloperProgram(){
        viewModelScope.launch {
            developerProgramUseCase.getDeveloperDataFromLocalDatabase()
                .forEach {
                    // Entries are keyed by id, so a later duplicate overwrites an earlier one.
                    // Repeated calls add to the map and never clear it.
                    developerPrograms[it.id] = it.toPresenterModel()
                }
        }
    }








     fun getLastSelectedFrequency_2(){
        viewModelScope.launch {
            _lastSelectedFrequency.postValue(frequencySetUseCase.getLatestSelectedFrequencyItem().map {
                it.toPresenterModel()
            }.toMutableList())
        }
    }

    fun getLatestPlayingItem(startDate : Date , endDate : Date){
        viewModelScope.launch {
            // The dates are passed as epoch milliseconds.
            _lastPlayItem.postValue(calendarUseCase.getLatestPlayingItemBetweenDate(startDate.time , endDate.time)
                .filter {
                    // Developer entries are excluded from the recent-play list.
                    it.dataReferenceType != ReferenceType.DEVELOPER
                }.map {
                    it.toPresenterModel()
                }.toMutableList()
            )
        }
    }

    /**
     * This is a view of the map's values and reflects any later changes to the map.
     */
    fun getDeveloperProgramList() : Collection<DeveloperProgramPresenterModel> = this.developerPrograms.values



    /**
     * Reads the list cached by getFrequencyDataFromLocal. Because that list arrives through
     * postValue, a search run before it lands finds nothing and posts an empty list.
     */
    fun searchFrequency(text : String){
        val result = _localFrequency.value?.filter {
            if (!it.name.isNullOrEmpty()){
                // Named items need at least two characters before they can match.
                if (text.length >= 2){
                    val name = it.name
                    val hiragana = it.subName?.joinToString(" " , transform = { subName -> subName }) ?: ""
                    var search = "$name $hiragana"

                    // Pattern.quote treats the query literally, so characters like "." or "("
                    // match themselves. UNICODE_CASE extends case folding beyond ASCII.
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
                    val char = text[0]
                    // Only the first character is checked. "日x" counts as kanji, but it passes
                    // anyway because its length is two.
                    val containKanji = Character.UnicodeBlock.of(char) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    if (text.length >= 2 || (text.length == 1 && containKanji)){
                        val nameList : MutableList<String> = mutableListOf()
                        it.nameKanji?.let { name -> nameList.add(name) }
                        it.NameHiragana?.let { name -> if (name.isNotEmpty()) name.forEach{e -> nameList.add(e)} }
                        it.NameJIS?.let { name -> if (name.isNotEmpty()) name.forEach{e -> nameList.add(e)} }

                        // Both sides are uppercased and then NFKC-folded, so full-width "ＡＢ"
                        // matches "ab".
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
        _searchFrequency.postValue(result.map { item ->
            val hiragana = if (item.NameHiragana != null && item.NameHiragana!!.size > 0) item.NameHiragana!![0] else ""
            val jis = if (item.NameJIS != null && item.NameJIS!!.size > 0) item.NameJIS!![0] else ""
            SearchResultPresenterItem(item.id, item.name ?: "", item.nameKanji ?: "", hiragana, jis, ReferenceType.LOCAL)
        }.toMutableList())
    }

    // Shows 15 placeholder rows in place of search results
    fun resetSearchResult(){
        val empty = mutableListOf<LocalFrequencyPresenterModel>()
        // The id -1 marks a placeholder rather than a real frequency.
        repeat(15){
            empty.add(
                LocalFrequencyPresenterModel(-1)
            )
        }
        _searchFrequency.postValue(empty.map { item ->
            val hiragana = if (item.NameHiragana != null && item.NameHiragana!!.size > 0) item.NameHiragana!![0] else ""
            val jis = if (item.NameJIS != null && item.NameJIS!!.size > 0) item.NameJIS!![0] else ""
            SearchResultPresenterItem(item.id, item.name ?: "", item.nameKanji ?: "", hiragana, jis, ReferenceType.LOCAL)
        }.toMutableList())
    }
}
