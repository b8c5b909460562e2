/*
 * Declares the Room database with four entity tables at schema version 1; Room generates the
 * concrete class and the two DAO accessors.
 */
package com.example.rifeprojectv2.data

import androidx.room.Database
import androidx.room.RoomDatabase
import com.example.rifeprojectv2.data.dao.DeveloperProgramDAO
import com.example.rifeprojectv2.data.dao.FrequencySetDAO
import com.example.rifeprojectv2.data.model.DeveloperProgramDataModel
import com.example.rifeprojectv2.data.model.FrequencyItemDataModel
import com.example.rifeprojectv2.data.model.LastPlayDataModel
import com.example.rifeprojectv2.data.model.LastSelectedFrequencyDataModel

/**
 * Any column change in a listed entity needs a higher version; exportSchema = false writes no
 * schema file.
 */
@Database(entities = [
    LastPlayDataModel::class,
    DeveloperProgramDataModel::class,
    FrequencyItemDataModel::class,
    LastSelectedFrequencyDataModel::class
], version = 1, exportSchema = false)
abstract class RLDatabase : RoomDatabase() {
    abstract fun frequencyDAO(): FrequencySetDAO
    abstract fun developerProgramDAO(): DeveloperProgramDAO
}
