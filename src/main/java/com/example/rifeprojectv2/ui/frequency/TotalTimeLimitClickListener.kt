/*
 * Click handler for the three-hour confirmation dialog. It unchecks the most recently selected
 * item in both the view model's play list and the list adapter, then recomputes progress.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.example.rifeprojectv2.R

internal class TotalTimeLimitClickListener(
    private val observer: FrequencyActivityTotalTimeObserver,
): View.OnClickListener {

    override fun onClick(p0: View?) {
        // A negative recentSelection means there is no selection, so nothing changes.
        if (observer.activity.viewModel.recentSelection < 0) return

        observer.activity.findViewById<RecyclerView?>(R.id.frequency_list)?.let { frequency_list ->
            (frequency_list.adapter as? FrequencyItemAdapter)?.let { adapter ->

                observer.activity.viewModel.playList.firstOrNull { model -> model.id  == adapter.items[observer.activity.viewModel.recentSelection].id }?.isChecked = false

                // Resets that item's progress index before progress is recalculated.
                observer.activity.viewModel.resetProgressIndex(observer.activity.viewModel.recentSelection)
                observer.activity.viewModel.calculateProgressView()

                // Tells the adapter to show the row at recentSelection as unchecked.
                adapter.setNewCheck(
                    false,
                    observer.activity.viewModel.recentSelection
                )
            }
        }
    }
}
