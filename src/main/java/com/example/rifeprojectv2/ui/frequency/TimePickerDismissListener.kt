/*
 * When the time picker dialog is dismissed, resets the row's time selector background to
 * unselected; nothing is reported to the row listener.
 */
package com.example.rifeprojectv2.ui.frequency

import android.content.DialogInterface

class TimePickerDismissListener(
    private val holder: FrequencyItemAdapter.FrequencyItemViewHolder,
    private val hourArray: Array<String>,
    private val minuteArray: Array<String>,
    private val action: (String, String) -> Unit,
    private val minSelectSecond: Int,
    private val maxSelectSecond: Int
): DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
      holder.setTimeSelectorBackgroundFromState(false)
    }
}
