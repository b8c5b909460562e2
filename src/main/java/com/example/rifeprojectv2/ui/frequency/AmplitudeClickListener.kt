package com.example.rifeprojectv2.ui.frequency

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

/** Sets up a click listener that forwards the click to the amplitude spinner.
 *
 * param0: [View] the clicked view (unused)
 */
internal class AmplitudeClickListener(
	private val holder: FrequencyItemAdapter.FrequencyItemViewHolder,
	private val item: FrequencyItemPresentModel
) : View.OnClickListener {
	override fun onClick(@Suppress("UNUSED_PARAMETER") noUseView: View) {
		// Clicks are ignored while input is disabled or the super sweep title is empty; otherwise
		// the hidden spinner is clicked so it opens its list.
		if (!item.isDisableInput && holder.view.findViewById<TextView>(R.id.super_sweep_title).text.isNotEmpty()) {
			holder.view.findViewById<AppCompatSpinner>(R.id.amplitude_spinner).performClick()
		}
	}
}
