/*
 * Handles a tap on a row's CW/RF selector: when the row is editable, it opens the dropdown,
 * reports the tapped row to the adapter's item callback and marks the selector background active.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.View
import android.widget.TextView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

/** Sets up the click listener for the CW/RF selector.
 *
 * param0: [View] the CW/RF selector
 */
internal class EditableCWRFClickListener(
	private val holder: FrequencyItemAdapter.FrequencyItemViewHolder,
	private val item: FrequencyItemPresentModel
) : View.OnClickListener {
	override fun onClick(v: View) {
		// The tap is ignored for super-sweep rows, for rows paused with isPlaying false, and when
		// the super-sweep title text is empty.
		if (item.dataReferenceType != ReferenceType.SUPER_SWEEP && !(item.playingState == PlayState.PAUSE && item.isPlaying == false) && holder.view.findViewById<TextView>(
            R.id.super_sweep_title
        ).text.isNotEmpty()
    ) {
			holder.showCWRFDropdown(v)
			holder.adapter.itemActionCallback?.onCWRFClick(holder.adapterPosition)
			holder.setCWRFSelectorBackgroundFromState(true)
		}
	}
}
