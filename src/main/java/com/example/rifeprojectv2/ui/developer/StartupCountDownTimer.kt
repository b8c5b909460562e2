/*
 * Delays building the developer program screen with a countdown. Ticks do nothing. When the
 * countdown finishes, it sets the layout and hands the dev_set_ll container to
 * DevSetHelper.initialSet, along with a block that runs the activity's value, view, action and
 * observer setup in that order.
 */
package com.example.rifeprojectv2.ui.developer

import android.os.Bundle
import android.os.CountDownTimer

import com.example.rifeprojectv2.R

class StartupCountDownTimer(private val activity: DeveloperProgramActivity,
                            private val savedInstanceState: Bundle?,
                            millisInFuture: Long,
                            countDownInterval: Long
) : CountDownTimer(
    millisInFuture,
    countDownInterval
) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        with (activity) {
            setContentView(R.layout.re_activity_developer_program)
            DevSetHelper.initialSet(findViewById(R.id.dev_set_ll), this) {
                // A null saved state falls back to the launching intent's extras.
                initialValue(savedInstanceState ?: intent.extras)
                initialView()
                initialAction()
                initialObserver()
            }
        }
    }
}
