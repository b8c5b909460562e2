/*
 * A full-screen, non-cancelable dialog for picking a duration from 00:00 to 02:00 in 10-minute
 * steps, reported through OnTimeSelectedListener when confirm is pressed. onViewCreated first maps
 * the two NumberPickers onto the string arrays and then wires their listeners. currentHour and
 * currentMinute hold the selection as strings, and the picker listeners and the confirm button all
 * share them. The confirm button only notifies the listener; this code never dismisses the dialog.
 */
package com.example.rifeprojectv2.ui.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import android.widget.NumberPicker
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.util.alphaClick

class TimePickerDialog : DialogFragment() {

  private var timeSelectedListener: OnTimeSelectedListener? = null
  private val hourArray = arrayOf("00", "01", "02")
  private val minuteArray = arrayOf("00", "10", "20", "30", "40", "50")
  /**
   * The selection starts at 00:30. initialView moves the minute picker to match, while the hour
   * picker is not positioned explicitly.
   */
  private var currentHour = "00"
  private var currentMinute = "30"

  override fun onStart() {
    super.onStart()
    // Replaces the system dim with a full-window background colour, applied once the dialog and
    // its window exist.
    dialog?.apply {
      setCancelable(false)
      window?.apply {
        setDimAmount(0f)
        setLayout(MATCH_PARENT, MATCH_PARENT)
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(requireContext(), R.color.colorDimDialog)))
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.re_layout_time_picker_dialog, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initialView()
    initialAction()
  }

  private fun initialView() {
    requireView().findViewById<NumberPicker>(R.id.hour_picker).apply {
      minValue = 0
      // The pickers hold indices 0..2, and displayedValues shows the strings. The listeners map an
      // index back with hourArray[newVal].
      maxValue = hourArray.size - 1
      displayedValues = hourArray
    }
    requireView().findViewById<NumberPicker>(R.id.minute_picker).apply {
      minValue = 0
      maxValue = minuteArray.size - 1
      displayedValues = minuteArray
      // indexOf("30") gives 3, so the picker opens on "30".
      value = minuteArray.indexOf(currentMinute)
    }
  }

  private fun initialAction() {
    requireView().findViewById<Button>(R.id.confirm_button).alphaClick().setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        // toInt turns "02" and "00" into 2 and 0, so the listener receives plain numbers.
        timeSelectedListener?.onSelectedTime(currentHour.toInt(), currentMinute.toInt())
      }
    })
    requireView().findViewById<NumberPicker>(R.id.hour_picker).setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
      override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        currentHour = hourArray[newVal]
        // 2 hours is the upper limit, so the minutes fall back to 00
        if (currentHour.toInt() == 2 && currentMinute.toInt() > 0) {
          currentMinute = "00"
          // Setting value in code does not fire the minute picker's listener, which is why
          // currentMinute is reset by hand just above.
          requireView().findViewById<NumberPicker>(R.id.minute_picker).value = 0
        }
      }
    })
    requireView().findViewById<NumberPicker>(R.id.minute_picker).setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
      override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        currentMinute = minuteArray[newVal]
        // Example: with hour "02", scrolling the minutes to "20" snaps back to "00", so 02:00 is
        // the largest value that can be picked.
        if (currentHour.toInt() == 2 && currentMinute.toInt() > 0) {
          picker.value = 0
          currentMinute = "00"
        }
      }
    })
  }

  /**
   * A null listener makes confirm do nothing. The listener is a plain field and is not restored if
   * the fragment is recreated.
   */
  fun setOnTimeSelectedListener(listener: OnTimeSelectedListener?) {
    this.timeSelectedListener = listener
  }

  interface OnTimeSelectedListener {
    fun onSelectedTime(hour : Int,minute : Int)
  }

}
