package com.example.rifeprojectv2.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.rifeprojectv2.data.model.DeveloperProgramDataModel

/**
 * Rows are keyed by id. With REPLACE, inserting an existing id deletes the old row and writes the
 * new one, so re-saving a program overwrites it rather than duplicating it. Room returns an empty
 * list, not null, when the table is empty.
 */
@Dao
interface DeveloperProgramDAO {

    /**
     * Get all developer program from Room Database
     * @return A [List] of [DeveloperProgramDataModel] object in D/B, or an empty list if there are no Developer Program in D/B
     */
    @Query("select * from DeveloperProgramDataModel")
    suspend fun getAllDeveloperProgram(): List<DeveloperProgramDataModel>?

    /**
     * Get a developer program object by id from Room Database
     * @param id id of developer program want to get
     * @return A [DeveloperProgramDataModel] object in D/B, or null if there are no Developer Program with ID in D/B
     */
    @Query("select * from DeveloperProgramDataModel where id = :id")
    suspend fun getDeveloperProgramFromId(id: Int): DeveloperProgramDataModel?

    /**
     * Insert or update a list of developer programs in D/B
     * @param items a [List] of developer programs need to insert or update
     * @return a [List] of [Long] which represents primary keys of new items in D/B
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateDeveloperProgram(items: List<DeveloperProgramDataModel>): List<Long>

    /**
     * Delete all developer program in D/B
     */
    @Query("delete from DeveloperProgramDataModel")
    suspend fun deleteAll()
}
