package com.example.rifeprojectv2.ui.frequency

/** Notifies the listener that the frequency mode was dismissed.
 *
 * param0: [Boolean] the dismiss state (unused)
 */
internal class FrequencyModeDismissListener(
	private val onFrequencyRowListener: OnFrequencyRowListener?
) : (Boolean) -> Unit {
	/**
	 * The new state is ignored; every call reports a dismiss, whichever value arrives.
	 */
	override fun invoke(newState: Boolean) {
		onFrequencyRowListener?.onFrequencyModeDismiss()
	}
}
