package com.example.rifeprojectv2.ui.frequency

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.Amplitude
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import java.util.Locale

/** Sets up the amplitude selection spinner selector callback.
 * Notifies the listener when [onItemSelected] is called.
 *
 * param0: [AdapterView] the spinner adapter [AdapterView]
 * param1: [View] the selected [AppCompatTextView]
 * param2: [Int] the adapter item position
 * param3: [Long] the row id of the selected item
 */
class AmplitudeItemSelectedListener(
	private val holder: FrequencyItemAdapter.FrequencyItemViewHolder,
	private val onFrequencyRowListener: OnFrequencyRowListener?,
	private val position: Int,
	private val item: FrequencyItemPresentModel
) : AdapterView.OnItemSelectedListener {
	override fun onItemSelected(
		adapterView: AdapterView<*>?, view: View?, adapterPosition: Int, id: Long
	) {
		// The selected view must be a non-null AppCompatTextView for this cast; its label is
		// copied to the row's amplitude text.
		holder.itemView.findViewById<TextView>(R.id.select_amplitude).text =
			(view as AppCompatTextView).text
		// The label is upper-cased with the device locale before it is compared with each
		// amplitude value; a label matching none falls back to PLUS_MINUS.
		val amplitude = Amplitude.values().find {
			it.value == view.text.toString().uppercase(Locale.getDefault())
		} ?: Amplitude.PLUS_MINUS // Default to PLUS_MINUS if nothing is found

		onFrequencyRowListener?.onFrequencyAmplitudeChanged(
			position = position,
			amplitude = amplitude,
			data = item.copy(amplitude = amplitude)
		)
	}

	/**
	 * Leaves the amplitude selector as it is, unlike the CW/RF listener, which clears its
	 * highlight here.
	 */
	override fun onNothingSelected(adapterView: AdapterView<*>?) {
	}
}
