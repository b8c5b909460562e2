/*
 * An EditText that drops its focus when Back is released while the keyboard is up. Its getText
 * never returns null. It can also be set up as a field that wraps to at most three lines and whose
 * Done key runs a given callback.
 */
package com.example.rifeprojectv2.ui.custom

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText

class ClearFocusAppCompatEditText : AppCompatEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defaultStyle: Int) : super(
        context,
        attributeSet,
        defaultStyle
    )

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the release of Back is caught, so the press still goes to super. Returning false
        // leaves the event unconsumed, so the keyboard still gets it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            this.clearFocus()
            return false
        }
        return super.onKeyPreIme(keyCode, event)
    }

    /**
     * Callers always get an Editable. When the base text is null they get an empty, new one that
     * is not attached to the view.
     */
    override fun getText(): Editable = super.getText() ?: SpannableStringBuilder("")

    /**
     * The input type keeps the multi-line flag, so the text wraps inside the view. Horizontal
     * scrolling is off so long lines wrap rather than scroll.
     */
    fun setMultiThreeLine(callback: () -> Unit) {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        // The keyboard is told a single-line text field, so it offers Done in place of a new line.
        setRawInputType(InputType.TYPE_CLASS_TEXT)
        imeOptions = EditorInfo.IME_ACTION_DONE
        setHorizontallyScrolling(false)
        maxLines = 3
        // Done runs the callback and consumes the action. Any other action returns false so the
        // default handling still runs.
        setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> callback()
                else -> return@setOnEditorActionListener false
            }
            true
        }
    }

}
