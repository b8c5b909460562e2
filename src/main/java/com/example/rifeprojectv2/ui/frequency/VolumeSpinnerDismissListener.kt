/*
 * Runs when the volume spinner is dismissed; it ignores the passed spinner and resets the row's
 * volume selector background.
 */
package com.example.rifeprojectv2.ui.frequency

import androidx.appcompat.widget.AppCompatSpinner
import com.example.rifeprojectv2.ui.frequency.FrequencyItemAdapter.FrequencyItemViewHolder

internal class VolumeSpinnerDismissListener(
    private val holder: FrequencyItemViewHolder
) : (AppCompatSpinner) -> Unit {
    override fun invoke(view: AppCompatSpinner) {
        holder.setVolumeSelectorBackgroundFromState(false)
    }
}
