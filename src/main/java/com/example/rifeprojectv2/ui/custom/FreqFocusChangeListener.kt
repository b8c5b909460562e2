package com.example.rifeprojectv2.ui.custom

import android.view.View
import com.example.rifeprojectv2.util.debug

internal class FreqFocusChangeListener(private val freq: DeveloperProgramColumn, private val position: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        debug("Edit position : ${position}")
        // After Enter on an empty field sets clearFocus, the next focus gain is refused once, the
        // flag is reset, and no editing event fires.
        if (freq.clearFocus && hasFocus) {
            view.clearFocus()
            freq.clearFocus = false
            return
        }

        // Every other focus change reports FREQ_ON or FREQ_OFF.
        freq.onEditing?.invoke(if (hasFocus) DeveloperProgramColumn.EditingOf.FREQ_ON else DeveloperProgramColumn.EditingOf.FREQ_OFF, freq.isNew, true)

        if (hasFocus) freq.onFreqFocusChanged?.invoke(position)
    }
}
