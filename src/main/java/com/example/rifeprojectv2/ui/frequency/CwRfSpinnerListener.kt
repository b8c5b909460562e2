/*
 * Applies a CW/RF spinner choice to a frequency row: the chosen label is shown in select_cw_or_rf,
 * mapped to a CWRFMode and reported with a copy of the item carrying that mode. Clearing the
 * selection resets the selector background.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

import java.util.Locale

class CwRfSpinnerListener(
    private val holder: FrequencyItemAdapter.FrequencyItemViewHolder,
    private val listener: OnFrequencyRowListener?,
    private val item: FrequencyItemPresentModel
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        holder.itemView.findViewById<TextView>(R.id.select_cw_or_rf).text =
            (view as AppCompatTextView).text

        // Unknown labels fall back to CW
        val mode = CWRFMode.values().find {
            // The label is upper-cased with the default locale before comparison, so a match only
            // succeeds for modes whose value is stored in upper case.
            it.value == view.text.toString().uppercase(Locale.getDefault())
        } ?: CWRFMode.CW

        listener?.onFrequencyCWRFModeChanged(
            holder.adapterPosition,
            mode,
            item.copy(modeOfCWRF = mode)
        )
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        holder.setCWRFSelectorBackgroundFromState(false)
    }
}
