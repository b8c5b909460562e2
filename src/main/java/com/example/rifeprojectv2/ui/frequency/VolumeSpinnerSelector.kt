/*
 * Applies an index chosen elsewhere to the row's volume spinner, so the spinner shows that choice.
 */
package com.example.rifeprojectv2.ui.frequency

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.BaseSpinner

class VolumeSpinnerSelector(private val holder: FrequencyItemAdapter.FrequencyItemViewHolder,private val coordinate: IntArray ) : Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        holder.view.findViewById<BaseSpinner>(R.id.volume_spinner).setSelection(p1)
    }
}
