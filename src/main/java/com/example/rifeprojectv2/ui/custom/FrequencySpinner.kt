/*
 * Shows a full-screen transparent dialog that places a picker at caller-given offsets and lets the
 * user choose a frequency mode and, when several frequencies are supplied, one of those
 * frequencies. The factory stores the offsets in the arguments, and setFrequencySpinnerData adds
 * the frequency array there as well. Once the view exists, initialView positions the picker and
 * shows or hides the sweep options, and initialAction wires two radio groups: the mode group
 * either reports at once or fills the frequency group, and a frequency tap reports the mode plus
 * the frequency's list index mapped to FrequencySet. Each report ends in dismiss, which then runs
 * the optional dismiss callback.
 */
package com.example.rifeprojectv2.ui.custom

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.FrequencySet

class FrequencySpinner : DialogFragment() {

    // The coordinates and the data live in the arguments, so a recreated dialog has them again.
    private val xCoordinate get() = requireArguments().getFloat("x")
    private val yCoordinate get() = requireArguments().getFloat("y")
    private var listener: OnFrequencySelectListener? = null

    private var onDialogDismiss: ((DialogFragment) -> Unit)? = null
    private val frequencies get() = requireArguments().getFloatArray("data")?.toList().orEmpty()
    /**
     * Holds the generated view IDs in the same order as frequencies, so an index into this list is
     * also an index into the frequency list.
     */
    private val frequenciesIDs = arrayListOf<Int>()

    companion object {
        const val TAG = "FREQUENCY-MODE-DIALOG"

        fun create(
            xCoordinate: Float,
            yCoordinate: Float,
            listener: OnFrequencySelectListener? = null
        ): FrequencySpinner {
            return FrequencySpinner().apply {
                // Arguments must exist before any getter or setFrequencySpinnerData runs, because
                // they all call requireArguments, which throws when no arguments were set.
                arguments = Bundle().apply { putFloat("x", xCoordinate); putFloat("y", yCoordinate) }
                // The listener is kept in a plain field and not in the arguments.
                this.listener = listener
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            setCancelable(true)
            // Zero dim, a match-parent window and a transparent background together leave only the
            // picker visible, so its margins act as offsets within the full window.
            window?.setDimAmount(0f)
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            window?.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        requireContext(), android.R.color.transparent
                    )
                )
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.re_custom_frequency_mode_spinner, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialView()
        initialAction()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, both the coded dismiss calls and a cancel, since the dialog is
        // set cancelable.
        onDialogDismiss?.invoke(this)
    }

    private fun initialView() {
        val pickerContainer = requireView().findViewById<RelativeLayout>(R.id.picker_container)
        // This cast only succeeds while the picker container sits inside a LinearLayout; any other
        // parent layout throws a ClassCastException here.
        val pickerLayoutParam = pickerContainer.layoutParams as
                LinearLayout.LayoutParams

        // The float offsets are truncated, so x = 120.7 gives a 120 px left margin, while the
        // right and bottom margins keep their layout values.
        pickerLayoutParam.setMargins(
            xCoordinate.toInt(),
            yCoordinate.toInt(),
            pickerLayoutParam.rightMargin,
            pickerLayoutParam.bottomMargin
        )

        (requireView().findViewById<RelativeLayout>(R.id.picker_container)).layoutParams =
            pickerLayoutParam

        // With zero or one frequency both sweep options are hidden, leaving only the modes that
        // take a single value.
        val isFrequencyMoreThanOne = frequencies.size > 1
        requireView().findViewById<RadioButton>(R.id.frequency_mode_sweep).visibility =
            if (isFrequencyMoreThanOne) View.VISIBLE else View.GONE
        requireView().findViewById<RadioButton>(R.id.frequency_mode_pulse_sweep).visibility =
            if (isFrequencyMoreThanOne) View.VISIBLE else View.GONE
    }

    private fun initialAction() {
        requireView().findViewById<RadioGroup>(R.id.radio_mode).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.frequency_mode_sweep || checkedId == R.id.frequency_mode_pulse_sweep) {
                // Sweep modes report only the mode and send no frequency value.
                listener?.onFrequencyModeSelected(getSelectedFrequencyMode())
                dismiss()
                return@setOnCheckedChangeListener
            }
            // Clearing the views and the ID list together keeps indices aligned when the user
            // picks a mode again.
            requireView().findViewById<RadioGroup>(R.id.frequency_spinner).removeAllViews()
            frequenciesIDs.clear()

            // With several frequencies the dialog stays open and waits for a tap in the frequency
            // group. With one or none, it reports W1 at once and closes.
            if (frequencies.size > 1) {
                frequencies.forEach { freq ->
                    val freqId = View.generateViewId()
                    val radioButton = RadioButton(requireContext())
                    val layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    )

                    frequenciesIDs.add(freqId)
                    radioButton.apply {
                        // For example, 1.5 becomes "1.500 kHz"; String.format uses the default
                        // locale, so the decimal separator can be a comma.
                        text = "${String.format("%.3f", freq)} kHz"
                        id = freqId
                        // Removing the button drawable hides the radio circle, so each item shows
                        // only its text on the item background.
                        buttonDrawable = null
                        setBackgroundResource(R.drawable.frequency_spinner_item_background)
                        // The left padding of 8 is in raw pixels, not dp.
                        setPadding(8, paddingTop, paddingRight, paddingBottom)
                    }

                    requireView().findViewById<RadioGroup>(R.id.frequency_spinner).addView(
                        radioButton, layoutParams
                    )
                }
            } else {
                listener?.onFrequencyModeSelected(getSelectedFrequencyMode())
                listener?.onFrequencyValueSelected(FrequencySet.W1)
                dismiss()
            }
        }

        requireView().findViewById<RadioGroup>(R.id.frequency_spinner)
            .setOnCheckedChangeListener { _, _ ->
                listener?.onFrequencyModeSelected(getSelectedFrequencyMode())
                listener?.onFrequencyValueSelected(getSelectedFrequencyValue())
                dismiss()
            }
    }

    /**
     * Call this before the view is created. initialView and initialAction read the list size only
     * when the view is built, so the list should be filled before showing the dialog. The data is
     * copied into the arguments, so later edits to the caller's list have no effect.
     */
    fun setFrequencySpinnerData(data: MutableList<Float>) {
        requireArguments().putFloatArray("data", data.toFloatArray())
    }

    fun setFrequencySpinnerDismissListener(onDismiss: ((DialogFragment) -> Unit)? = null) {
        onDialogDismiss = onDismiss
    }

    /**
     * Any ID other than the three listed, including -1 when nothing is checked, maps to
     * PULSE_SWEEP.
     */
    private fun getSelectedFrequencyMode(): FrequencyMode {
        return when (requireView().findViewById<RadioGroup>(R.id.radio_mode).checkedRadioButtonId) {
            R.id.frequency_mode_sweep -> FrequencyMode.SWEEP
            R.id.frequency_mode_run -> FrequencyMode.RUN
            R.id.frequency_mode_pulse -> FrequencyMode.PULSE
            else -> FrequencyMode.PULSE_SWEEP
        }
    }

    private fun getSelectedFrequencyValue(): FrequencySet {
        // The checked ID is turned back into its list position: the third generated button gives
        // index 2 and so W3. An ID not found gives -1, and that, like any index of 19 or more,
        // falls through to W20.
        return when (frequenciesIDs.indexOf(
            requireView().findViewById<RadioGroup>(R.id.frequency_spinner).checkedRadioButtonId
        )) {
            0 -> FrequencySet.W1
            1 -> FrequencySet.W2
            2 -> FrequencySet.W3
            3 -> FrequencySet.W4
            4 -> FrequencySet.W5
            5 -> FrequencySet.W6
            6 -> FrequencySet.W7
            7 -> FrequencySet.W8
            8 -> FrequencySet.W9
            9 -> FrequencySet.W10
            10 -> FrequencySet.W11
            11 -> FrequencySet.W12
            12 -> FrequencySet.W13
            13 -> FrequencySet.W14
            14 -> FrequencySet.W15
            15 -> FrequencySet.W16
            16 -> FrequencySet.W17
            17 -> FrequencySet.W18
            18 -> FrequencySet.W19
            else -> FrequencySet.W20
        }
    }
}
