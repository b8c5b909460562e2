/*
 * Runnable that, when run, gives a view the focused-row background; a null view is skipped.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.View

import com.example.rifeprojectv2.R

internal class FocusBackgroundRunnable(
    private val v: View?
): Runnable {
    override fun run() {
        v?.setBackgroundResource(R.drawable.frequency_row_item_state_focused_background)
    }
}
