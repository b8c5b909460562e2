/*
 * Holds one local frequency entry, with its id, several name forms and a list of frequency values,
 * for use wherever a BasePresenterModel is expected.
 */
package com.example.rifeprojectv2.ui.frequency.model

import com.example.rifeprojectv2.base.model.BasePresenterModel

import java.util.ArrayList

/**
 * Because isSelected is in the primary constructor, changing it also changes equals and hashCode.
 */
data class LocalFrequencyPresenterModel(
    val id: Int = 0,
    val subkey: Int = 0,
    val index: String? = "",
    val NameKanji: String? = "",
    val Name: String? = "",
    val SubName: ArrayList<String> = arrayListOf(),
    val NameJIS: ArrayList<String>? = null,
    val NameHiragana: ArrayList<String>? = null,
    val frequencies: ArrayList<Float> = arrayListOf(),
    var isSelected: Boolean = false // Tentukan apakah data ini sedang dipilih
) : BasePresenterModel
