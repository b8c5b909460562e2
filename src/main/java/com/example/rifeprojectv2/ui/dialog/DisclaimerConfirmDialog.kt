/*
 * Shows a full-screen confirmation dialog that cannot be cancelled, with its message and button
 * labels stored in the fragment's arguments so they survive recreation. Callers write those values
 * with the setters before showing. onViewCreated then reads them through the getter properties,
 * hides the negative button when its label is empty, and looks up a click listener on the host.
 * Button taps go to that listener along with this dialog, and the dialog never dismisses itself,
 * so the listener decides when it closes.
 */
package com.example.rifeprojectv2.ui.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.util.alphaClick

class DisclaimerConfirmDialog : DialogFragment() {

    private var dialogButtonClickListener: OnDialogButtonClickListener? = null
    /**
     * These getters read the arguments on every access, and a missing key falls back to its
     * default, so with no setter calls the dialog shows an empty message and a single "OK" button.
     */
    private val dialogMessage get() = arguments?.getString("message") ?: ""
    private val positiveButtonText get() = arguments?.getString("positive") ?: "OK"
    private val negativeButtonText get() = arguments?.getString("negative") ?: ""
    /**
     * Creates and attaches an empty bundle on first use, so each setter can write into it without
     * a null check.
     */
    private fun args() = arguments ?: Bundle().also { arguments = it }

    override fun onStart() {
        super.onStart()
        dialog?.run {
            // Back press and outside taps cannot close the dialog; only the listener can, in
            // response to a button.
            setCancelable(false)
            // System dimming is turned off and the full-screen window is painted with
            // colorDimDialog instead, so the backdrop colour comes from resources.
            window?.setDimAmount(0f)
            window?.setLayout((ViewGroup.LayoutParams.MATCH_PARENT), (ViewGroup.LayoutParams.MATCH_PARENT))
            window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(requireContext(), R.color.colorDimDialog)))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.re_layout_alert_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialView()
        initialAction()
    }

    /**
     * Initial the Views.
     */
    private fun initialView() {
        when {
            // An empty negative label, which is the default, removes both the negative button and
            // its divider and leaves only the positive button; any non-empty label shows both.
            negativeButtonText.isEmpty() -> {
                requireView().findViewById<AppCompatButton>(R.id.negative_button).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.button_break_line).visibility = View.GONE
            }
            else -> {
                requireView().findViewById<AppCompatButton>(R.id.negative_button).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.button_break_line).visibility = View.VISIBLE
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.message).text = dialogMessage
        requireView().findViewById<AppCompatButton>(R.id.negative_button).text = negativeButtonText
        requireView().findViewById<AppCompatButton>(R.id.positive_button).text = positiveButtonText
        // The lookup runs on every view creation, so a recreated dialog binds to its current host.
        getDialogListener()
    }

    private fun initialAction() {
        requireView().findViewById<AppCompatButton>(R.id.negative_button).alphaClick().setOnClickListener {
            // The listener is read at tap time; if no host implements the interface, taps do
            // nothing.
            dialogButtonClickListener?.onNegativeButtonClick(dialog = this@DisclaimerConfirmDialog)
        }
        requireView().findViewById<AppCompatButton>(R.id.positive_button).alphaClick().setOnClickListener {
            dialogButtonClickListener?.onPositiveButtonClick(dialog = this@DisclaimerConfirmDialog)
        }
    }

    /**
     * Get dialog listeners
     */
    private fun getDialogListener() {
        dialogButtonClickListener = when {
            // The activity is checked first, so when both the activity and the parent fragment
            // implement the interface, the activity receives the clicks.
            requireActivity() is OnDialogButtonClickListener -> {
                requireActivity() as OnDialogButtonClickListener
            }
            parentFragment is OnDialogButtonClickListener -> {
                parentFragment as OnDialogButtonClickListener
            }
            else -> null
        }
    }

    /**
     * Users set dialog message
     * @param message Dialog message
     */
    fun setMessage(message: String) {
        // These are read once in initialView, so call the setters before the view is created. They
        // are kept in the arguments, so a fragment recreated from saved state shows them again.
        args().putString("message", message)
    }

    /**
     * Users set positive button text
     * @param text Positive button text
     */
    fun setPositiveButtonText(text: String) {
        args().putString("positive", text)
    }

    /**
     * Users set negative button text
     * @param text Negative button text
     */
    fun setNegativeButtonText(text: String) {
        args().putString("negative", text)
    }
}
