/*
 * When set-name clicks are enabled, clears focus first. It then opens the keyboard on an empty set
 * 2 name, or submits the typed name. After either branch, it selects set 2.
 */
package com.example.rifeprojectv2.ui.developer

import android.view.View
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.ui.custom.ClearFocusAppCompatEditText

internal class SetNameClickListener2(private val activity: DeveloperProgramActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        if (!activity.isClickSetNameEnable()) return

        activity.clearAllFocus()

        // Null text counts as empty, because ?.isEmpty() != false is true for null.
        if (activity.findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).text?.isEmpty() != false) {
            activity.findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).requestFocus()
            activity.forceShowSoftKeyboard(activity.findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name))
        } else {
            activity.onSetNameClick(activity.findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).text.toString())

        }
        // The title index is zero-based and the column state is one-based, so set 2 gives 1 and 2.
        activity.onSetTitleClick(1)
        activity.setFrequencyInputColumnState(2)
    }
}
