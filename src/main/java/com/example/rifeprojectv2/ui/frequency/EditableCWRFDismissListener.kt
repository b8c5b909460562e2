package com.example.rifeprojectv2.ui.frequency

import androidx.appcompat.widget.AppCompatSpinner

/** Called to reset the CW/RF selector background state to false.
 *
 * param0: [AppCompatSpinner] the CW/RF mode spinner
 */
internal class EditableCWRFDismissListener(
	private val holder: FrequencyItemAdapter.FrequencyItemViewHolder
) : (AppCompatSpinner) -> Unit {
	override fun invoke(v: AppCompatSpinner) {
		// The spinner argument is ignored; any call turns the CW/RF selector highlight off.
		holder.setCWRFSelectorBackgroundFromState(false)
	}
}
