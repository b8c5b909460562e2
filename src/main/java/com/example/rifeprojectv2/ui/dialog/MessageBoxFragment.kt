/*
 * Hosts a message box with a title, body text and up to three buttons, embedded as a plain
 * fragment rather than a dialog. onViewCreated records the layout's default height and button
 * colours, wires each button to a callback field, then marks the fragment ready and runs the
 * onReady callback. Every view setter goes through requireView, so it must run between
 * onViewCreated and onDestroyView, and setOnReady is the way to defer such calls until the view
 * exists. Click callbacks are read at tap time, so they can be set before or after the view is
 * built.
 */
package com.example.rifeprojectv2.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.util.alphaClick

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [MessageBoxFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MessageBoxFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var onClickLeftButton: (() -> Unit)? = null
    private var onClickMiddleButton: (() -> Unit)? = null
    private var onClickRightButton: (() -> Unit)? = null
    private var onReady: (() -> Unit)? = null
    private var isReady = false
    /**
     * The default values are captured on each view creation so callers can restore the original
     * look, for example by passing the colours back to setButtonsColor.
     */
    var defaultDialogHeight = 0
        private set
    var defaultBorderThickness = 0
        private set
    var defaultLeftButtonColor = 0
        private set
    var defaultMiddleButtonColor = 0
        private set
    var defaultRightButtonColor = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_message_box, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<CardView>(R.id.messageBoxBackground)!!.also {
            // This is the layout's declared height, which may be a negative constant such as
            // WRAP_CONTENT (-2) rather than a size in pixels.
            defaultDialogHeight = it.layoutParams.height
        }
        requireView().findViewById<Button>(R.id.messageBoxLeftButton)!!.also {
            defaultLeftButtonColor = it.solidColor
        }
        requireView().findViewById<Button>(R.id.messageBoxMiddleButton)!!.also {
            defaultMiddleButtonColor = it.solidColor
        }
        requireView().findViewById<Button>(R.id.messageBoxRightButton)!!.also {
            defaultRightButtonColor = it.solidColor
        }

        handleObjectsListeners()
        // The fragment is marked ready only after the listeners are wired, so code run from
        // onReady can rely on working buttons.
        isReady = true
        onReady?.invoke()
    }

    fun setOnReady(function: (() -> Unit)?) {
        onReady = function
        // If the view already exists, the callback runs at once. It is also kept, so every later
        // onViewCreated runs it again.
        if (isReady) {
            function!!()
        }
    }

    private fun handleObjectsListeners() {
        requireView().findViewById<FrameLayout>(R.id.messageBoxFrame)?.also {
            it.alphaClick().also { view ->
                view.setOnClickListener {
                    // Setting a click listener makes the frame clickable, so taps on it are
                    // consumed here and only logged instead of reaching views behind the box.
                    println("messageBoxFrame is clicked.")
                }
            }
        }
        requireView().findViewById<Button>(R.id.messageBoxLeftButton)?.also {
            it.alphaClick().also { view ->
                view.setOnClickListener {
                    // The callback is looked up at click time, so a later setOnClickLeftButton
                    // takes effect without rewiring the button.
                    this.onClickLeftButton?.invoke()
                }
            }
        }
        requireView().findViewById<Button>(R.id.messageBoxMiddleButton)?.also {
            it.alphaClick().also { view ->
                view.setOnClickListener {
                    this.onClickMiddleButton?.invoke()
                }
            }
        }
        requireView().findViewById<Button>(R.id.messageBoxRightButton)?.also {
            it.alphaClick().also { view ->
                view.setOnClickListener {
                    this.onClickRightButton?.invoke()
                }
            }
        }
    }

    fun setButtonsVisibility(isLeftButtonVisible: Boolean, isMiddleButtonVisible: Boolean, isRightButtonVisible: Boolean) {
        // A hidden side button becomes INVISIBLE and keeps its space, while a hidden middle button
        // becomes GONE. For example, (true, false, true) keeps the left and right buttons in place
        // and collapses the middle one.
        if (isLeftButtonVisible) {
            requireView().findViewById<Button>(R.id.messageBoxLeftButton)?.also {
                it.visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<Button>(R.id.messageBoxLeftButton)?.also {
                it.visibility = View.INVISIBLE
            }
        }

        if (isMiddleButtonVisible) {
            requireView().findViewById<Button>(R.id.messageBoxMiddleButton)?.also {
                it.visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<Button>(R.id.messageBoxMiddleButton)?.also {
                it.visibility = View.GONE
            }
        }

        if (isRightButtonVisible) {
            requireView().findViewById<Button>(R.id.messageBoxRightButton)?.also {
                it.visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<Button>(R.id.messageBoxRightButton)?.also {
                it.visibility = View.INVISIBLE
            }
        }
    }

    fun setButtonsText(leftButtonText: String?, middleButtonText: String?, rightButtonText: String?) {
        // A null argument leaves that button's text unchanged, so setButtonsText(null, "OK", null)
        // relabels only the middle button.
        if (leftButtonText != null) {
            requireView().findViewById<Button>(R.id.messageBoxLeftButton)?.also {
                it.text = leftButtonText
            }
        }
        if (middleButtonText != null) {
            requireView().findViewById<Button>(R.id.messageBoxMiddleButton)?.also {
                it.text = middleButtonText
            }
        }
        if (rightButtonText != null) {
            requireView().findViewById<Button>(R.id.messageBoxRightButton)?.also {
                it.text = rightButtonText
            }
        }
    }

    fun setButtonsColor(leftButtonColor: Int?, middleButtonColor: Int?, rightButtonColor: Int?) {
        // As with the text setter, null keeps the current colour. Each value is passed to
        // setBackgroundColor as a colour int, not a resource id.
        if (leftButtonColor != null) {
            requireView().findViewById<Button>(R.id.messageBoxLeftButton)?.also {
                it.setBackgroundColor(leftButtonColor)
            }
        }
        if (middleButtonColor != null) {
            requireView().findViewById<Button>(R.id.messageBoxMiddleButton)?.also {
                it.setBackgroundColor(middleButtonColor)
            }
        }
        if (rightButtonColor != null) {
            requireView().findViewById<Button>(R.id.messageBoxRightButton)?.also {
                it.setBackgroundColor(rightButtonColor)
            }
        }
    }

    fun setOnClickLeftButton(function: () -> Unit) {
        this.onClickLeftButton = function
    }

    fun setOnClickMiddleButton(function: () -> Unit) {
        this.onClickMiddleButton = function
    }

    fun setOnClickRightButton(function: () -> Unit) {
        this.onClickRightButton = function
    }

    fun showTitleText() {
        requireView().findViewById<TextView>(R.id.messageBoxTitle)!!.also {
            it.visibility = View.VISIBLE
        }
    }

    fun hideTitleText() {
        requireView().findViewById<TextView>(R.id.messageBoxTitle)!!.also {
            // GONE removes the title from layout entirely, and showTitleText restores it as
            // VISIBLE.
            it.visibility = View.GONE
        }
    }

    fun setTitleText(text: String) {
        requireView().findViewById<TextView>(R.id.messageBoxTitle)!!.also {
            it.text = text
        }
    }

    fun setDialogHeight(h: Int) {
    }

    fun setDialogText(text: String) {
        requireView().findViewById<TextView>(R.id.messageBoxBody)!!.also {
            it.text = text
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment MessageBoxFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MessageBoxFragment().apply {
                // The two strings go into arguments so onCreate can read them back, including
                // after the system recreates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
