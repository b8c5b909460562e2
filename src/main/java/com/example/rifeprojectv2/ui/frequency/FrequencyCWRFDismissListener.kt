/*
 * Forwards a CW/RF dismiss to the row listener and ignores the Boolean argument.
 */
package com.example.rifeprojectv2.ui.frequency

internal class FrequencyCWRFDismissListener(private val onFrequencyRowListener: OnFrequencyRowListener?) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        onFrequencyRowListener?.onFrequencyCWRFDismiss()
    }
}
