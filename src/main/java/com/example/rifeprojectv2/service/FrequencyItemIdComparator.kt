package com.example.rifeprojectv2.service

import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

/**
 * Casts both arguments, so a T that is not a FrequencyItemPresentModel throws ClassCastException.
 * Orders by ascending id.
 */
class FrequencyItemIdComparator<T> : Comparator<T> {
    override fun compare(presentModel1: T, presentModel2: T): Int {
        return compareValues(
            (presentModel1 as FrequencyItemPresentModel).id,
            (presentModel2 as FrequencyItemPresentModel).id
        )
    }
}
