/*
 * Shows a full-screen, non-cancelable confirmation with a message and one or two buttons, and
 * reports which button was pressed. The setters store texts and alignment in the arguments.
 * onViewCreated applies them in initialView, then wires the buttons in initialAction to a listener
 * looked up from the host.
 */
package com.example.rifeprojectv2.ui.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.util.alphaClick

class ConfirmBackupDialog : DialogFragment() {
    /**
     * These are read once, in initialView, so the setters must run before the view is created.
     * The setters write to the arguments, so a recreated dialog shows the same texts.
     */
    private val dialogMessage get() = arguments?.getString("message") ?: ""
    private val positiveButtonText get() = arguments?.getString("positive") ?: "OK"
    /**
     * The empty default hides the negative button in initialView, leaving only the positive one.
     */
    private val negativeButtonText get() = arguments?.getString("negative") ?: ""
    /**
     * A missing bundle and a missing key both give Gravity.CENTER.
     */
    private val messageGravity : Int get() = arguments?.getInt("gravity", Gravity.CENTER) ?: Gravity.CENTER
    /**
     * Attaches an empty Bundle on first use, so the setters work on an instance built without
     * arguments.
     */
    private fun args() = arguments ?: Bundle().also { arguments = it }
    /**
     * Not stored in the arguments; getDialogListener finds it again each time the view is created,
     * so a recreated dialog reaches the new host.
     */
    private var dialogButtonClickListener: OnDialogButtonClickListener? = null

    companion object {
        const val TAG = "CONFIRM-BACKUP"
    }

    override fun onStart() {
        super.onStart()
        // Back presses and outside touches cannot close the dialog, so closing is left to the
        // button listener.
        dialog?.setCancelable(false)
        // System dimming is off because the full-screen background colour set below supplies the
        // shade.
        dialog?.window?.setDimAmount(0f)
        dialog?.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorDimDialog
                )
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.re_layout_confirm_backup_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialView()
        initialAction()
    }

    private fun initialView() {
        // Example: text left at "" makes the button GONE, so it takes no space; any non-empty text
        // shows it.
        if (negativeButtonText.isEmpty()) {
            requireView().findViewById<AppCompatButton>(R.id.negative_button).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatButton>(R.id.negative_button).visibility = View.VISIBLE
        }

        requireView().findViewById<AppCompatTextView>(R.id.message).text = dialogMessage
        requireView().findViewById<AppCompatTextView>(R.id.message).gravity = messageGravity
        requireView().findViewById<AppCompatButton>(R.id.negative_button).text = negativeButtonText
        requireView().findViewById<AppCompatButton>(R.id.positive_button).text = positiveButtonText

        getDialogListener()
    }

    private fun initialAction() {
        requireView().findViewById<AppCompatButton>(R.id.negative_button).alphaClick().setOnClickListener {
            // Passes this dialog so the listener can dismiss it; if no listener was found, the
            // click does nothing.
            dialogButtonClickListener?.onNegativeButtonClick(this)
        }

        requireView().findViewById<AppCompatButton>(R.id.positive_button).alphaClick().setOnClickListener {
            dialogButtonClickListener?.onPositiveButtonClick(this)
        }
    }

    // The host activity takes precedence over the parent fragment as the listener
    private fun getDialogListener() {
        // Null when neither the activity nor the parent fragment implements the interface.
        dialogButtonClickListener = if (requireActivity() is OnDialogButtonClickListener) {
            requireActivity() as OnDialogButtonClickListener
        } else if (parentFragment is OnDialogButtonClickListener) {
            parentFragment as OnDialogButtonClickListener
        } else {
            null
        }
    }

    fun setMessage(message: String) {
        args().putString("message", message)
    }

    fun setPositiveButtonText(text: String) {
        args().putString("positive", text)
    }

    fun setNegativeButtonText(text: String) {
        args().putString("negative", text)
    }

    fun setMessageGravity(gravity : Int){
        args().putInt("gravity", gravity)
    }
}
