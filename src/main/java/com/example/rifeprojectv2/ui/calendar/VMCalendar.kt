/*
 * Gives the calendar screen a month title and the plays within a date range, both as LiveData.
 * getMonthFormatted takes its locale and pattern from selectedLanguage. getLatestPlayingItem loads
 * plays through the use case on viewModelScope, and transformLastPlayItemToEventItem turns them
 * into calendar events.
 */
package com.example.rifeprojectv2.ui.calendar

import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.business.calendar.CalendarUseCase
import com.example.rifeprojectv2.ui.frequency.model.LastPlayPresenterModel
import com.github.sundeepk.compactcalendarview.domain.Event
import com.valtarex.demo_8.view.constant.RLLanguage
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VMCalendar(private val calendarUseCase: CalendarUseCase) : BaseViewModel() {
    private val _monthTitleChange = MutableLiveData<String>()
    val monthTitleChange: LiveData<String> = _monthTitleChange

    private val _lastPlayItem = MutableLiveData<List<LastPlayPresenterModel>>()
    val lastPlayItem : LiveData<List<LastPlayPresenterModel>> = _lastPlayItem

    fun getMonthFormatted(date: Date?) {
        // Any value other than ENGLISH, including null before the language loads, gets the
        // Japanese locale and the year-first pattern.
        val currentLangSet = if (selectedLanguage.value == RLLanguage.ENGLISH)
            Locale.ENGLISH else Locale.JAPANESE
        val titleFormat = if (selectedLanguage.value == RLLanguage.ENGLISH)
            "MMM yyyy" else "yyyy年 MMM"
        val dateFormat = SimpleDateFormat(titleFormat, currentLangSet)
        // A null date posts an empty title.
        val monthTitle = if (date != null) {
            dateFormat.format(date)
        } else {
            ""
        }
        _monthTitleChange.postValue(monthTitle)
    }

    fun getLatestPlayingItem(startDate: Date, endDate: Date){
        viewModelScope.launch {
            try {
                val items =
                    calendarUseCase.getLatestPlayingItemBetweenDate(startDate.time, endDate.time)
                _lastPlayItem.postValue(items.map {
                    it.toPresenterModel()
                })
            }
            catch (e :Exception){
                // Any failure posts an empty list, so observers clear their day markers instead of
                // keeping the previous range's.
                _lastPlayItem.postValue(arrayListOf())
            }
        }
    }

    fun transformLastPlayItemToEventItem(items: List<LastPlayPresenterModel>): List<Event> {
        return items.map {
            // Each play becomes one red event at its start time, labelled with its frequency name.
            Event(Color.RED,it.startTime,it.frequencyName)
        }
    }

}
