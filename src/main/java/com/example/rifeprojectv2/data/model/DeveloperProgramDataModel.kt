/*
 * Room entity storing one named program of twenty float frequencies per row and mapping it to the
 * domain model through the BaseDataModel contract.
 */
package com.example.rifeprojectv2.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.rifeprojectv2.base.model.BaseDataModel
import com.example.rifeprojectv2.business.developer.model.DeveloperProgramDomainModel

@Entity(tableName = "DeveloperProgramDataModel")
data class DeveloperProgramDataModel (
    @PrimaryKey
    val id: Int,
    val name: String,
    val frequency_1 : Float,
    val frequency_2 : Float,
    val frequency_3 : Float,
    val frequency_4 : Float,
    val frequency_5 : Float,
    val frequency_6 : Float,
    val frequency_7 : Float,
    val frequency_8 : Float,
    val frequency_9 : Float,
    val frequency_10 : Float,
    val frequency_11 : Float,
    val frequency_12 : Float,
    val frequency_13 : Float,
    val frequency_14 : Float,
    val frequency_15 : Float,
    val frequency_16 : Float,
    val frequency_17 : Float,
    val frequency_18 : Float,
    val frequency_19 : Float,
    val frequency_20 : Float
): BaseDataModel {
    /**
     * Passes all twenty-two values straight across by name with no conversion or checks, so a
     * frequency column added above must also be added here to reach the domain model.
     */
    override fun toDomainModel() = DeveloperProgramDomainModel(
        id = this.id,
        name = this.name,
        frequency_1 = this.frequency_1,
        frequency_2 = this.frequency_2,
        frequency_3 = this.frequency_3,
        frequency_4 = this.frequency_4,
        frequency_5 = this.frequency_5,
        frequency_6 = this.frequency_6,
        frequency_7 = this.frequency_7,
        frequency_8 = this.frequency_8,
        frequency_9 = this.frequency_9,
        frequency_10 = this.frequency_10,
        frequency_11 = this.frequency_11,
        frequency_12 = this.frequency_12,
        frequency_13 = this.frequency_13,
        frequency_14 = this.frequency_14,
        frequency_15 = this.frequency_15,
        frequency_16 = this.frequency_16,
        frequency_17 = this.frequency_17,
        frequency_18 = this.frequency_18,
        frequency_19 = this.frequency_19,
        frequency_20 = this.frequency_20,
    )
}
