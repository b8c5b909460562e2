/*
 * Sorts local frequency domain models by ascending id; the sign of the compareValues result gives
 * the order, and equal ids compare as zero, so a stable sort keeps their input order.
 */
package com.example.rifeprojectv2.service

import com.example.rifeprojectv2.business.frequency.model.LocalFrequencyDomainModel

/**
 * Orders by ascending id.
 */
class LocalFrequencyIdComparator : Comparator<LocalFrequencyDomainModel> {
    override fun compare(localDomainModel1: LocalFrequencyDomainModel, localDomainModel2: LocalFrequencyDomainModel): Int {
        return compareValues(
            localDomainModel1.id,
            localDomainModel2.id
        )
    }
}
