package com.example.rifeprojectv2.ui.frequency

import android.view.View
import android.widget.TextView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.frequency.FrequencyItemAdapter.FrequencyItemViewHolder
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

internal class CwRfClickListener(
    private val holder: FrequencyItemViewHolder,
    private val item: FrequencyItemPresentModel?,
    private val currentPlayPosition: Int,
) : View.OnClickListener {

    /**
     * Without an item (paused rows) only the play position is checked.
     */
    constructor(holder: FrequencyItemViewHolder, currentPlayPosition: Int) : this(holder, null, currentPlayPosition)

    override fun onClick(view: View) {
        // The CW/RF dropdown opens only for rows that are not super-sweep and are playing or
        // preparing. The adapter's BLE pause flag must be set, and the row must sit at or after
        // the current play position.
        // Rows before the current play position ignore the click.
        if (
            (item == null
                    || item.dataReferenceType != ReferenceType.SUPER_SWEEP
                    && (item.playingState == PlayState.PLAY
                    || item.playingState == PlayState.PREPARE)
                    && holder.adapter.isBLEPause)
            && holder.adapterPosition >= currentPlayPosition
        ) {
            // Rows with an empty title stay closed even when every other condition holds.
            if (item != null && holder.view.findViewById<TextView>(R.id.super_sweep_title).text.isEmpty()) return
            holder.showCWRFDropdown(view)
            holder.adapter.itemActionCallback?.onCWRFClick(holder.adapterPosition)
            // Highlights the selector after the dropdown opens. The dismiss handler or
            // onNothingSelected clears it.
            holder.setCWRFSelectorBackgroundFromState(true)
        }
    }
}
