/*
 * Sorts frequency list items by id, smallest first, by passing both ids to compareValues, which
 * returns zero for equal ids.
 */
package com.example.rifeprojectv2.service

import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

/**
 * Orders by ascending id.
 */
class FrequencyItemIdComparator : Comparator<FrequencyItemPresentModel> {
    override fun compare(presentModel1: FrequencyItemPresentModel, presentModel2: FrequencyItemPresentModel): Int {
        return compareValues(
            presentModel1.id,
            presentModel2.id
        )
    }
}
