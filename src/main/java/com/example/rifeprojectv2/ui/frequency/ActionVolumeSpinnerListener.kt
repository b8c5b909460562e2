/*
 * Mirrors a volume spinner's chosen label into the row's select_volume text and reports it as an
 * integer volume with a copied item. Clearing the selection only resets the selector background.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

class ActionVolumeSpinnerListener(
    private val holder: FrequencyItemAdapter.FrequencyItemViewHolder,
    private val listener: OnFrequencyRowListener?,
    private val position: Int,
    private val item: FrequencyItemPresentModel
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, adapterPosition: Int, id: Long) {
        holder.itemView.findViewById<TextView>(R.id.select_volume).text = (view as AppCompatTextView).text
        // The selected view must be an AppCompatTextView whose text is a whole number, otherwise
        // the cast or toInt throws.
        val volume = view.text.toString().toInt()
        // Reports the position fixed at construction rather than the holder's current
        // adapterPosition.
        listener?.onFrequencyVolumeChanged(position, volume, item.copy(volume = volume))
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        holder.setVolumeSelectorBackgroundFromState(false)
    }
}
