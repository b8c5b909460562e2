package com.example.rifeprojectv2.service

import com.example.rifeprojectv2.business.frequency.model.LocalFrequencyDomainModel

/**
 * Casts both arguments, so a T that is not a LocalFrequencyDomainModel throws ClassCastException.
 * Orders by ascending id.
 */
class LocalFrequencyIdComparator<T> : Comparator<T> {
    override fun compare(localDomainModel1: T, localDomainModel2: T): Int {
        return compareValues(
            (localDomainModel1 as LocalFrequencyDomainModel).id,
            (localDomainModel2 as LocalFrequencyDomainModel).id
        )
    }
}
