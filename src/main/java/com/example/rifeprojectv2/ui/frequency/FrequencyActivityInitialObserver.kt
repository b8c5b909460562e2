/*
 * Rebuilds the frequency list screen each time a new item list arrives. It trims the list, builds
 * a fresh FrequencyItemAdapter wired to the activity and to the view model's local and developer
 * data, and may scroll to the activity's change position. In super sweep mode it shows a
 * start-frequency row. That row's text comes from SuperSweepListLoader and
 * SuperSweepPresenterModelFinder, and its clicks go to SuperSweepItemClickListener. Last, it picks
 * the guide dialog message from the activity's stopped, finished and mode flags.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.util.colorClick
import com.example.rifeprojectv2.util.debug

import java.text.DecimalFormat

internal class FrequencyActivityInitialObserver(
    val activity: FrequencyActivity
): Observer<ArrayList<FrequencyItemPresentModel>> {
    override fun onChanged(frequencyItems: ArrayList<FrequencyItemPresentModel>) {

        debug(frequencyItems.size.toString(), tag = "ITEM_TAG")

        // Keep at most 6 items by dropping the oldest one
        if (frequencyItems.size > 6) {
            debug("REMOVE ITEM -> ${frequencyItems.first()}")
            // Only the first element is removed, so a list of 7 ends with 6, and the list passed
            // in is changed in place.
            frequencyItems.removeAt(0)
        }

        val frequencyList = activity.findViewById<RecyclerView>(R.id.frequency_list)
        // A new adapter is made on every emission, taking the activity's pausing flag as it is at
        // this moment.
        val frequencyItemAdapter = FrequencyItemAdapter.withItems(
            frequencyItems,
            activity.supportFragmentManager,
            activity,
            activity.isPausing)

        frequencyItemAdapter.apply {

            setOnFrequencyRowListener(activity)

            // orEmpty gives the adapter an empty list while the local frequency value is still
            // null.
            setLocalFrequencyData(activity.viewModel.localFrequency.value.orEmpty())
            setDeveloperProgramData(activity.viewModel.getDeveloperProgramList().toList())

        }

        frequencyList.adapter = frequencyItemAdapter

        // Scrolls only for a position above 0 during playback. For example, if row 3 is the last
        // fully visible row and the position is 5, the list scrolls to 5.
        if (activity.changeToPosition > 0 && activity.isPlaying) {
            val layoutManager = activity.findViewById<RecyclerView>(R.id.frequency_list)
                .layoutManager as LinearLayoutManager
            if (layoutManager.findLastCompletelyVisibleItemPosition() < activity.changeToPosition) {
                activity
                    .findViewById<RecyclerView>(R.id.frequency_list)
                    .scrollToPosition(activity.changeToPosition)
            }
        }

        // The row is hidden first so that it shows only in super sweep mode.
        activity.findViewById<LinearLayout?>(R.id.start_freq_ll)?.visibility = View.GONE
        if (activity.viewModel.isSuperSweepMode) {

            if (activity.viewModel.superSweepStartAtSelectAble) {
                // While the start point can still be chosen, each emission resets it to the first
                // frequency.
                activity.viewModel.superSweepStartAt = 0
            }

            activity.findViewById<LinearLayout?>(R.id.start_freq_ll)?.visibility = View.VISIBLE
            val loader = SuperSweepListLoader(this)
            val presenterModelFinder = SuperSweepPresenterModelFinder(loader)
            activity.viewModel.playList.let { plList ->
                if (plList.isEmpty()) return@let
                // The first playlist entry's dataReferenceID picks the model. An empty playlist or
                // no match leaves the row text as it was.
                presenterModelFinder.invoke(plList.first().dataReferenceID)?.let { model ->

                    activity.findViewById<TextView?>(R.id.start_freq_tv)?.let { txtV ->

                        val decimalFormat = DecimalFormat("#,##0")
                        // superSweepStartAt indexes the model's frequency list; with the pattern,
                        // 12500 shows as "12,500 Hz".
                        txtV.text =
                            "${decimalFormat.format(model.frequency[activity.viewModel.superSweepStartAt])} Hz"
                        txtV.colorClick(200)
                        txtV.setOnClickListener(
                            SuperSweepItemClickListener(
                                model,
                                this
                            )
                        )
                    }
                }
            }

        }

        // If the guide already shows the first super sweep message, it is kept. When stopped in
        // my-frequency mode, the end message is shown; any other stopped or finished case shows
        // the sweep message.
        if (activity.isStopped || activity.isFinished) {
            if (activity.findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
                    .currentMessage == activity.resources.getString(R.string.guide_super_sweep_message_1)
            ) return

            if (activity.isStopped && activity.viewModel.isMyFrequencyMode) activity.findViewById<GuideDialogMessageView>(
                R.id.guide_dialog_message
            )
                .show(activity.getString(R.string.guide_frequency_message_8_end))
            else activity.findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
                .show(activity.getString(R.string.guide_frequency_message_8_sweep))

        } else {

            // While neither stopped nor finished, the activity supplies the message.
            activity.findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
                .show(activity.getGuideDialogMessageString())
        }
    }
}
