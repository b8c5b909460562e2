/*
 * Adds two press-feedback extensions, each of which replaces the view's touch listener. On finger
 * down the view is dimmed or given a coloured background, and a one-shot CountDownTimer restores
 * it after delay milliseconds, whenever the finger lifts. Both listeners return false, so other
 * touch and click handling still runs, and both return the view for chaining.
 */
package com.example.rifeprojectv2.util

import android.graphics.Color
import android.os.CountDownTimer
import android.view.MotionEvent
import android.view.View

fun View.alphaClick(delay: Long = 200): View {
    // Shared by the listener and its timer, and non-null while the feedback shows, so further
    // downs within the delay do not restart the timer.
    var task: CountDownTimer? = null
    setOnTouchListener(object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent?): Boolean {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (task == null) {
                        with(v) {
                            alpha = 0.5f
                            // The interval equals the total, so only onFinish matters: with a
                            // delay of 200, alpha returns to 1 about 200 ms after the press.
                            task = object : CountDownTimer(delay, delay) {
                                override fun onTick(millisUntilFinished: Long) {

                                }

                                override fun onFinish() {
                                    alpha = 1f
                                    task = null
                                }

                            }
                            task?.start()
                        }
                    }
                }
            }
            return false
        }

    })
    return this
}

fun View.colorClick(delay: Long = 200): View {
    var task: CountDownTimer? = null
    setOnTouchListener(object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent?): Boolean {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (task == null) {
                        with(v) {
                            // Same scheme as alphaClick, but on finish the background is set to
                            // white rather than restored to its earlier value.
                            setBackgroundColor(Color.parseColor("#19c587"))
                            task = object : CountDownTimer(delay, delay) {
                                override fun onTick(millisUntilFinished: Long) {

                                }

                                override fun onFinish() {
                                    setBackgroundColor(Color.parseColor("#FFFFFF"))
                                    task = null
                                }

                            }
                            task?.start()
                        }
                    }
                }
            }
            return false
        }

    })
    return this
}
