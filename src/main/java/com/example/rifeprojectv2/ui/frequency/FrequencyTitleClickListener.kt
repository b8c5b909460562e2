/*
 * Handles a click on a row's title. It passes the title's background frame, its TextView, the
 * captured position and the item to the row listener.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.ui.frequency.FrequencyItemAdapter.FrequencyItemViewHolder
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

internal class FrequencyTitleClickListener(
    private val holder: FrequencyItemViewHolder,
    private val onFrequencyRowListener: OnFrequencyRowListener?,
    private val position: Int,
    private val item: FrequencyItemPresentModel
) : View.OnClickListener {
    override fun onClick(view: View) {
        val checkBox = holder.view.findViewById<CheckBox>(R.id.check_item)
        // Rows whose check_item checkbox is checked ignore title clicks, so nothing is reported
        // while a row is selected.
        if (!checkBox.isChecked) {
            onFrequencyRowListener?.onFrequencyTitleClicked(
                holder.view.findViewById<FrameLayout>(R.id.super_sweep_title_bg),
                holder.view.findViewById<TextView>(R.id.super_sweep_title),
                position,
                item
            )
        }
    }
}
