package com.example.rifeprojectv2.ui.frequency

import android.widget.ProgressBar

/**
 * Fills the progress bar up to its maximum.
 * */
internal object ProgressBarMaxAction: (ProgressBar) -> Unit {
    override fun invoke(progressBar: ProgressBar) {
        // max is read at call time, so a later change to max is not followed.
        progressBar.progress = progressBar.max
    }

}
