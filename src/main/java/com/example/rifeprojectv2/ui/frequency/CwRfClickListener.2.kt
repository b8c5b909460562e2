package com.example.rifeprojectv2.ui.frequency

import android.view.View

class CwRfClickListener(
    private val holder: FrequencyItemAdapter.FrequencyItemViewHolder,
    private val currentPlayPosition: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Only rows at or after the current play position react. Rows before it ignore the click.
        if (holder.adapterPosition >= currentPlayPosition) {
            holder.showCWRFDropdown(view)
            holder.adapter.itemActionCallback?.onCWRFClick(holder.adapterPosition)
            // Highlights the selector after the dropdown opens. The dismiss handler or
            // onNothingSelected clears it.
            holder.setCWRFSelectorBackgroundFromState(true)
        }
    }
}
