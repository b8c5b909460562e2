/*
 * Identifies a selection by id and ReferenceType, with the same defaults as a search hit: -1 and
 * LOCAL.
 */
package com.example.rifeprojectv2.ui.frequency.model

import com.example.rifeprojectv2.constant.ReferenceType

data class SelectedDataPresenterModel(
    val id: Int = -1,
    val type: ReferenceType = ReferenceType.LOCAL
)
