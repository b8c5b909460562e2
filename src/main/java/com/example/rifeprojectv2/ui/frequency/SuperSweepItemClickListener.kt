/*
 * Handles clicks on the start-frequency row. It reaches the view model through the observer's
 * activity and opens the start frequency screen with this model's frequencies.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.View

import com.example.rifeprojectv2.ui.frequency.model.LocalSuperSweepPresenterModel

internal class SuperSweepItemClickListener(
    private val model: LocalSuperSweepPresenterModel,
    private val observer: FrequencyActivityInitialObserver,
): View.OnClickListener {
    override fun onClick(p0: View?) {

        // Clicks are ignored once the start point is no longer selectable.
        if (observer.activity.viewModel.superSweepStartAtSelectAble) {
            observer.activity.openStartFrequencyActivity(model.frequency)
        }
    }
}
