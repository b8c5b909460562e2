package com.example.rifeprojectv2.ui.frequency

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import java.util.Locale

/** Sets up the CW/RF mode selection spinner selector callback.
 * Notifies the listener when [onItemSelected] is called.
 *
 * param0: [AdapterView] the spinner adapter [AdapterView]
 * param1: [View] the selected [AppCompatTextView]
 * param2: [Int] the adapter item position
 * param3: [Long] the row id of the selected item
 */
class EditableCWRFItemSelectedListener(
	private val holder: FrequencyItemAdapter.FrequencyItemViewHolder,
	private val onFrequencyRowListener: OnFrequencyRowListener?,
	private val position: Int,
	private val item: FrequencyItemPresentModel
) : AdapterView.OnItemSelectedListener {
	override fun onItemSelected(
		adapterView: AdapterView<*>?, view: View?, adapterPosition: Int, id: Long
	) {
		// The selected view must be a non-null AppCompatTextView for this cast; its label is
		// copied to the row's CW/RF text.
		holder.itemView.findViewById<TextView>(R.id.select_cw_or_rf).text =
			(view as AppCompatTextView).text

		// The label is upper-cased with the device locale before it is compared with each mode
		// value; a label matching none falls back to CW.
		val cwRfMode = CWRFMode.values().find {
			it.value == view.text.toString().uppercase(Locale.getDefault())
		} ?: CWRFMode.CW // Default to CW mode if nothing is found

		// Reports the position captured at construction and a copy of the item; the item held here
		// is not changed.
		onFrequencyRowListener?.onFrequencyCWRFModeChanged(
			position = position,
			mode = cwRfMode,
			data = item.copy(modeOfCWRF = cwRfMode)
		)
	}

	override fun onNothingSelected(adapterView: AdapterView<*>?) {
		holder.setCWRFSelectorBackgroundFromState(false)
	}
}
