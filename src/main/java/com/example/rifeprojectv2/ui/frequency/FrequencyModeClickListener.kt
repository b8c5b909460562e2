/*
 * Opens a FrequencySpinner dialog for one row's mode cell, anchored at the clicked view's screen
 * position. Picks come back through the anonymous OnFrequencySelectListener. A mode pick rewrites
 * the select_mode label and reports the mode. A value pick may add the chosen hertz under a run or
 * pulse label and reports the FrequencySet. Both then signal a mode dismiss. The selector
 * background turns on at click time and turns off in the dialog's dismiss callback.
 */
package com.example.rifeprojectv2.ui.frequency

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.TextView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.FrequencySet
import com.example.rifeprojectv2.ui.custom.FrequencySpinner
import com.example.rifeprojectv2.ui.custom.OnFrequencySelectListener
import com.example.rifeprojectv2.ui.frequency.FrequencyItemAdapter.FrequencyItemViewHolder
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

internal class FrequencyModeClickListener(
    private val holder: FrequencyItemViewHolder,
    private val onFrequencyRowListener: OnFrequencyRowListener?,
    private val position: Int,
    private val item: FrequencyItemPresentModel,
    private val arrayFrequency: List<Float>
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Rows with empty super_sweep_title text ignore the click before any callback or
        // background change.
        if (holder.view.findViewById<TextView>(R.id.super_sweep_title).text.isEmpty()) return

        val adapter = holder.adapter
        val context = view.context

        // The callback gets adapterPosition as read at click time, while the row listener later
        // gets the position captured when this listener was built.
        adapter.itemActionCallback?.onFrequencyModeClick(holder.adapterPosition)
        holder.setModeSelectorBackgroundFromState(true)

        val location = intArrayOf(0, 0)
        // The array is filled with x then y in screen pixels, and these become the dialog's
        // anchor.
        view.getLocationOnScreen(location)

        // The dialog opens only when the adapter has a fragmentManager; otherwise the click ends
        // after the callback and the background change.
        adapter.fragmentManager?.let {
            FrequencySpinner.create(
                location[0].toFloat(),
                location[1].toFloat(),
                object : OnFrequencySelectListener {
                    override fun onFrequencyModeSelected(mode: FrequencyMode) {
                        holder.view.findViewById<TextView>(R.id.select_mode).text =
                            context.getString(mode.resource)

                        onFrequencyRowListener?.onFrequencyModeChanged(
                            position, mode, item.copy(
                                frequencyMode = mode
                            )
                        )
                        // The dismiss is reported after the change, so the listener sees the new
                        // mode first.
                        onFrequencyRowListener?.onFrequencyModeDismiss()
                    }

                    override fun onFrequencyValueSelected(value: FrequencySet) {
                        // Run and pulse modes show the selected hertz below the mode name, when the
                        // row has frequencies
                        if (arrayFrequency.isNotEmpty() && (holder.view.findViewById<TextView>(R.id.select_mode).text
                            == context.getString(FrequencyMode.RUN.resource)
                            || holder.view.findViewById<TextView>(R.id.select_mode).text
                            == context.getString(FrequencyMode.PULSE.resource))
                        ) {
                            // The test above matches only a label that is exactly the run or pulse
                            // name. Once hertz has been added, later value picks leave the label
                            // as it is until a mode pick resets it.
                            val spannableModeText = SpannableString(
                                holder.view.findViewById<TextView>(R.id.select_mode).text
                            )

                            // value.position must be a valid index into arrayFrequency. The
                            // default-locale "%.3f" turns 7.83 into "7.830", or "7,830" where the
                            // locale uses a decimal comma.
                            val hertzText = String.format("%.3f", arrayFrequency[value.position])

                            val spannable = SpannableString(hertzText)
                            // AbsoluteSizeSpan with one argument is in pixels, so a 42px label
                            // shows the hertz at 33px.
                            spannable.setSpan(
                                AbsoluteSizeSpan(
                                    (holder.view.findViewById<TextView>(R.id.select_mode)
                                        .textSize - 9).toInt()
                                ), 0, hertzText.length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )

                            // TextUtils.concat keeps the span, so the label shows the mode name, a
                            // line break, then the smaller hertz.
                            holder.view.findViewById<TextView>(R.id.select_mode).text =
                                TextUtils.concat(
                                    spannableModeText,
                                    System.lineSeparator(),
                                    spannable
                                )
                        }

                        // The hertz change is reported whether or not the label was rewritten.
                        onFrequencyRowListener?.onFrequencyHertzChanged(
                            position, value, item.copy(
                                frequencySet = value
                            )
                        )
                        onFrequencyRowListener?.onFrequencyModeDismiss()
                    }
                }
            ).also { frequencySpinner ->
                frequencySpinner.setFrequencySpinnerData(arrayFrequency.toMutableList())
                // Closing the dialog resets the selector background that was set on click.
                frequencySpinner.setFrequencySpinnerDismissListener {
                    holder.setModeSelectorBackgroundFromState(false)
                }
            }.show(it, "FREQUENCY-MODE-DIALOG")
        }
    }
}
