/*
 * Opens a row's volume dropdown and notifies the adapter callback, behind several guards. With a
 * null item, from the secondary constructor, only the play-position check applies. With an item,
 * the click is skipped for super-sweep rows where isPlaying is false, for rows whose
 * volume_spinner reports it cannot be clicked, and for rows with an empty super_sweep_title.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.View
import android.widget.TextView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.BaseSpinner
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.frequency.FrequencyItemAdapter.FrequencyItemViewHolder
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

internal class VolumeClickListener(
    private val holder: FrequencyItemViewHolder,
    private val item: FrequencyItemPresentModel?,
    private val currentPlayPosition: Int
) : View.OnClickListener {

    /**
     * Without an item (paused rows) only the play position is checked.
     */
    constructor(holder: FrequencyItemViewHolder, currentPlayPosition: Int) : this(holder, null, currentPlayPosition)

    override fun onClick(view: View) {
        if (item == null || !(item.dataReferenceType == ReferenceType.SUPER_SWEEP && item.isPlaying == false)) {
            if (item != null && !holder.view.findViewById<BaseSpinner>(R.id.volume_spinner).ableToClick()) return
            // Rows above the play position ignore the click. With currentPlayPosition 3, row 2
            // does nothing and row 3 opens.
            if (holder.adapterPosition >= currentPlayPosition) {
                if (item != null && holder.view.findViewById<TextView>(R.id.super_sweep_title).text.isEmpty()) return
                holder.showVolDropdown(view)
                // Two callbacks fire in order: onVolumeClick with the position, then onVolClick
                // with no arguments.
                holder.adapter.itemActionCallback?.onVolumeClick(holder.adapterPosition)
                holder.adapter.itemActionCallback?.onVolClick()
                holder.setVolumeSelectorBackgroundFromState(true)
            }
        }
    }
}
