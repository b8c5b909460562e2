package com.example.rifeprojectv2.ui.frequency

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

/** Sets up the click listener for the time selector.
 * Opens the time picker and reports the picked time to the listener.
 *
 * param0: [View] the time selector
 */
internal class TimeSelectorClickListener(
	private val holder: FrequencyItemAdapter.FrequencyItemViewHolder,
	private val item: FrequencyItemPresentModel,
	private val onFrequencyRowListener: OnFrequencyRowListener?,
	private val position: Int
) : View.OnClickListener {
	override fun onClick(view: View) {
		// The picker opens only for rows that are not super sweep and whose super sweep title has
		// text; any other click does nothing.
		if (item.dataReferenceType != ReferenceType.SUPER_SWEEP && holder.view.findViewById<TextView>(
			R.id.super_sweep_title
			).text.isNotEmpty()
        ) {
			holder.adapter.itemActionCallback?.onTimerClick(holder.adapterPosition)
			holder.setTimeSelectorBackgroundFromState(true)
			// Position and item are fixed when this listener is built, so the picked time is
			// reported against those.
			holder.setTimePickerDialog { hour, minute ->
				holder.view.findViewById<AppCompatButton>(R.id.select_time).text = "$hour:$minute"
				onFrequencyRowListener?.onFrequencyTimeChanged(
					position = position,
					time = "$hour:$minute",
					data = item.copy(
						time = "$hour:$minute",
					)
				)
			}
		}
	}
}
