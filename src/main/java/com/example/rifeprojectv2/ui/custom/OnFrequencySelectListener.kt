/*
 * Callback contract for a frequency picker, reporting a chosen FrequencyMode or FrequencySet
 * separately.
 */
package com.example.rifeprojectv2.ui.custom

import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.FrequencySet

interface OnFrequencySelectListener {
    fun onFrequencyModeSelected(mode: FrequencyMode)
    fun onFrequencyValueSelected(value: FrequencySet)
}
