/*
 * Turns a date passed in a Bundle into a date label and the list of play records for that day, and
 * publishes both through LiveData. extractData drives the flow. It builds a start bound and an end
 * bound for the date, posts the formatted label, then starts the query. Query results are mapped
 * to presenter models before they are posted.
 */
package com.example.rifeprojectv2.ui.history

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.business.calendar.CalendarUseCase
import com.example.rifeprojectv2.ui.frequency.model.LastPlayPresenterModel
import com.example.rifeprojectv2.util.resetDay
import com.valtarex.demo_8.view.constant.RLLanguage

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

class VMPlayHistory(
    private val calendarUseCase: CalendarUseCase
) : BaseViewModel() {
    private val _selectedDate = MutableLiveData<String>()
    val selectedDate: LiveData<String> = _selectedDate
    private val _lastPlayItem = MutableLiveData<List<LastPlayPresenterModel>>()
    val lastPlayItem: LiveData<List<LastPlayPresenterModel>> = _lastPlayItem

    fun extractData(bundle: Bundle?) {
        bundle?.let {
            // When the key is missing, Bundle.getLong returns 0, so the epoch date is used.
            val dateMillis = it.getLong("SELECT-DATE")
            val currentDate = Calendar.getInstance()
            currentDate.timeInMillis = dateMillis
            currentDate.resetDay()
            val cal = Calendar.getInstance()
            cal.timeInMillis = dateMillis
            cal.resetDay()
            // The end bound is set to 23:59:59.999 of the same date, so the range reaches the last
            // millisecond of that day.
            cal.set(Calendar.HOUR_OF_DAY, 23)
            cal.set(Calendar.MINUTE, 59)
            cal.set(Calendar.SECOND, 59)
            cal.set(Calendar.MILLISECOND, 999)
            getDateFormatted(Date(dateMillis))
            getLatestPlayingItem(currentDate.time, cal.time)
        }
    }

    fun getDateFormatted(date: Date?) {
        // A null or non-English language gives the Japanese pattern and locale.
        val language = super.selectedLanguage.value
        val locale = if (language == RLLanguage.ENGLISH) Locale.ENGLISH else Locale.JAPANESE
        val sdf = SimpleDateFormat(
            when (language) {
                RLLanguage.ENGLISH -> "dd MMM. yyyy"
                else -> "yyyy年 MMM dd日"
            }, locale
        )
        // postValue allows calls from any thread; a null date posts an empty string.
        _selectedDate.postValue(date?.let { sdf.format(it) } ?: "")
    }

    fun getLatestPlayingItem(startDate:Date, endDate: Date) {
        // The query runs in viewModelScope, so it is cancelled when the ViewModel is cleared and
        // then posts nothing.
        viewModelScope.launch {
            _lastPlayItem.postValue(calendarUseCase.getLatestPlayingItemBetweenDate(start = startDate.time,end= endDate.time).map {
                it.toPresenterModel()
            })
        }
    }

}
