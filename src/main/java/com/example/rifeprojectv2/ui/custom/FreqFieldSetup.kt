package com.example.rifeprojectv2.ui.custom

import android.widget.EditText

/**
 * Attaches focus and key listeners for the frequency field at position, both sharing state through
 * freq.
 */
internal class FreqFieldSetup(private val freq: DeveloperProgramColumn) : (EditText, Int) -> Unit {
    override fun invoke(et: EditText, position: Int) {
        et.onFocusChangeListener = FreqFocusChangeListener(freq,position)
        et.setOnKeyListener(FreqKeyListener(freq,et,position))
    }
}
