/*
 * Describes one search hit by id, an English title, Japanese title variants and the reference
 * type.
 */
package com.example.rifeprojectv2.ui.frequency.model

import com.example.rifeprojectv2.base.model.BasePresenterModel
import com.example.rifeprojectv2.constant.ReferenceType

/**
 * Built with no arguments, it has id -1, empty titles and type LOCAL.
 */
data class SearchResultPresenterItem(
    val id: Int = -1,
    val titleEN: String = "",
    val titleJP: String = "",
    val titleJP_HIRA: String = "",
    val titleJP_JIS: String = "",
    val dataReferenceType: ReferenceType = ReferenceType.LOCAL
) : BasePresenterModel
