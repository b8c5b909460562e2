/*
 * Reacts to hour picker changes in a time dialog by working out the total duration from the new
 * hour and the minute picker's current value. It then turns the confirm button on or off depending
 * on whether that total is within the allowed range.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.View
import android.widget.Button
import android.widget.NumberPicker

import androidx.appcompat.app.AlertDialog

import com.example.rifeprojectv2.R

class HourPickerChangeListener(
    private val view: View?,
    private val dialog: AlertDialog,
    private val holder: FrequencyItemAdapter.FrequencyItemViewHolder,
    private val hourArray: Array<String>,
    private val minuteArray: Array<String>,
    private val action: (String, String) -> Unit,
    private val minSelectSecond: Int,
    private val maxSelectSecond: Int
) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // newVal indexes hourArray, so the picker range must match the array and every entry must
        // parse as an integer.
        val newHour = hourArray[newVal].toInt()
        val newMinute = minuteArray[view!!.findViewById<NumberPicker>(R.id.minute_picker).value].toInt()
        // For example, hour "1" and minute "30" give 3600 + 1800 = 5400 seconds.
        val totalSecond = newHour * 60 * 60 + newMinute * 60
        // The lower bound is exclusive and the upper bound inclusive, so a total equal to
        // minSelectSecond keeps confirm off.
        view.findViewById<Button>(R.id.confirm_button).isClickable = totalSecond > minSelectSecond && totalSecond <= maxSelectSecond
        view.findViewById<Button>(R.id.confirm_button).isEnabled = totalSecond > minSelectSecond && totalSecond <= maxSelectSecond
    }
}
