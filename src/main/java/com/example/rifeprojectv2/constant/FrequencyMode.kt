/*
 * Frequency modes, each pairing a text value with a string resource id.
 */
package com.example.rifeprojectv2.constant

import com.example.rifeprojectv2.R

enum class FrequencyMode(val value: String, val resource: Int) {
    RUN("RUN", R.string.frequency_mode_run),
    PULSE("PULSE", R.string.frequency_mode_pulse),
    SWEEP("SWEEP", R.string.frequency_mode_sweep),
    /**
     * Its value holds a space, so it differs from the constant's name.
     */
    PULSE_SWEEP("PULSE SWEEP", R.string.frequency_mode_pulse_sweep)
}
