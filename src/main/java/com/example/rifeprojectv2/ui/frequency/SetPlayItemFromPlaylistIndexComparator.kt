/*
 * Compares two elements by the id of each after casting both to FrequencyItemPresentModel, so
 * sorting gives ascending id order and rejects other types.
 */
package com.example.rifeprojectv2.ui.frequency

import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

class SetPlayItemFromPlaylistIndexComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as FrequencyItemPresentModel).id,
            (o2 as FrequencyItemPresentModel).id
        )
    }
}
