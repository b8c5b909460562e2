/*
 * Shows a full-screen, non-cancelable dialog that closes itself when its OK button is tapped or
 * after a ten-second countdown, whichever comes first. onViewCreated starts the timer and wires
 * the button, and onDismiss stops the timer so that it cannot fire after the dialog has closed.
 */
package com.example.rifeprojectv2.ui.dialog

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.util.alphaClick

class ConfirmReconnectedDialog : DialogFragment() {

    var timer: CountDownTimer? = null

    /**
     * The dialog's window exists by onStart; back presses and outside taps cannot close it, and
     * the system dim is replaced by a full-window colored background.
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
        return inflater.inflate(R.layout.re_layout_reconnected_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs for 10000 ms and ticks every 1000 ms; the log shows whole seconds left, rounded
        // down by integer division, so 9500 ms logs 9.
        timer = object : CountDownTimer(10000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.d("ReconnectedDialog", (millisUntilFinished / 1000).toString())
            }
            override fun onFinish() {
                // Allows state loss, so closing after the host has saved its state does not throw.
                dismissAllowingStateLoss()
            }
        }
        timer?.start()
        // The listener is attached only if the button is found and alphaClick() returns non-null.
        requireView().findViewById<AppCompatButton>(R.id.button_ok)?.run{
                alphaClick()?.setOnClickListener {
                    dismissAllowingStateLoss()
                }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Cancelling stops a pending onFinish from dismissing again after the button has already
        // closed the dialog.
        timer?.cancel()
        super.onDismiss(dialog)
    }

}
