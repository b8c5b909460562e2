/*
 * AppCompatSpinner that reports when its popup closes. performClick marks it as opened, and the
 * next gain of window focus while that mark is set counts as the dismissal.
 */
package com.example.rifeprojectv2.base

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatSpinner

class BaseSpinner : androidx.appcompat.widget.AppCompatSpinner {
    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, mode: Int) : super(context, attrs, defStyleAttr, mode) {}

    constructor(context: Context, mode: Int) : super(context, mode) {}

    /**
     * Invoked with true on each detected dismissal, before the dismiss listener.
     */
    var callback : ((Boolean) -> Unit)? = null

    /**
     * False between a click that opens the spinner and the focus return that ends it.
     */
    fun ableToClick(): Boolean = !mOpenInitiated

    private var mOpenInitiated = false
    private var onSpinnerDismiss : ((AppCompatSpinner) -> Unit)? = null

    override fun performClick(): Boolean {
        // register that the Spinner was opened so we have a status
        // indicator for the activity(which may lose focus for some other
        // reasons)
        mOpenInitiated = true
        return super.performClick()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        // Focus gained with no prior click is ignored; clearing the flag first makes each opening
        // report at most once.
        if (hasWindowFocus && mOpenInitiated) {
            mOpenInitiated = false
            callback?.invoke(true)
            onSpinnerDismiss?.invoke(this)
        }
        super.onWindowFocusChanged(hasWindowFocus)
    }

    fun setOnSpinnerDismissListener(action: ((AppCompatSpinner) -> Unit)? = null) {
        onSpinnerDismiss = action
    }
}
