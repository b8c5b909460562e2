package com.example.rifeprojectv2.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.rifeprojectv2.data.model.FrequencyItemDataModel
import com.example.rifeprojectv2.data.model.LastPlayDataModel
import com.example.rifeprojectv2.data.model.LastSelectedFrequencyDataModel

/**
 * The two selected-set queries are not suspend functions, so they block the caller and must run
 * off the main thread. Their filters compare stored text against 'F_SWEEP', 'SUPER_SWEEP' and
 * 'F_SELECTED'. Renaming those stored values makes the queries return empty lists instead of
 * failing. Every insert here uses REPLACE, so a row with an existing primary key is deleted and
 * rewritten. The returned row ids follow the input order. A status or stop-time update that
 * matches no playingItemId changes nothing and raises no error.
 */
@Dao
interface FrequencySetDAO {

    /**
     * Get all frequency items with status fSweep in the selected list from Room Database
     * @return A [List] of [FrequencyItemDataModel] object in D/B having status fSweep
     */
    @Query("select * from fSetDataModel where frequencySelectStatus = 'F_SWEEP' and frequencyPlayStatus = 'F_SELECTED'")
    fun getSelectedFrequencySet(): List<FrequencyItemDataModel>?

    /**
     * Get all frequency items with status superSweep in the selected list from Room Database
     * @return A [List] of [FrequencyItemDataModel] object in D/B having status superSweep
     */
    @Query("select * from fSetDataModel where frequencySelectStatus = 'SUPER_SWEEP' and frequencyPlayStatus = 'F_SELECTED'")
    fun getSelectedSuperSweepSet(): List<FrequencyItemDataModel>?

    /**
     * Insert or update a list of frequency items to D/B
     * @param items a [List] of frequency items need to insert or update
     * @return a [List] of [Long] which represents primary keys of new items in D/B
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateSelectedFrequency(items: List<FrequencyItemDataModel>): List<Long>

    /**
     * Get all latest playing items in D/B order by play date
     * @return a [List] of [LastPlayDataModel] object order by play date
     */
    @Query("select * from LatestPlayingItemDataModel order by playDate")
    suspend fun getAllLatestPlayingItem(): List<LastPlayDataModel>

    /**
     * Get the latest selected frequency item in D/B order by select date
     * @return a [List] holding the latest [LastSelectedFrequencyDataModel] object order by select date
     */
    @Query("select * from LastSelectedFrequencyItemDataModel order by selectDate desc limit 1")
    suspend fun getLatestSelectFrequencyItem(): List<LastSelectedFrequencyDataModel>

    /**
     * Get all latest playing items between two select dates in D/B sort by play date asc
     * @return a [List] of [LastPlayDataModel] object order by play date asc
     */
    @Query("SELECT * FROM latest_play_frequency WHERE frequency_start_play_time BETWEEN :start AND :end")
    /**
     * The range applies to the play start time (epoch ms) and includes both ends. Rows come in
     * table order, which is the order the plays were recorded. If start is greater than end, the
     * result is empty.
     */
    suspend fun getLatestPlayingItemBetweenSelectDate(start: Long,
                                                      end: Long): List<LastPlayDataModel>

    /**
     * Get all last selected frequency items in D/B order by select date asc
     * @return a [List] of [LastSelectedFrequencyDataModel] object order by select date
     */
    @Query("select * from LastSelectedFrequencyItemDataModel order by selectDate asc")
    suspend fun getAllLatestSelectFrequencyItem(): List<LastSelectedFrequencyDataModel>

    /**
     * Insert or update a list of latest frequency items to D/B
     * @param data a [List] of [LastPlayDataModel] items need to insert or update
     * @return a [List] of [Long] which represents primary keys of new items in D/B
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdatePlayingFrequency(data: List<LastPlayDataModel>): List<Long>

    /**
     * Insert or update a list of LastSelectedFrequency items
     * @param data a [List] of [LastSelectedFrequencyDataModel] items need to insert
     * @return A [List] of [Long] represent primary key of inserted items
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateLastSelectedFrequency(data: List<LastSelectedFrequencyDataModel>): List<Long>

    /**
     * Insert a latest playing item in D/B
     * @param items a [LastPlayDataModel] items need to insert
     * @return a [Long] represents primary key of the latest playing items in D/B
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLatestPlayItem(items: LastPlayDataModel): Long

    /**
     * Insert latest selected item in D/B
     * @param items a [LastSelectedFrequencyDataModel] items need to insert
     * @return a [Long] represents primary key of the latest frequency items selects in D/B
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLatestSelectedFrequency(items: LastSelectedFrequencyDataModel): Long

    /**
     * Update a latest playing items behavior status when its status is changed.
     * For example: from PLAYING to PAUSE or from PAUSE to PLAYING
     * @param id id of the the latest playing items need to update
     * @param status new play item behavior status
     */
    @Query("update LatestPlayingItemDataModel set playingItemBehaviorStatus = :status where playingItemId = :id")
    suspend fun updateLatestPlayItemPlayingStatusById(id: Long, status: String)

    /**
     * Update stop time of latest playing items when it is stopped
     * @param id id of the the latest playing items need to update
     * @param stopTime stop time need to update
     */
    @Query("update LatestPlayingItemDataModel set stopTime = :stopTime where playingItemId = :id")
    suspend fun updateLatestStopItemPlayingStatusById(id: Long, stopTime: Long)

    /**
     * Delete all existing latest playing items in D/B
     */
    @Query("delete from LatestPlayingItemDataModel")
    suspend fun deleteAllPlayingItem()

    /**
     * Delete all existing latest selected items in D/B
     */
    @Query("delete from LastSelectedFrequencyItemDataModel")
    suspend fun deleteAllLatestSelectedFrequency()

    /**
     * Delete all object in frequency set table in D/B
     */
    @Query("delete from fSetDataModel")
    suspend fun deleteAllSelectedFrequencySet()
}
