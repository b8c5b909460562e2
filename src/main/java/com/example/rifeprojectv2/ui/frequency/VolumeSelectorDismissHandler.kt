/*
 * Resets the row's volume selector background to inactive when its volume dropdown is dismissed.
 */
package com.example.rifeprojectv2.ui.frequency

import androidx.appcompat.widget.AppCompatSpinner

class VolumeSelectorDismissHandler(
    private val holder: FrequencyItemAdapter.FrequencyItemViewHolder
) : ((AppCompatSpinner) -> Unit) {
    override fun invoke(spinner: AppCompatSpinner) {
        holder.setVolumeSelectorBackgroundFromState(false)
    }
}
