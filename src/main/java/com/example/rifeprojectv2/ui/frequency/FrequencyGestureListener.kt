/*
 * Gesture listener that claims every single tap-up by returning true; other gestures keep the
 * defaults.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.GestureDetector
import android.view.MotionEvent

class FrequencyGestureListener : GestureDetector.SimpleOnGestureListener() {

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return true
    }
}
