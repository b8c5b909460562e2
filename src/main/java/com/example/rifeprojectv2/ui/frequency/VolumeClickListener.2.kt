package com.example.rifeprojectv2.ui.frequency

import android.view.View

class VolumeClickListener(
    private val holder: FrequencyItemAdapter.FrequencyItemViewHolder,
    private val currentPlayPosition: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Rows before the current play position never open the volume dropdown.
        if (holder.adapterPosition >= currentPlayPosition) {
            holder.showVolDropdown(view)
            holder.adapter.itemActionCallback?.onVolumeClick(holder.adapterPosition)
            // Fires both the positioned and the position-less volume callbacks, in that order.
            holder.adapter.itemActionCallback?.onVolClick()
            holder.setVolumeSelectorBackgroundFromState(true)
        }
    }
}
