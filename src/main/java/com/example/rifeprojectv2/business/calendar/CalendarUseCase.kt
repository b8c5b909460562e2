package com.example.rifeprojectv2.business.calendar

import com.example.rifeprojectv2.business.frequency.model.LastPlayDomainModel
import com.example.rifeprojectv2.data.dao.FrequencySetDAO

class CalendarUseCase(
    private val frequencySetDAO: FrequencySetDAO
) {

    suspend fun getLatestPlayingItemBetweenDate(
        start: Long,
        end: Long
    ): List<LastPlayDomainModel> {
        // Both bounds go unchanged to the DAO query.
        return frequencySetDAO.getLatestPlayingItemBetweenSelectDate(start, end).map { it.toDomainModel() }
    }
}
