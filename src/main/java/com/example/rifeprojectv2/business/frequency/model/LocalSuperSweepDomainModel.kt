/*
 * Holds a local super sweep as an id, a name, a list of times and a list of frequencies, and
 * passes all four unchanged to the presenter model.
 */
package com.example.rifeprojectv2.business.frequency.model

import com.example.rifeprojectv2.base.model.BaseDomainModel
import com.example.rifeprojectv2.ui.frequency.model.LocalSuperSweepPresenterModel

data class LocalSuperSweepDomainModel(
    val id: Int = 0,
    var name: String? = "",
    val times: List<Float> = listOf(),
    val frequency: List<Float> = listOf()
) : BaseDomainModel {
    override fun toPresenterModel(): LocalSuperSweepPresenterModel {
        return LocalSuperSweepPresenterModel(
            id = id,
            name = name,
            times = times,
            frequency = frequency
        )
    }
}
