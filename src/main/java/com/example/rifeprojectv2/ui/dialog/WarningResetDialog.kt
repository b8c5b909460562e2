/*
 * A full-screen, non-cancelable confirmation dialog with a title, a message, a positive button and
 * an optional negative button. The setters store all four texts in the fragment arguments, and
 * initialView reads them when the view is created. initialView hides the negative button when its
 * text is empty and then finds the listener on the hosting activity or the parent fragment. Button
 * clicks only forward the dialog itself to that listener, so the listener decides whether to
 * dismiss it.
 */
package com.example.rifeprojectv2.ui.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.util.alphaClick

class WarningResetDialog : DialogFragment() {

  /**
   * getDialogListener sets this in initialView. It stays null when neither host implements the
   * interface, and clicks are then ignored.
   */
  private var dialogButtonClickListener: OnDialogButtonClickListener? = null
  /**
   * Read only once in initialView, so setters must run before the view is created; they write to
   * the arguments, so a recreated dialog shows the same texts.
   */
  private val dialogTitle get() = arguments?.getString("title") ?: ""
  private val dialogMessage get() = arguments?.getString("message") ?: ""
  /**
   * Without a value, the positive text falls back to "OK", while the title, message and negative
   * text fall back to empty.
   */
  private val positiveButtonText get() = arguments?.getString("positive") ?: "OK"
  private val negativeButtonText get() = arguments?.getString("negative") ?: ""
  /**
   * The first setter call creates and attaches an empty Bundle, and later setters write into that
   * same Bundle.
   */
  private fun args() = arguments ?: Bundle().also { arguments = it }

  override fun onStart() {
    super.onStart()
    dialog?.apply {
      setCancelable(false)
      window?.apply {
        setDimAmount(0f)
        setLayout(MATCH_PARENT, MATCH_PARENT)
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(requireContext(), R.color.colorDimDialog)))
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.re_layout_warning_reset_dialog, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initialView()
    initialAction()
  }

  private fun initialView() {
    // An empty negative text, including one that was never set, hides the negative button. Any
    // non-empty text shows it.
    if(negativeButtonText.isEmpty()) requireView().findViewById<AppCompatButton>(R.id.negative_button).visibility = View.GONE else requireView().findViewById<AppCompatButton>(R.id.negative_button).visibility = View.VISIBLE
    requireView().findViewById<TextView>(R.id.title).text = dialogTitle
    requireView().findViewById<AppCompatTextView>(R.id.message).text = dialogMessage
    requireView().findViewById<AppCompatButton>(R.id.negative_button).text = negativeButtonText
    requireView().findViewById<AppCompatButton>(R.id.positive_button).text = positiveButtonText
    // The listener is looked up here, after the texts are applied and before initialAction
    // attaches the click handlers that use it.
    getDialogListener()
  }

  private fun initialAction() {
    requireView().findViewById<AppCompatButton>(R.id.negative_button).alphaClick().setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        dialogButtonClickListener?.onNegativeButtonClick(this@WarningResetDialog)
      }
    })
    requireView().findViewById<AppCompatButton>(R.id.positive_button).alphaClick().setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        dialogButtonClickListener?.onPositiveButtonClick(this@WarningResetDialog)
      }
    })
  }

  // The hosting activity takes precedence over the parent fragment as listener
  private fun getDialogListener() {
    // This runs from onViewCreated, where an activity is attached, so requireActivity returns it
    // instead of throwing.
    dialogButtonClickListener = if (requireActivity() is OnDialogButtonClickListener) requireActivity() as OnDialogButtonClickListener
    else if (parentFragment is OnDialogButtonClickListener) parentFragment as OnDialogButtonClickListener
    else null
  }

  /**
   * The keys "title", "message", "positive" and "negative" must match the getters above, or the
   * texts fall back to their defaults.
   */
  fun setTitle(title: String) {
    args().putString("title", title)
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

}
