/*
 * Holds a named program of up to twenty frequency slots, where -1 marks a slot as unset, and maps
 * it to the domain model. shouldSave checks that program against the text fields of a
 * DeveloperProgramColumn before it can be saved. shouldDone tells whether any set frequency
 * remains from a given slot onward. The tag lets callers match an instance to a view by string.
 */
package com.example.rifeprojectv2.ui.developer.model

import android.widget.EditText
import com.example.rifeprojectv2.base.model.BasePresenterModel
import com.example.rifeprojectv2.business.developer.model.DeveloperProgramDomainModel
import com.example.rifeprojectv2.ui.custom.DeveloperProgramColumn

/**
 * Every slot and the id default to -1, so a bare instance has no name and no set frequency;
 * equality and copy cover only these constructor values.
 */
data class DeveloperProgramPresenterModel(
    val id: Int = -1,
    val name: String = "",
    val frequencyAtPosition_1: Float = -1F,
    val frequencyAtPosition_2: Float = -1F,
    val frequencyAtPosition_3: Float = -1F,
    val frequencyAtPosition_4: Float = -1F,
    val frequencyAtPosition_5: Float = -1F,
    val frequencyAtPosition_6: Float = -1F,
    val frequencyAtPosition_7: Float = -1F,
    val frequencyAtPosition_8: Float = -1F,
    val frequencyAtPosition_9: Float = -1F,
    val frequencyAtPosition_10: Float = -1F,
    val frequencyAtPosition_11: Float = -1F,
    val frequencyAtPosition_12: Float = -1F,
    val frequencyAtPosition_13: Float = -1F,
    val frequencyAtPosition_14: Float = -1F,
    val frequencyAtPosition_15: Float = -1F,
    val frequencyAtPosition_16: Float = -1F,
    val frequencyAtPosition_17: Float = -1F,
    val frequencyAtPosition_18: Float = -1F,
    val frequencyAtPosition_19: Float = -1F,
    val frequencyAtPosition_20: Float = -1F
) : BasePresenterModel {

    /**
     * Declared in the class body, so it is left out of equals, hashCode, toString and copy; a
     * copied instance starts with a null tag.
     */
    var tag: String? = null

    /**
     * Returns true only when both the argument and the stored tag are non-null and equal; two
     * nulls give false.
     */
    fun isThisTag(t: String?): Boolean = t?.let { nonNullValue ->
        tag?.let { nonNullTag ->
            nonNullValue == nonNullTag
        } ?: false
    } ?: false

    /**
     * Arguments are passed by position as id, name, then slots 1 to 20, so the domain constructor
     * must take them in that same order.
     */
    override fun toDomainModel(): DeveloperProgramDomainModel =
        DeveloperProgramDomainModel(
            id,
            name,
            frequencyAtPosition_1,
            frequencyAtPosition_2,
            frequencyAtPosition_3,
            frequencyAtPosition_4,
            frequencyAtPosition_5,
            frequencyAtPosition_6,
            frequencyAtPosition_7,
            frequencyAtPosition_8,
            frequencyAtPosition_9,
            frequencyAtPosition_10,
            frequencyAtPosition_11,
            frequencyAtPosition_12,
            frequencyAtPosition_13,
            frequencyAtPosition_14,
            frequencyAtPosition_15,
            frequencyAtPosition_16,
            frequencyAtPosition_17,
            frequencyAtPosition_18,
            frequencyAtPosition_19,
            frequencyAtPosition_20
        )

    /**
     * Walks slots 20 down to 2 and stops with false at the first set slot whose checked field is
     * blank; only when all pass does it check the name and the first slot.
     */
    fun shouldSave(view: DeveloperProgramColumn): Boolean {
        if (frequencyAtPosition_20 > -1)
            // A set slot k checks the field tagged freq_(k-1), here slot 20 against freq_19. A
            // missing view gives a null text, which isNullOrEmpty treats as empty, so the result
            // is also false.
            if (view.findViewWithTag<EditText>("freq_19")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_19 > -1)
            if (view.findViewWithTag<EditText>("freq_18")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_18 > -1)
            if (view.findViewWithTag<EditText>("freq_17")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_17 > -1)
            if (view.findViewWithTag<EditText>("freq_16")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_16 > -1)
            if (view.findViewWithTag<EditText>("freq_15")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_15 > -1)
            if (view.findViewWithTag<EditText>("freq_14")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_14 > -1)
            if (view.findViewWithTag<EditText>("freq_13")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_13 > -1)
            if (view.findViewWithTag<EditText>("freq_12")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_12 > -1)
            if (view.findViewWithTag<EditText>("freq_11")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_11 > -1)
            if (view.findViewWithTag<EditText>("freq_10")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_10 > -1)
            if (view.findViewWithTag<EditText>("freq_9")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_9 > -1)
            if (view.findViewWithTag<EditText>("freq_8")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_8 > -1)
            if (view.findViewWithTag<EditText>("freq_7")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_7 > -1)
            if (view.findViewWithTag<EditText>("freq_6")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_6 > -1)
            if (view.findViewWithTag<EditText>("freq_5")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_5 > -1)
            if (view.findViewWithTag<EditText>("freq_4")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_4 > -1)
            if (view.findViewWithTag<EditText>("freq_3")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_3 > -1)
            if (view.findViewWithTag<EditText>("freq_2")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        if (frequencyAtPosition_2 > -1)
            if (view.findViewWithTag<EditText>("freq_1")?.text?.toString()
                    .isNullOrEmpty()
            ) return false

        // Needs a non-empty name and a first slot above -1. For example, name "A" with slot 1 at
        // 3.5 and every other slot unset passes every earlier check and returns true.
        return name.isNotEmpty() && !(frequencyAtPosition_1 <= -1F)
    }

    // Unset (-1) frequencies from the given position on count as zero; done when nothing is left.
    fun shouldDone(position: Int): Boolean {
        // A fresh local list, so zeroing entries below never alters this instance's fields.
        val valueList: MutableList<Float> = mutableListOf(
            frequencyAtPosition_1,
            frequencyAtPosition_2,
            frequencyAtPosition_3,
            frequencyAtPosition_4,
            frequencyAtPosition_5,
            frequencyAtPosition_6,
            frequencyAtPosition_7,
            frequencyAtPosition_8,
            frequencyAtPosition_9,
            frequencyAtPosition_10,
            frequencyAtPosition_11,
            frequencyAtPosition_12,
            frequencyAtPosition_13,
            frequencyAtPosition_14,
            frequencyAtPosition_15,
            frequencyAtPosition_16,
            frequencyAtPosition_17,
            frequencyAtPosition_18,
            frequencyAtPosition_19,
            frequencyAtPosition_20
        )
        // Position is 1-based. Values 1 to 20 keep the tail from that slot, 21 yields an empty
        // list whose sum is 0, and 0 or anything above 21 throws IndexOutOfBoundsException.
        val freqList: MutableList<Float> = valueList.subList(position - 1, valueList.size)

        freqList.forEachIndexed { index, value ->
            if (value == -1F)
                // Writes go through the subList view into valueList. Setting items during
                // forEachIndexed is allowed because it does not change the list's size.
                freqList[index] = 0F
        }

        // Only exact -1 values were zeroed, so other negatives lower the sum. Tail [2, -1, -1]
        // becomes [2, 0, 0] and gives false, while [-1, -1] becomes [0, 0] and gives true.
        return freqList.sum() <= 0F
    }
}
