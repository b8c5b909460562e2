/*
 * Shows a three-button confirmation panel as an ordinary fragment, not a dialog window.
 * onCreateView inflates the layout, caches its views in nullable fields, records the background's
 * starting height and attaches click listeners. The public setters reach those views through safe
 * calls, so any setter called before onCreateView does nothing. Click callbacks live in separate
 * fields that the listeners read only at click time, so callers may register them before or after
 * the view exists.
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

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ConfirmDialogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ConfirmDialogFragment : Fragment() {

    var mainFrame: FrameLayout? = null
    var leftButton: Button? = null
    var middleButton: Button? = null
    var rightButton: Button? = null
    var dialogText: TextView? = null
    var dialogBackground: CardView? = null
    var titleText: TextView? = null
    /**
     * Height copied from the background's layout params at inflation: a pixel size or a negative
     * LayoutParams constant such as WRAP_CONTENT, and 0 if the background view was not found.
     */
    private var defaultDialogHeight: Int = 0

    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null

    /**
     * A button whose callback is still null does nothing when tapped.
     */
    private var onClickLeftButton: (() -> Unit)? = null
    private var onClickMiddleButton: (() -> Unit)? = null
    private var onClickRightButton: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments exist only when the fragment came from newInstance; otherwise both values stay
        // null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_confirm_dialog, container, false)
        mainFrame = view.findViewById(R.id.confirmDialogFrame)
        leftButton = view.findViewById(R.id.confirmDialogLeftButton)
        middleButton = view.findViewById(R.id.confirmDialogMiddleButton)
        rightButton = view.findViewById(R.id.confirmDialogRightButton)
        dialogBackground = view.findViewById(R.id.confirmDialogBackground)
        titleText = view.findViewById(R.id.confirmDialogTitleText)
        dialogText = view.findViewById(R.id.confirmDialogBodyText)

        // Captured before any setDialogHeight call can change it, so getDefaultDialogHeight gives
        // the layout's own value; a recreated view captures it again from the fresh layout.
        if(dialogBackground != null){
            defaultDialogHeight = dialogBackground!!.layoutParams.height
        }

        handleObjectsListeners()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun handleObjectsListeners(){
        // Setting a listener makes the frame clickable, so taps on empty areas of it are consumed
        // here instead of reaching views behind the fragment.
        mainFrame?.setOnClickListener {
            println("confirmDialogFrame is clicked.")
        }
        // The listener is attached only if alphaClick() returns non-null, and it reads
        // onClickLeftButton when clicked, so a later setOnClickLeftButton still takes effect.
        leftButton?.alphaClick()?.setOnClickListener {
            onClickLeftButton?.invoke()
        }
        middleButton?.alphaClick()?.setOnClickListener {
            onClickMiddleButton?.invoke()
        }
        rightButton?.alphaClick()?.setOnClickListener {
            onClickRightButton?.invoke()
        }
    }

    /**
     * Hidden buttons become INVISIBLE, not GONE, so they keep their space and the visible buttons
     * stay in place.
     */
    fun setButtonsVisibility(isLeftButtonVisible:Boolean, isMiddleButtonVisible:Boolean, isRightButtonVisible:Boolean){
        if(isLeftButtonVisible){
            leftButton?.visibility = View.VISIBLE
        }else{
            leftButton?.visibility = View.INVISIBLE
        }
        if(isMiddleButtonVisible){
            middleButton?.visibility = View.VISIBLE
        }else{
            middleButton?.visibility = View.INVISIBLE
        }
        if(isRightButtonVisible){
            rightButton?.visibility = View.VISIBLE
        }else{
            rightButton?.visibility = View.INVISIBLE
        }
    }

    /**
     * A null argument keeps that button's current text, while an empty string clears it.
     */
    fun setButtonsText(leftButtonText: String?, middleButtonText: String?, rightButtonText: String?){
        if(leftButtonText != null){
            leftButton?.text = leftButtonText
        }
        if(middleButtonText != null){
            middleButton?.text = middleButtonText
        }
        if(rightButtonText != null){
            rightButton?.text = rightButtonText
        }
    }

    /**
     * A null argument leaves that button's background untouched; any other value is applied as a
     * color int.
     */
    fun setButtonsColor(leftButtonColor: Int?, middleButtonColor: Int?, rightButtonColor: Int?){
        if(leftButtonColor != null){
            leftButton?.setBackgroundColor(leftButtonColor)
        }
        if(middleButtonColor != null){
            middleButton?.setBackgroundColor(middleButtonColor)
        }
        if(rightButtonColor != null){
            rightButton?.setBackgroundColor(rightButtonColor)
        }
    }

    /**
     * Replaces any earlier callback, since only one is kept per button.
     */
    fun setOnClickLeftButton(function: () -> Unit){
        onClickLeftButton = function
    }

    fun setOnClickMiddleButton(function: () -> Unit){
        onClickMiddleButton = function
    }

    fun setOnClickRightButton(function: () -> Unit){
        onClickRightButton = function
    }

    fun showDialogBackground(){
        dialogBackground?.visibility = View.VISIBLE
    }

    /**
     * INVISIBLE keeps the background's space in the layout, unlike hideTitleText.
     */
    fun hideDialogBackground(){
        dialogBackground?.visibility = View.INVISIBLE
    }

    fun showTitleText(){
        titleText?.visibility = View.VISIBLE
    }

    /**
     * GONE removes the title from layout, so views laid out after it can take its space.
     */
    fun hideTitleText(){
        titleText?.visibility = View.GONE
    }

    fun setTitleText(text: String){
        titleText?.text = text
    }

    fun setDialogText(text: String){
        dialogText?.text = text
    }

    /**
     * Returns 0 until onCreateView has run.
     */
    fun getDefaultDialogHeight() = defaultDialogHeight

    /**
     * Assigning layoutParams back requests a new layout; changing the height field alone would
     * not. Passing getDefaultDialogHeight() restores the starting size.
     */
    fun setDialogHeight(h: Int){
        dialogBackground?.run {
            val params = layoutParams
            params.height = h
            layoutParams = params
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ConfirmDialogFragment.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ConfirmDialogFragment().apply {
                // The fragment keeps this bundle when it is recreated, so onCreate reads the same
                // two strings again.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
