/*
 * Clears the focus of every view in the given activity on any touch. It consumes the event, so the
 * touched view itself gets no touch handling.
 */
package com.example.rifeprojectv2.ui.custom

import android.view.MotionEvent
import android.view.View
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity

internal class TouchEnableListener(private val enable: Boolean, private val act: LocalizeAppCompatActivity): View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        act.clearAllFocus()
        return true
    }

}
