package com.example.rifeprojectv2.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * The keyboard counts as visible while the window's visible frame is more than 200 dp shorter
 * than its root view. Listeners are never removed.
 */
object KeyboardUtils {

    interface SoftKeyboardToggleListener {
        fun onToggleSoftKeyboard(isVisible: Boolean)
    }

    /**
     * A null activity adds nothing. The listener hears only changes, so a layout pass that keeps
     * the keyboard state calls nothing.
     */
    fun addKeyboardToggleListener(act: Activity?, listener: SoftKeyboardToggleListener) {
        val root = act?.findViewById<View>(android.R.id.content) ?: return
        var wasVisible = false
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect()
            root.getWindowVisibleDisplayFrame(frame)
            val isVisible = root.rootView.height - frame.height() > 200 * root.resources.displayMetrics.density
            if (isVisible != wasVisible) {
                wasVisible = isVisible
                listener.onToggleSoftKeyboard(isVisible)
            }
        }
    }

    fun forceCloseKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
