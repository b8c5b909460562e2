/*
 * Holds one locally stored frequency entry, with its names in several forms and its list of
 * frequency values, and maps it to the presenter model field by field, renaming Feq to
 * frequencies.
 */
package com.example.rifeprojectv2.business.frequency.model

import com.example.rifeprojectv2.base.model.BaseDomainModel
import com.example.rifeprojectv2.ui.frequency.model.LocalFrequencyPresenterModel

data class LocalFrequencyDomainModel(
    var id: Int = 0,
    val subkey: Int = 0,
    var index: String? = "",
    val NameKanji: String? = "",
    val Name: String? = "",
    val SubName: ArrayList<String> = arrayListOf(),
    val NameJIS:  ArrayList<String>? = null,
    val NameHiragana:  ArrayList<String>? = null,
    val Feq: ArrayList<Float> = arrayListOf()
) : BaseDomainModel {
    /**
     * Because id and index are var, the presenter model gets whatever values they hold when this
     * is called.
     */
    override fun toPresenterModel(): LocalFrequencyPresenterModel {
        return LocalFrequencyPresenterModel(
            id = id,
            subkey = subkey,
            index = index,
            NameKanji = NameKanji,
            Name = Name,
            SubName = SubName,
            NameJIS = NameJIS,
            NameHiragana = NameHiragana,
            frequencies = Feq
        )
    }
}
