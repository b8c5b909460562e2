/*
 * Full-screen dialog for a lost Bluetooth link. onCreateView inflates its layout, onStart sizes
 * and colours the window once it exists, and onViewCreated connects the OK button to the host
 * activity.
 */
package com.example.rifeprojectv2.ui.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.util.alphaClick

/**
 * Shown while the Bluetooth link is down. It does not close itself: the screen dismisses it when
 * the link comes back, and its button hands over to the host's onPositiveButtonClick.
 */
class ConfirmDisconnectedDialog : DialogFragment() {

    /**
     * The window settings go in onStart because the dialog window exists by then.
     */
    override fun onStart() {
        super.onStart()
        dialog?.run {
            // The usual dim is turned off because the colorDimDialog background, stretched to full
            // screen, shades the screen instead.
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
        return inflater.inflate(R.layout.re_layout_disconnected_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the host activity does not implement OnDialogButtonClickListener, the safe cast gives
        // null and the click does nothing.
        requireView().findViewById<AppCompatButton>(R.id.button_ok)?.run {
            alphaClick()?.setOnClickListener {
                (requireActivity() as? OnDialogButtonClickListener)?.onPositiveButtonClick(this@ConfirmDisconnectedDialog)
            }
        }
    }
}
