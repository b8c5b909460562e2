/*
 * A full-screen, transparent dialog that places a list picker at the given screen coordinates.
 * Each string in the "data" argument becomes a radio button. Checking a button reports its index
 * through the selected callback and then dismisses the dialog. Dismissing runs the optional
 * dismiss listener. Build it with create() and call setSpinnerData before its view is created,
 * because the buttons are built from the arguments in onViewCreated.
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

class CustomSpinner : DialogFragment() {

    // The coordinates and the data live in the arguments, so a recreated dialog has them again.
    private val xCoordinate get() = requireArguments().getFloat("x")
    private val yCoordinate get() = requireArguments().getFloat("y")
    /**
     * Defaults to a no-op, so a pick before a callback is set does nothing beyond dismissing.
     */
    private var selected: (position: Int) -> Unit = {}

    companion object {

        const val TAG = "CUSTOM-SPINNER-DIALOG"

        fun create(xCoordinate: Float, yCoordinate: Float, selected: (position: Int) -> Unit) =
            CustomSpinner().apply {
                // setSpinnerData and both coordinate getters call requireArguments, so they rely
                // on this bundle being set here.
                arguments = Bundle().apply { putFloat("x", xCoordinate); putFloat("y", yCoordinate) }
                this.selected = selected
            }
    }

    /**
     * Runs from onDismiss, so a pick calls it once, when dismiss() closes the dialog.
     */
    private var onDialogDismiss: ((f: DialogFragment) -> Unit)? = null

    /**
     * A missing "data" entry gives an empty list, which builds no buttons.
     */
    private val listValue get() = requireArguments().getStringArrayList("data").orEmpty()

    override fun onStart() {
        super.onStart()
        // With no dialog the settings are skipped. A dim amount of 0 leaves the screen behind
        // undarkened. The window fills the screen, so the picker's margins are measured from the
        // whole window.
        dialog?.apply {
            setCancelable(true)
            window?.setDimAmount(0.0f)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window?.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        requireContext(),
                        android.R.color.transparent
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
        return inflater.inflate(R.layout.re_custom_spinner, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialView()
        initialAction()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDialogDismiss?.invoke(this@CustomSpinner)
    }

    private fun initialView() {

        val pickerContainer = requireView().findViewById<RelativeLayout>(R.id.picker_container)

        // Place the picker at the given x and 70px above the given y
        pickerContainer.layoutParams = (pickerContainer.layoutParams as LinearLayout.LayoutParams).let {
            // The cast needs the container's parent to be a LinearLayout. For example, y = 500
            // gives a top margin of 500 − 70 = 430 px. Right and bottom margins are kept.
            it.setMargins(xCoordinate.toInt(), yCoordinate.toInt() - (0.07 * 1000).toInt(), it.rightMargin, it.bottomMargin)
            it
        }

    }

    private fun initialAction() {

        // Clearing first means the group holds only the buttons built below, even when the view is
        // created again.
        requireView().findViewById<RadioGroup>(R.id.frequency_spinner).removeAllViews()

        // Buttons are added in list order, so a button's child index equals its position in
        // listValue.
        listValue.map { item ->

            val radioButton = RadioButton(requireContext())
            radioButton.textAlignment = View.TEXT_ALIGNMENT_CENTER
            radioButton.text = item
            // Each button needs a distinct id for the RadioGroup to track which one is checked.
            radioButton.id = View.generateViewId()
            // The radio circle is removed, and the background drawable is left to show the item
            // and its state.
            radioButton.setButtonDrawable(null)
            radioButton.setBackgroundResource(R.drawable.frequency_spinner_item_background)

            val layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            // Only the left padding changes, to 8 px; the other sides keep their current values.
            radioButton.setPadding(8, radioButton.paddingTop, radioButton.paddingRight, radioButton.paddingBottom)

            requireView().findViewById<RadioGroup>(R.id.frequency_spinner).addView(radioButton, layoutParams)

        }

        requireView().findViewById<RadioGroup>(R.id.frequency_spinner).setOnCheckedChangeListener { _, checkedId -> run {
            // Maps the checked id back to a child index. For example, checking the third string
            // gives 2.
            val index = requireView().findViewById<RadioGroup>(R.id.frequency_spinner).indexOfChild(requireView().findViewById<RadioGroup>(R.id.frequency_spinner).findViewById(checkedId))
            selected.invoke(index)
            // selected runs before dismiss(), and dismiss() then leads to onDismiss and the
            // dismiss listener.
            dismiss()
        } }

    }

    fun setSpinnerData(data: List<String>) {
        // This writes into the existing arguments bundle, so the list is kept if the dialog is
        // recreated.
        requireArguments().putStringArrayList("data", ArrayList(data))
    }

    /**
     * Passing null, the default, removes any listener set before.
     */
    fun setFrequencySpinnerDismissListener(action: ((f: DialogFragment) -> Unit)? = null) {
        onDialogDismiss = action
    }

}
