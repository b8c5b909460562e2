/*
 * Rebuilds a LinearLayout as ten DeveloperProgramColumn views tagged 0 through 9, then runs the
 * callback.
 */
package com.example.rifeprojectv2.ui.developer

import android.content.Context
import android.widget.LinearLayout
import com.example.rifeprojectv2.ui.custom.DeveloperProgramColumn

object DevSetHelper {
    fun initialSet(ll: LinearLayout, cx: Context, callback: () -> Unit) {
        // Clearing first means repeated calls replace the columns rather than appending more.
        ll.removeAllViews()

        for (i in 0..9) {
            val column = DeveloperProgramColumn(cx)
            column.tag = i

            ll.addView(column)
        }
        // Runs only after all ten columns have been added to the layout.
        callback()
    }
}
