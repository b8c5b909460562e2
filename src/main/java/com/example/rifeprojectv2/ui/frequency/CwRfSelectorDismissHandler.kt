/*
 * Resets the row's CW/RF selector background to its inactive state when the spinner dropdown is
 * dismissed.
 */
package com.example.rifeprojectv2.ui.frequency

import androidx.appcompat.widget.AppCompatSpinner

class CwRfSelectorDismissHandler (
    private val holder: FrequencyItemAdapter.FrequencyItemViewHolder) :
    ((AppCompatSpinner) -> Unit) {

    override fun invoke(spinner: AppCompatSpinner) {
        holder.setCWRFSelectorBackgroundFromState(false)
    }
}
