/*
 * Shows a guide message card inside a FrameLayout and keeps a persisted on/off switch for it. The
 * layout is inflated and hidden at construction. setGuideButton then binds an ImageView whose
 * clicks flip isActive, store it through setCache under GUIDE_SP, refresh visibility and icon
 * through shouldShow, and report the new state. setMessage keeps the raw text and renders a [RED]
 * split, while show splits on [TITLE] and makes the card visible only for a non-empty message when
 * the guide is active or the call forces it. Cache reads and writes need cx, which only
 * setGuideButton assigns.
 */
package com.example.rifeprojectv2.ui.custom

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.util.getCache
import com.example.rifeprojectv2.util.setCache
import com.example.rifeprojectv2.util.debug

class GuideDialogMessageView : FrameLayout {

    /**
     * Whether the guide may appear; false until checkGuide reads the cache or a forced or clicked
     * toggle sets it.
     */
    var isActive = false
    var guideView: ImageView? = null
    /**
     * Drawable resource ids for the toggle's two states, 0 until setGuideButton sets them.
     */
    var icActive = 0
    var icDeActive = 0
    val GUIDE_SP = "guide_sp"
    /**
     * Context used for the cache; while it is null, cacheActive and getCacheActive do nothing.
     */
    var cx: Context? = null
    private var onViewHide: ((View) -> Unit)? = null
    // The message as last set, markers included; the text view holds it without them.
    private var fullMessage = ""

    constructor(context: Context) : super(context) {
        setupView()
        initialAction()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupView()
        initialAction()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setupView()
        initialAction()
    }

    private fun initialAction() {

    }

    /**
     * Set by show(msg, ...) to its forceShow value; while true, shouldShow leaves visibility alone
     * so a forced message survives toggles, though the icon still updates.
     */
    var nowForceShow = false

    fun shouldShow() {
        if (!nowForceShow)
            if (isActive)
                show(forceShow = false)
            else
                hide()
        guideView?.setImageResource(if (isActive) icActive else icDeActive)
    }

    private fun cacheActive() {
        cx?.let {
            setCache(GUIDE_SP, it, isActive.toString(), -1)
        }
    }

    /**
     * An empty cache or a stored "true" makes the guide active; any other stored value leaves
     * isActive as it already was.
     */
    private fun getCacheActive() {
        cx?.let {
            if (getCache(GUIDE_SP, it).isEmpty()) isActive = true
            else if (getCache(GUIDE_SP, it) == true.toString()) isActive = true
        }
    }

    fun setGuideButton(
        context: Context,
        view: ImageView,
        icActive: Int,
        icDeActive: Int,
        forceActive: Boolean = false,
        onChange: ((state: Boolean) -> Unit)? = null
    ) {
        cx = context
        this.guideView = view
        this.icActive = icActive
        this.icDeActive = icDeActive
        // Forcing writes "true" before checkGuide runs, so the cache read there keeps the guide
        // active.
        if (forceActive) {
            isActive = true
            cacheActive()
        }
        // Each click flips and persists the state before reapplying visibility, so onChange
        // receives the value already saved.
        view.setOnClickListener {
            isActive = !isActive
            cacheActive()
            shouldShow()
            onChange?.invoke(isActive)
        }

        checkGuide()
    }

    fun checkGuide() {
        getCacheActive()
        "Check guide status : $isActive".debug()

        shouldShow()
    }

    private fun setupView() {

        inflate(context, R.layout.re_layout_guide_message_dialog, this)
        // Starts hidden; onViewHide is still null here, so no callback fires during construction.
        hide()
    }

    fun setMessage(msg: String?): GuideDialogMessageView {
        msg?.let { _msg ->
            fullMessage = _msg
            // Only the first two pieces are used: "Tap here[RED]now" shows "Tap here" in black and
            // "now" in bold red, and text after a second marker is dropped. A null msg changes
            // nothing.
            if (_msg.split("[RED]").size > 1) {
                val highlightedString = SpannableStringBuilder()
                val blackPart = SpannableString(_msg.split("[RED]")[0])
                blackPart.setSpan(ForegroundColorSpan(Color.BLACK), 0, blackPart.length, 0)
                highlightedString.append(blackPart)
                val redPart = SpannableString(_msg.split("[RED]")[1])
                redPart.setSpan(ForegroundColorSpan(Color.RED), 0, redPart.length, 0)
                redPart.setSpan(StyleSpan(Typeface.BOLD), 0, redPart.length, 0)
                highlightedString.append(redPart)
                findViewById<AppCompatTextView>(R.id.message).setText(
                    highlightedString,
                    TextView.BufferType.SPANNABLE
                )
            } else {
                findViewById<AppCompatTextView>(R.id.message).setText(_msg)
            }
        }
        return this
    }

    fun show(msg: String?, color: String = "#deedf3", forceShow: Boolean = false) {

        msg?.let { _msg ->
            setMessage(_msg)
            findViewById<CardView>(R.id.card).apply {
                // Color.parseColor throws IllegalArgumentException for a colour string it cannot
                // parse.
                setCardBackgroundColor(Color.parseColor(color))
            }
            nowForceShow = forceShow
            show(forceShow = forceShow)
        }
    }

    fun show(forceShow: Boolean = false) {
        // Without force the view is hidden first, without the onViewHide callback, and shown again
        // only if the condition below holds.
        if (!forceShow) visibility = View.GONE
        if (fullMessage.isNotEmpty() && (isActive || forceShow)) {
            // For "Hint[TITLE]Body" the title shows "Hint" and the message "Body"; the body is set
            // as plain text from the raw message, replacing any spans from setMessage.
            if (fullMessage.contains("[TITLE]")) {
                fullMessage.split("[TITLE]").also {
                    if (it.size > 1) {
                        findViewById<AppCompatTextView?>(R.id.message_title)?.text = it[0]
                        findViewById<AppCompatTextView?>(R.id.message)?.text = it[1]
                        findViewById<AppCompatTextView?>(R.id.message_title)?.visibility = View.VISIBLE
                        findViewById<View?>(R.id.message_title_padding)?.visibility = View.VISIBLE
                    }
                }
                visibility = View.VISIBLE
            } else {
                // Without a title marker the title row is collapsed and the message keeps the text
                // setMessage rendered.
                findViewById<AppCompatTextView?>(R.id.message_title)?.visibility = View.GONE
                findViewById<View?>(R.id.message_title_padding)?.visibility = View.GONE
                visibility = View.VISIBLE
            }
        }
    }

    fun hide() {
        visibility = View.GONE
        // Every hide, including those from shouldShow after a toggle click, notifies the listener.
        onViewHide?.invoke(this)
    }

    fun hideIf(msg: String) {
        // Compares with the displayed text, which lacks markers: after setMessage("A[RED]B") the
        // match is "AB", and with a title shown only the body counts.
        if (currentMessage == msg) {
            hide()
        }
    }

    val currentMessage: String
        get() = findViewById<AppCompatTextView>(R.id.message).text.toString()

    fun setOnViewHideListener(callback: ((View) -> Unit)? = null): GuideDialogMessageView {
        onViewHide = callback
        return this
    }

    fun setKeyboardUpDown(isUp: Boolean) {
        "Keyboard up : $isUp".debug()

        // The bottom margin is 56 dp while the keyboard is down and 0 while it is up.
        findViewById<LinearLayout?>(R.id.container_cc)?.setMargins(
            bottomMarginDp = if (isUp) 0 else 8 * 7
        )
    }

    fun View.setMargins(
        leftMarginDp: Int? = null,
        topMarginDp: Int? = null,
        rightMarginDp: Int? = null,
        bottomMarginDp: Int? = null,
    ) {
        // Does nothing unless the parameters support margins; a null argument leaves that side
        // unchanged, and the others are converted from dp to pixels.
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            leftMarginDp?.run { params.leftMargin = dpToPx(context) }
            topMarginDp?.run { params.topMargin = dpToPx(context) }
            rightMarginDp?.run { params.rightMargin = dpToPx(context) }
            bottomMarginDp?.run { params.bottomMargin = dpToPx(context) }
            requestLayout()
        }
    }

    fun Int.dpToPx(context: Context): Int {
        // The result is truncated toward zero: 7 dp at density 1.5 gives 10.5, thus 10 px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }
}
