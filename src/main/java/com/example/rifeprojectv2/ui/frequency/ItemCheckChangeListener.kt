/*
 * Handles check toggles on a frequency row. Super-sweep rows ignore the change, and rows whose
 * dataReferenceID is -1 are forced back to unchecked. Other rows notify the listener, replace
 * their adapter entry with a checked or unchecked copy, and recolour the row.
 */
package com.example.rifeprojectv2.ui.frequency

import android.widget.CheckBox
import android.widget.CompoundButton

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

class ItemCheckChangeListener(
    private val holder: FrequencyItemAdapter.FrequencyItemViewHolder,
    private val item: FrequencyItemPresentModel,
    private val listener: OnFrequencyRowListener?,
    private val position: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (item.dataReferenceType != ReferenceType.SUPER_SWEEP) {
            if (item.dataReferenceID == -1) {
                // Items without a reference can't be checked: undo the change without re-triggering this listener
                holder.view.findViewById<CheckBox>(R.id.check_item).setOnCheckedChangeListener(null)
                holder.view.findViewById<CheckBox>(R.id.check_item).isChecked = false
                holder.view.findViewById<CheckBox>(R.id.check_item).setOnCheckedChangeListener(this)
                return
            }
            // The listener runs before the adapter list is updated and receives the item captured
            // at construction, not the new copy.
            listener?.onFrequencyChecked(
                holder.adapterPosition, isChecked, item
            )
            // The entry is replaced by a copy rather than changed in place, so the list slot at
            // the current adapter position carries the new isChecked value.
            holder.adapter.items[holder.adapterPosition] =
                holder.adapter.items[holder.adapterPosition].copy(isChecked = isChecked)
            holder.setColorState(isChecked)
        }
    }
}
