/*
 * Resets the volume selector background to inactive when a super-sweep row's volume dropdown is
 * dismissed.
 */
package com.example.rifeprojectv2.ui.frequency

import androidx.appcompat.widget.AppCompatSpinner

class SuperSweepVolumeDismissHandler(
    private val holder: FrequencyItemAdapter.FrequencyItemViewHolder
) : ((AppCompatSpinner) -> Unit) {
    override fun invoke(spinner: AppCompatSpinner) {
        holder.setVolumeSelectorBackgroundFromState(false)
    }
}
