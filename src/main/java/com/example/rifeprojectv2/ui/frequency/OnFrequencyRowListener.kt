/*
 * Receives each edit made in a frequency list row, together with the row position and that row's
 * present model, plus notices with no arguments when a selector dialog closes. The dismiss
 * listeners in this package call onFrequencyCWRFDismiss and onFrequencyVolDismiss through the
 * adapter's nullable listener, so an implementation only hears them once it has been set.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.View
import android.widget.TextView

import com.example.rifeprojectv2.constant.Amplitude
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.FrequencySet
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

interface OnFrequencyRowListener {
    fun onFrequencyHertzChanged(position: Int, hertz: FrequencySet, data: FrequencyItemPresentModel)
    fun onFrequencyModeChanged(position: Int, mode: FrequencyMode, data: FrequencyItemPresentModel)
    fun onFrequencyModeDismiss()
    fun onFrequencyCWRFModeChanged(position: Int, mode: CWRFMode, data: FrequencyItemPresentModel)
    /**
     * Hands the implementer the title's background view and text view as well as the row position.
     */
    fun onFrequencyTitleClicked(titleBackground: View, view: TextView, position: Int, data: FrequencyItemPresentModel)
    fun onFrequencyCWRFDismiss()
    fun onFrequencyTimeChanged(position: Int, time: String, data: FrequencyItemPresentModel)
    fun onFrequencyAmplitudeChanged(position: Int, amplitude: Amplitude, data: FrequencyItemPresentModel)
    fun onFrequencyVolumeChanged(position: Int, volume: Int, data: FrequencyItemPresentModel)
    fun onFrequencyVolDismiss()
    fun onFrequencyChecked(position: Int, isChecked: Boolean, data: FrequencyItemPresentModel)
}
