/*
 * Wires click handling onto the ten set title views of DeveloperProgramActivity when this object
 * is invoked as a no-argument function. Titles 1 to 5 and 10 get separate listener classes. Titles
 * 6 to 9 get inline lambdas, and each lambda reads the name field for its own set. An inline
 * handler does nothing unless isClickSetNameEnable() is true. When it runs, it clears focus, then
 * either prompts for a missing name or passes the entered name to onSetNameClick, and finally
 * selects the set.
 */
package com.example.rifeprojectv2.ui.developer

import android.widget.TextView

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.ui.custom.ClearFocusAppCompatEditText

/**
 * Each title view is looked up at invocation, so the layout holding the set_N_title views must
 * already be set when this runs.
 */
internal class InitialActionSetTitles(private val activity: DeveloperProgramActivity) : () -> Unit {
    override fun invoke() {
        with (activity) {
            findViewById<TextView>(R.id.set_1_title).setOnClickListener(SetNameClickListener1(activity))
            findViewById<TextView>(R.id.set_2_title).setOnClickListener(SetNameClickListener2(activity))
            findViewById<TextView>(R.id.set_3_title).setOnClickListener(SetNameClickListener3(activity))
            findViewById<TextView>(R.id.set_4_title).setOnClickListener(SetNameClickListener4(activity))
            findViewById<TextView>(R.id.set_5_title).setOnClickListener(SetNameClickListener5(activity))
            // When the set 6 name field is empty, focus moves to that field and the soft keyboard
            // is forced open instead of reporting a name. The set is selected either way.
            findViewById<TextView>(R.id.set_6_title).setOnClickListener {
                if (isClickSetNameEnable()) {
                    // Focus is cleared before the name field may request it, so no other field
                    // stays focused.
                    clearAllFocus()
                    if (findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name).text.isEmpty()) {
                        findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name).requestFocus()
                        forceShowSoftKeyboard(findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name))
                    }
                    else {
                        onSetNameClick(findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name).text.toString())
                    }
                    // onSetTitleClick takes a zero-based index while setFrequencyInputColumnState
                    // takes the one-based set number, so set 6 passes 5 and then 6.
                    onSetTitleClick(5)
                    setFrequencyInputColumnState(6)
                }
            }
            // Same flow as set 6 for set 7, passing 6 and 7.
            findViewById<TextView>(R.id.set_7_title).setOnClickListener {
                if (isClickSetNameEnable()) {
                    clearAllFocus()
                    if (findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name).text.isEmpty()) {
                        findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name).requestFocus()
                        forceShowSoftKeyboard(findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name))
                    }
                    else {
                        onSetNameClick(findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name).text.toString())
                    }
                    onSetTitleClick(6)
                    setFrequencyInputColumnState(7)
                }
            }
            // Same flow for set 8, passing 7 and 8.
            findViewById<TextView>(R.id.set_8_title).setOnClickListener {
                if (isClickSetNameEnable()) {
                    clearAllFocus()
                    if (findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name).text.isEmpty()) {
                        findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name).requestFocus()
                        forceShowSoftKeyboard(findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name))
                    }
                    else {
                        onSetNameClick(findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name).text.toString())
                    }
                    onSetTitleClick(7)
                    setFrequencyInputColumnState(8)
                }
            }
            // Same flow for set 9, passing 8 and 9.
            findViewById<TextView>(R.id.set_9_title).setOnClickListener {
                if (isClickSetNameEnable()) {
                    clearAllFocus()
                    if (findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name).text.isEmpty()) {
                        findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name).requestFocus()
                        forceShowSoftKeyboard(findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name))
                    }
                    else {
                        onSetNameClick(findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name).text.toString())
                    }
                    onSetTitleClick(8)
                    setFrequencyInputColumnState(9)
                }
            }
            // Set 10 uses its own listener class, like sets 1 to 5.
            findViewById<TextView>(R.id.set_10_title).setOnClickListener(SetNameClickListener10(activity))
        }
    }
}
