/*
 * Holds one sweep entry: a name with lists of time and frequency values, where only times can be
 * reassigned.
 */
package com.example.rifeprojectv2.ui.frequency.model

import com.example.rifeprojectv2.base.model.BasePresenterModel

data class LocalSuperSweepPresenterModel(
    val id: Int = 0,
    val name: String? = "",
    var times: List<Float> = emptyList(),
    val frequency: List<Float> = emptyList(),
) : BasePresenterModel
