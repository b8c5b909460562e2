/*
 * On click, opens the volume dropdown, notifies the adapter's callback and highlights the
 * selector, but only if this row's adapter position equals currentPlayPosition.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.View

class SuperSweepVolumeClickListener(
    private val holder: FrequencyItemAdapter.FrequencyItemViewHolder,
    private val currentPlayPosition: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (holder.adapterPosition == currentPlayPosition) {
            holder.showVolDropdown(view)
            holder.adapter.itemActionCallback?.onVolClick()
            holder.setVolumeSelectorBackgroundFromState(true)
        }
    }
}
