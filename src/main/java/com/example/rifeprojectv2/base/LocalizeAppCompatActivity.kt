/*
 * Serves as a base Activity that attaches a context built from the stored "RL-LANGUAGE" code
 * before the activity is created, and plays fade animations when it opens and finishes. It reads
 * the same preference key as BaseViewModel, with the same JAPANESE fallback. It also offers
 * helpers for a one-button confirm dialog, hiding the soft keyboard and dimming a view while it is
 * pressed.
 */
package com.example.rifeprojectv2.base

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.rifeprojectv2.R
import com.valtarex.demo_8.view.constant.RLLanguage
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.getKoin

open class LocalizeAppCompatActivity : AppCompatActivity() {

    /**
     * SharedPreferences set up
     */
    protected val sharedPreferences: SharedPreferences by lazy(LazyThreadSafetyMode.NONE) { getKoin().get() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.custom_fade_in, R.anim.custom_fade_out)
    }

    override fun attachBaseContext(newBase: Context?) {
        // Throws if the system passes a null context; the stored language code is given to
        // AppContextWrapper.wrap and the returned context becomes the base.
        val newCtx: Context? = AppContextWrapper.wrap(newBase!!, getLanguage())
        super.attachBaseContext(newCtx)
    }

    /**
     * Getter then return language
     */
    fun getLanguage(): String =
        sharedPreferences.getString("RL-LANGUAGE", RLLanguage.JAPANESE.value)
            ?: RLLanguage.JAPANESE.value

    /**
     * Alert dialog confirm
     */
    fun showConfirmedDialog(
        msg: String?,
        onClickListener: View.OnClickListener,
        cancelAble: Boolean = false,
        btText: String? = null
    ) {
        // A null message shows nothing and the listener is never called.
        if (msg != null) {
            val confirmDialog = Dialog(this)
            confirmDialog.setContentView(R.layout.view_dialog_confirm)
            val window = confirmDialog.window
            if (window != null) {
                // Wrap-content size plus a transparent window background leaves only the layout's
                // own shape visible.
                window.setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                window.setGravity(Gravity.CENTER)
                window.setBackgroundDrawableResource(android.R.color.transparent)
            }
            val tvConfirmMsg =
                confirmDialog.findViewById<TextView>(R.id.view_dialog_confirm_msg)
            // Safe calls mean a layout without these ids still shows, just without the text or
            // button wiring.
            tvConfirmMsg?.text = msg
            val btnConfirm =
                confirmDialog.findViewById<TextView>(R.id.view_dialog_confirm_bt)
            btnConfirm?.let {
                if (btText != null) {
                    it.text = btText
                }
                // The caller's listener runs first, then the dialog closes.
                it.setOnClickListener { v ->
                    onClickListener.onClick(v)
                    confirmDialog.dismiss()
                }

            }
            // With the default false, back and outside taps do not close it; only the button does.
            confirmDialog.setCancelable(cancelAble)
            confirmDialog.show()
        }
    }

    fun clearAllFocus() {
        val view = currentFocus
        if (view != null) {
            val inputManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides the keyboard for the focused view's window before dropping focus; with no
            // focused view nothing happens.
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
            view.clearFocus()
        }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the fade replaces the closing transition.
        overridePendingTransition(R.anim.custom_fade_in, R.anim.custom_fade_out)
    }

    /**
     * Process the button
     * Normalize = 1.0 (after the delay)
     * Transparent = 0.5f (When pressed)
     */
    fun setButtonAction(v: View?, delay: Long = 500L) {
        // Captured by the listener, so one timer state is shared by all touches on this view.
        var holdTimer: CountDownTimer? = null
        v?.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A press while the timer runs is ignored; for example, with the default 500
                    // ms the view dims to 0.5 and returns to 1 after 500 ms, whether or not it was
                    // released.
                    if (holdTimer == null) {
                        view.alpha = 0.5f
                        // The tick interval equals the total delay, so onTick does nothing useful
                        // and only onFinish matters.
                        holdTimer = object : CountDownTimer(delay, delay) {
                            override fun onTick(millisUntilFinished: Long) {

                            }

                            override fun onFinish() {
                                view.alpha = 1f
                                holdTimer = null
                            }
                        }
                        holdTimer?.start()
                    }
                }
            }

            // Returning false leaves the touch unconsumed, so the view's click handling still
            // runs.
            return@setOnTouchListener false
        }
    }
}
