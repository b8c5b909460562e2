/*
 * Mirrors a pause volume spinner's chosen label into select_volume, parses it as an integer volume
 * and reports it with a copied item at the holder's current adapter position. Clearing the
 * selection resets the volume selector background.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

class PauseVolumeSpinnerListener(
    private val holder: FrequencyItemAdapter.FrequencyItemViewHolder,
    private val listener: OnFrequencyRowListener?,
    private val item: FrequencyItemPresentModel
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        holder.itemView.findViewById<TextView>(R.id.select_volume).text = (view as AppCompatTextView).text
        // The label must parse as a whole number, otherwise toInt throws NumberFormatException.
        val volume = view.text.toString().toInt()
        listener?.onFrequencyVolumeChanged(
            holder.adapterPosition,
            volume,
            item.copy(volume = volume)
        )
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        holder.setVolumeSelectorBackgroundFromState(false)
    }
}
