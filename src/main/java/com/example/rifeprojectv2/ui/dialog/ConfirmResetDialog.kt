/*
 * Shows a full-screen, non-cancelable message dialog with a positive button and an optional
 * negative button. Callers set the message, button texts and message gravity through setters
 * before the view is built, because initialView reads them only once. Button taps go to whichever
 * of the host activity or parent fragment implements OnDialogButtonClickListener. Neither button
 * closes the dialog; the listener receives the dialog and decides what happens next.
 */
package com.example.rifeprojectv2.ui.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.util.alphaClick

class ConfirmResetDialog : DialogFragment() {

    /**
     * Set in initialView; when neither host implements the interface, it stays null and button
     * taps are ignored.
     */
    private var dialogButtonClickListener: OnDialogButtonClickListener? = null
    // The setters write to the arguments, so a recreated dialog shows the same texts.
    private val dialogMessage get() = arguments?.getString("message") ?: ""
    /**
     * The positive button falls back to "OK", and an empty negative text hides the negative
     * button.
     */
    private val positiveButtonText get() = arguments?.getString("positive") ?: "OK"
    private val negativeButtonText get() = arguments?.getString("negative") ?: ""
    /**
     * Any value accepted by TextView.setGravity works; Gravity.CENTER is used when none was set.
     */
    private val messageGravity: Int get() = arguments?.getInt("gravity", Gravity.CENTER) ?: Gravity.CENTER
    /**
     * Creates and attaches a bundle the first time a setter runs, so setters work on a dialog
     * built without arguments.
     */
    private fun args() = arguments ?: Bundle().also { arguments = it }

    /**
     * The same window setup as ConfirmReconnectedDialog: it cannot be cancelled and fills the
     * screen with a colored background.
     */
    override fun onStart() {
        super.onStart()
        dialog?.run {
            setCancelable(false)
            window?.setDimAmount(0.0f)
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            window?.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorDimDialog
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
        return inflater.inflate(R.layout.re_layout_confirm_reset_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initialView()
        initialAction()
    }

    private fun initialView() {
        // The negative button is visible exactly when its text is non-empty; an empty or missing
        // "negative" value hides it with GONE, so it takes no space.
        if (negativeButtonText.isEmpty()) {
            requireView().findViewById<AppCompatButton>(R.id.negative_button).run {
                visibility = View.GONE
            }
        } else {
            requireView().findViewById<AppCompatButton>(R.id.negative_button).run {
                visibility = View.VISIBLE
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.message).run {
            text = dialogMessage
        }

        // The text is applied only when the button will be shown.
        if (negativeButtonText.isNotEmpty()) {
            requireView().findViewById<AppCompatButton>(R.id.negative_button).run {
                visibility = View.VISIBLE
            }
            requireView().findViewById<AppCompatButton>(R.id.negative_button).run {
                text = negativeButtonText
            }
        } else {
            requireView().findViewById<AppCompatButton>(R.id.negative_button).run {
                visibility = View.GONE
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.positive_button).run {
            text = positiveButtonText
        }

        requireView().findViewById<AppCompatTextView>(R.id.message).run {
            gravity = messageGravity
        }

        // Resolved again each time the view is created, so a recreated dialog reconnects to its
        // current host.
        getDialogListener()
    }

    private fun initialAction() {

        requireView().findViewById<AppCompatButton>(R.id.negative_button).run {
            alphaClick()?.setOnClickListener {
                // The dialog instance is passed so the listener can dismiss it or tell which
                // dialog sent the tap.
                dialogButtonClickListener?.onNegativeButtonClick(this@ConfirmResetDialog)
            }
        }


        requireView().findViewById<AppCompatButton>(R.id.positive_button).run {
            alphaClick()?.setOnClickListener {
                dialogButtonClickListener?.onPositiveButtonClick(this@ConfirmResetDialog)
            }
        }


    }

    /**
     * The activity is checked first, so if both the activity and the parent fragment implement the
     * interface, the activity gets the taps.
     */
    private fun getDialogListener() {
        dialogButtonClickListener =
            if (requireActivity() is OnDialogButtonClickListener) {
                requireActivity() as OnDialogButtonClickListener
            } else if (parentFragment is OnDialogButtonClickListener) {
                parentFragment as OnDialogButtonClickListener
            } else {
                null
            }
    }

    /**
     * Stored in the arguments, not applied to the view; a call made after the view is built shows
     * only if the view is created again.
     */
    fun setMessage(message: String) {
        args().putString("message", message)
    }

    fun setPositiveButtonText(text: String) {
        args().putString("positive", text)
    }

    fun setNegativeButtonText(text: String) {
        args().putString("negative", text)
    }

    fun setMessageGravity(gravity: Int) {
        args().putInt("gravity", gravity)
    }
}
