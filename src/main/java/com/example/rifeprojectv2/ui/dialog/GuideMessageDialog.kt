/*
 * Shows a full-screen guide message that can be cancelled, closes when its content area is tapped,
 * and reports the dismissal through an optional callback. The caller sets the message and the
 * callback as plain fields before the view is created, and onViewCreated copies the message into
 * the layout and wires up the tap. Before showing, it removes any fragment already registered
 * under TAG.
 */
package com.example.rifeprojectv2.ui.dialog

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.util.alphaClick

class GuideMessageDialog : DialogFragment() {

    companion object {
        const val TAG = "GUIDE-MESSAGE"
    }

    private var dialogButtonClickListener: OnDialogButtonClickListener? = null
    /**
     * These values are held only in fields, not in arguments, so a fragment that the system
     * recreates starts again from these defaults.
     */
    private var dialogMessage = ""
    private var positiveButtonText = "OK"
    private var negativeButtonText = ""
    private var onDismiss: ((f: DialogFragment) -> Unit)? = null

    override fun onStart() {
        super.onStart()
        dialog?.run {
            // Unlike the confirmation dialog, this one closes on back press and outside taps, and
            // those paths also reach onDismiss.
            setCancelable(true)
            window?.setDimAmount(0f)
            window?.setLayout((ViewGroup.LayoutParams.MATCH_PARENT), (ViewGroup.LayoutParams.MATCH_PARENT))
            window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(requireContext(), R.color.colorDimDialog)))
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the framework's own dismissal on every close path: tap, back press or outside
        // touch.
        onDismiss?.invoke(this@GuideMessageDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.re_layout_guide_message_dialog, container, false)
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
            negativeButtonText.isEmpty() -> {
            }
            else -> {
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.message).text = dialogMessage
        getDialogListener()
    }

    private fun initialAction() {
        requireView().findViewById<LinearLayout>(R.id.container).alphaClick().setOnClickListener {
            // dismissAllowingStateLoss avoids an exception if the tap arrives after the host has
            // saved its state.
            dismissAllowingStateLoss()
        }
    }

    /**
     * Get dialog listeners
     */
    private fun getDialogListener() {
        dialogButtonClickListener = when {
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
        this.dialogMessage = message
    }

    /**
     * Set on dismiss listener
     */
    fun setOnDismissListener(onDismiss: ((f: DialogFragment) -> Unit)? = null) {
        this.onDismiss = onDismiss
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Any dialog already tagged TAG is removed first. Both transactions are committed on the
        // same manager and run in order, so passing TAG as the tag keeps a single guide on screen.
        val guideDialog = manager.findFragmentByTag(TAG)
        guideDialog?.let {
            manager.beginTransaction().remove(it).commit()
        }
        super.show(manager, tag)
    }
}
