/*
 * Confirms a time dialog: the hour and minute pickers' values index hourArray and minuteArray, the
 * two strings go to the action callback, and then the dialog is dismissed.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.View
import android.widget.NumberPicker

import androidx.appcompat.app.AlertDialog

import com.example.rifeprojectv2.R

class TimePickerConfirmListener(
    private val view: View,
    private val dialog: AlertDialog,
    private val holder: FrequencyItemAdapter.FrequencyItemViewHolder,
    private val hourArray: Array<String>,
    private val minuteArray: Array<String>,
    private val action: (String, String) -> Unit,
    private val minSelectSecond: Int,
    private val maxSelectSecond: Int
) : View.OnClickListener {
    override fun onClick(button: View) {
        // Each picker's value is used directly as an array index, so picker ranges must stay
        // within 0 until the array size.
        action(
            hourArray[view.findViewById<NumberPicker>(R.id.hour_picker).value],
            minuteArray[view.findViewById<NumberPicker>(R.id.minute_picker).value]
        )
        dialog.dismiss()
    }
}
