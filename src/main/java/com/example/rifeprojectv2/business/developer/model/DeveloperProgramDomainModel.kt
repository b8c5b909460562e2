/*
 * Holds one program as an immutable business-layer value: an id, a name and twenty Float frequency
 * slots. It converts into the data-layer model and the presenter model through the two methods
 * required by BaseDomainModel. Both conversions copy every field one to one in slot order, with no
 * checks.
 */
package com.example.rifeprojectv2.business.developer.model

import com.example.rifeprojectv2.base.model.BaseDomainModel
import com.example.rifeprojectv2.data.model.DeveloperProgramDataModel
import com.example.rifeprojectv2.ui.developer.model.DeveloperProgramPresenterModel

/**
 * The id defaults to -1, the name to an empty string and every slot to -1.0f. Both conversions
 * pass these defaults through unchanged, so a model built with only an id and a name yields twenty
 * -1.0f frequencies downstream.
 */
data class DeveloperProgramDomainModel (
    val id: Int = -1,
        val name: String = "",
        val frequency_1: Float = -1.0f,
        val frequency_2: Float = -1.0f,
        val frequency_3: Float = -1.0f,
        val frequency_4: Float = -1.0f,
        val frequency_5: Float = -1.0f,
        val frequency_6: Float = -1.0f,
        val frequency_7: Float = -1.0f,
        val frequency_8: Float = -1.0f,
        val frequency_9: Float = -1.0f,
        val frequency_10: Float = -1.0f,
        val frequency_11: Float = -1.0f,
        val frequency_12: Float = -1.0f,
        val frequency_13: Float = -1.0f,
        val frequency_14: Float = -1.0f,
        val frequency_15: Float = -1.0f,
        val frequency_16: Float = -1.0f,
        val frequency_17: Float = -1.0f,
        val frequency_18: Float = -1.0f,
        val frequency_19: Float = -1.0f,
        val frequency_20: Float =  -1.0f
) : BaseDomainModel {
    /**
     * Each field lands in the same-named data field. Any Float value, including negatives or NaN,
     * reaches the data model exactly as given. Adding a slot means editing the constructor and
     * both conversion methods.
     */
    override fun toDataModel() =
        DeveloperProgramDataModel(
            id = id,
            name = name,
            frequency_1 =  frequency_1,
            frequency_2 =  frequency_2,
            frequency_3 =  frequency_3,
            frequency_4 =  frequency_4,
            frequency_5 =  frequency_5,
            frequency_6 =  frequency_6,
            frequency_7 =  frequency_7,
            frequency_8 =  frequency_8,
            frequency_9 =  frequency_9,
            frequency_10 = frequency_10,
            frequency_11 = frequency_11,
            frequency_12 = frequency_12,
            frequency_13 = frequency_13,
            frequency_14 = frequency_14,
            frequency_15 = frequency_15,
            frequency_16 = frequency_16,
            frequency_17 = frequency_17,
            frequency_18 = frequency_18,
            frequency_19 = frequency_19,
            frequency_20 = frequency_20
        )

    /**
     * Slot N becomes frequencyAtPosition_N. Every argument is a Float, so swapping two right-hand
     * sides would reorder positions without any compile error.
     */
    override fun toPresenterModel() =
        DeveloperProgramPresenterModel(
            id = id,
            name = name,
            frequencyAtPosition_1 =  frequency_1,
            frequencyAtPosition_2 =  frequency_2,
            frequencyAtPosition_3 =  frequency_3,
            frequencyAtPosition_4 =  frequency_4,
            frequencyAtPosition_5 =  frequency_5,
            frequencyAtPosition_6 =  frequency_6,
            frequencyAtPosition_7 =  frequency_7,
            frequencyAtPosition_8 =  frequency_8,
            frequencyAtPosition_9 =  frequency_9,
            frequencyAtPosition_10 = frequency_10,
            frequencyAtPosition_11 = frequency_11,
            frequencyAtPosition_12 = frequency_12,
            frequencyAtPosition_13 = frequency_13,
            frequencyAtPosition_14 = frequency_14,
            frequencyAtPosition_15 = frequency_15,
            frequencyAtPosition_16 = frequency_16,
            frequencyAtPosition_17 = frequency_17,
            frequencyAtPosition_18 = frequency_18,
            frequencyAtPosition_19 = frequency_19,
            frequencyAtPosition_20 = frequency_20
        )
}
