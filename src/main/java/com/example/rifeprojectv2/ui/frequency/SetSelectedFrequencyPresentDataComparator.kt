/*
 * Sorts elements by ascending FrequencyItemPresentModel id; both arguments are cast first, so a
 * list holding any other type throws ClassCastException when compared.
 */
package com.example.rifeprojectv2.ui.frequency

import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

class SetSelectedFrequencyPresentDataComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as FrequencyItemPresentModel).id,
            (o2 as FrequencyItemPresentModel).id
        )
    }
}
