/*
 * When the volume dialog fragment is dismissed, resets the row's volume selector background to
 * unselected and tells the adapter's row listener, if one is set.
 */
package com.example.rifeprojectv2.ui.frequency

import androidx.fragment.app.DialogFragment

class VolumeDismissListener(private val holder: FrequencyItemAdapter.FrequencyItemViewHolder, private val coordinate: IntArray) : Function1<DialogFragment, Unit> {
    override fun invoke(it: DialogFragment) {
        holder.setVolumeSelectorBackgroundFromState(false)
        holder.adapter.onFrequencyRowListener?.onFrequencyVolDismiss()
    }
}
