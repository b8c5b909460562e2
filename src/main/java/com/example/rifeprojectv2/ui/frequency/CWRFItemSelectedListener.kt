/*
 * Handles a pick in one row's CW/RF spinner. It copies the picked entry's text into the row's
 * select_cw_or_rf label, maps that text to a CWRFMode and reports the mode to the row listener
 * along with an updated copy of the row model. When the spinner reports no selection, only the
 * selector background goes back to its unselected look.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.ui.frequency.FrequencyItemAdapter.FrequencyItemViewHolder
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import java.util.Locale

class CWRFItemSelectedListener(
    private val holder: FrequencyItemViewHolder,
    private val onFrequencyRowListener: OnFrequencyRowListener?,
    private val position: Int,
    private val item: FrequencyItemPresentModel,
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, adapterPosition: Int, id: Long) {
        // The cast assumes each spinner item view is an AppCompatTextView; any other view type
        // throws ClassCastException.
        holder.itemView.findViewById<TextView>(R.id.select_cw_or_rf).text = (view as AppCompatTextView).text
        // The uppercased display text, using the default locale, is matched against
        // CWRFMode.value; text with no match falls back to CW.
        val mode = CWRFMode.values().find { it.value == view.text.toString().uppercase(Locale.getDefault()) } ?: CWRFMode.CW
        // The captured item is not changed; the copy differs only in modeOfCWRF, and nothing is
        // reported when the listener is null.
        onFrequencyRowListener?.onFrequencyCWRFModeChanged(position, mode, item.copy(modeOfCWRF = mode))
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        holder.setCWRFSelectorBackgroundFromState(false)
    }
}
