/*
 * Renders one column of a program editor as a custom FrameLayout with a title, a name field and
 * twenty frequency fields, and keeps a DeveloperProgramPresenterModel in step with what the user
 * types. setDeveloperItemData stores the model and fills the fields. The fields' text watchers
 * then parse each edit, replace the model with a modified copy and report it through
 * onValueChanged. Focus listeners report NAME/FREQ on/off through onEditing and recolor the
 * focused field. A title tap either unlocks input or, in select mode, toggles the column's
 * highlight. All this state lives on this one view, and each constructor runs setupView before
 * initialAction.
 */
package com.example.rifeprojectv2.ui.custom

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.ui.developer.FrequencyInputFilter
import com.example.rifeprojectv2.ui.developer.model.DeveloperProgramPresenterModel
import com.example.rifeprojectv2.util.debug
import java.util.Locale

class DeveloperProgramColumn: FrameLayout {

    /**
     * Editing phase passed as the first argument of onEditing. In this class, only the name and
     * frequency focus listeners raise events, and they raise only the four NAME_/FREQ_ values.
     */
    enum class EditingOf {
        NAME_ON,
        NAME_OFF,
        FREQ_ON,
        FREQ_OFF,
        DONE,
        DONE_EDIT
    }

    /**
     * Current model for the column. Edits never mutate it: each text change replaces it with a
     * copy, so a caller holding an earlier reference does not see later typing. While it is null,
     * edits still fire onValueChanged, with null.
     */
    internal var data: DeveloperProgramPresenterModel? = null
    /**
     * Highlight toggle flipped by title taps in select mode. setSelectMode does not reset it, so
     * leaving and re-entering select mode keeps the last toggle state.
     */
    private var isCurrentSelect: Boolean = false
    /**
     * When true, a title tap toggles selection instead of unlocking input, and validateInputState
     * disables every field instead of enabling the frequency fields.
     */
    private var isSelectMode: Boolean = false
    /**
     * Receives the updated model after every name or frequency text change, including changes made
     * by setDeveloperItemData itself.
     */
    private var onValueChanged: ((data: DeveloperProgramPresenterModel?) -> Unit)? = null
    /**
     * True when the column holds no program yet. setDeveloperItemData derives it from frequency 1,
     * and it is passed as the second argument of most onEditing calls.
     */
    internal var isNew: Boolean = true
    private var onTitleClick: (() -> Unit)? = null
    /**
     * Receives the 1-based position (1..20) of the frequency field that just gained focus.
     */
    private var onFreqFocusChanged: ((Int) -> Unit)? = null
    /**
     * Called as (phase, isNew flag, allEmpty). In this class, every call passes true for allEmpty.
     */
    internal var onEditing: ((EditingOf, Boolean, allEmpty: Boolean) -> Unit)? = null

    /**
     * Resting color of the title and name field, restored when the name loses focus or selection
     * is cleared. Until setColor runs it is -1, which as an ARGB int is opaque white.
     */
    private var itemColor: Int = -1

    /**
     * setupView must run first: it inflates the layout that initialAction looks up. Because the
     * text watchers are added afterwards, the initial disabling in setupView does not trigger
     * them.
     */
    constructor(context: Context):super(context) {
        setupView()
        initialAction()
    }
    constructor(context: Context, attrs: AttributeSet):super(context, attrs) {
        setupView()
        initialAction()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int):super(context, attrs, defStyleAttr) {
        setupView()
        initialAction()
    }

    fun isNew(): Boolean {
        return isNew
    }

    /**
     * Only sets the flag. A later setDeveloperItemData recomputes it from the model and overwrites
     * this value.
     */
    fun setNew(b: Boolean) {
        isNew = b
    }

    /**
     * Same effect as assigning onEditing directly. Only one callback is kept, and a second call
     * replaces the first.
     */
    fun setEditingCallback(cb: (EditingOf, isNew: Boolean, allEmpty: Boolean) -> Unit) {
        onEditing = cb
    }

    /**
     * Controls the overlay holder over the column: enable hides it and drops its click listener,
     * while disable shows it with a touch listener built from the activity. If the layout has no
     * holder, the call does nothing.
     */
    fun touchEnable(act: LocalizeAppCompatActivity, enable: Boolean) {
        (this.findViewById<LinearLayout>(R.id.column_container_holder)).also { col ->
            if (col != null) {
                if (enable) {
                    // GONE removes the holder from layout, so touches reach the fields underneath
                    // again.
                    col.visibility = GONE
                    col.setOnClickListener(null)
                }
                else {
                    col.visibility = VISIBLE
                    // the holder swallows touches while the column is not editable
                    col.setOnTouchListener(TouchEnableListener(enable, act))
                }
            }
        }
    }

    private fun setupView() {
        // Inflates the column layout as children of this FrameLayout. Every findViewById in this
        // class depends on it.
        inflate(context, R.layout.re_developer_program_column, this)
        // The column starts read-only. A title tap outside select mode, or a later
        // validateInputState, unlocks it.
        setDisableOrEnableInput(false)

        findViewById<EditText>(R.id.set_name).apply {
            // On focus changes of the name field, reports NAME_ON or NAME_OFF and swaps its
            // background between the selection color and itemColor.
            onFocusChangeListener = object : OnFocusChangeListener {
                override fun onFocusChange(view: View, hasFocus: Boolean) {
                    // allEmpty is always passed as true here, whatever the field holds.
                    onEditing?.invoke(if (hasFocus) EditingOf.NAME_ON else EditingOf.NAME_OFF, isNew(), true)
                    // The background chosen depends on focus. On losing focus the soft keyboard is
                    // also hidden from this field's window before itemColor is restored.
                    setBackgroundColor(
                        if (hasFocus)
                            ResourcesCompat.getColor(context.resources, R.color.colorSuperSweepSelectedRow, context.theme)
                        else {
                            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                                view.windowToken,
                                0
                            )
                            // itemColor comes from the last setColor. Without one it is the
                            // default -1.
                            itemColor
                        }
                    )
                }
            }
        }
        // Assigning filters replaces the whole filter array, so any input filters declared on
        // these fields in the layout are dropped in favor of a single FrequencyInputFilter. The
        // same holds for all twenty fields.
        findViewById<EditText>(R.id.set__frequency_1).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_2).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_3).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_4).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_5).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_6).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_7).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_8).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_9).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_10).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_11).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_12).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_13).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_14).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_15).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_16).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_17).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_18).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_19).apply {
            filters = arrayOf(FrequencyInputFilter())
        }
        findViewById<EditText>(R.id.set__frequency_20).apply {
            filters = arrayOf(FrequencyInputFilter())
        }

        // Runs after the filters are set so each field ends up with both its filter and its focus
        // and key listeners.
        setOnFocusForFreq()
    }

    /**
     * One-shot focus veto: when true, the next frequency field that gains focus drops it at once
     * and resets the flag, so later focus changes behave normally. Other code sets it before
     * moving focus.
     */
    var clearFocus = false
    /**
     * Installs focus and key handling on the twenty frequency fields using local extension
     * helpers. Resets the clearFocus veto so it starts inactive.
     */
    private fun setOnFocusForFreq() {
        clearFocus = false

        // Focus look: a solid selection color. setDefaultLayout restores the normal drawable on
        // blur.
        fun EditText.setEditLayout() = setBackgroundColor(
            ResourcesCompat.getColor(resources, R.color.colorSuperSweepSelectedRow, context.theme))

        fun EditText.setDefaultLayout() = setBackgroundResource(R.drawable.developer_program_input_background)

        // Wires one field to its 1-based position id. The id is what onFreqFocusChanged receives
        // and what the key listener is built with.
        fun EditText.setupId(id: Int) {
            // Enter in an empty field finishes the column (DONE / DONE_EDIT).
            setOnKeyListener(FreqKeyListener(this@DeveloperProgramColumn, this, id))
            onFocusChangeListener = object : OnFocusChangeListener {
                override fun onFocusChange(view: View, hasFocus: Boolean) {
                    "Edit position : ${id}".debug()
                    // While the veto is set, the gain is undone before any callback runs. The
                    // resulting focus loss then reports FREQ_OFF through this same listener,
                    // because the flag is already false by the time it fires.
                    if (clearFocus && hasFocus) {
                        view.clearFocus()
                        clearFocus = false
                        return
                    }
                    // Focus gain reports the position first, then the editing phase, then
                    // recolors. Blur reports FREQ_OFF and restores the drawable.
                    if (hasFocus) {
                        onFreqFocusChanged?.invoke(id)
                        // hasFocus is always true on this branch, so the flag is isNew() or id ==
                        // 1. For an existing column (isNew false), focusing field 1 reports true
                        // and focusing field 5 reports false.
                        onEditing?.invoke(EditingOf.FREQ_ON, isNew() || (hasFocus && id == 1), true)
                        // Drops the current drawable before setEditLayout applies the flat
                        // selection color.
                        view.background = null
                        (view as EditText).setEditLayout()
                    } else {
                        // On blur, the flag is isNew() alone, with no position-1 exception.
                        onEditing?.invoke(EditingOf.FREQ_OFF, isNew(), true)
                        (view as EditText).setDefaultLayout()
                    }
                }
            }
        }

        // Positions 1 to 20 follow layout field order. The ids passed here must match the
        // frequencyAtPosition_N slots that the text watchers write.
        findViewById<EditText>(R.id.set__frequency_1).apply { setupId(1) }
        findViewById<EditText>(R.id.set__frequency_2).apply { setupId(2) }
        findViewById<EditText>(R.id.set__frequency_3).apply { setupId(3) }
        findViewById<EditText>(R.id.set__frequency_4).apply { setupId(4) }
        findViewById<EditText>(R.id.set__frequency_5).apply { setupId(5) }
        findViewById<EditText>(R.id.set__frequency_6).apply { setupId(6) }
        findViewById<EditText>(R.id.set__frequency_7).apply { setupId(7) }
        findViewById<EditText>(R.id.set__frequency_8).apply { setupId(8) }
        findViewById<EditText>(R.id.set__frequency_9).apply { setupId(9) }
        findViewById<EditText>(R.id.set__frequency_10).apply { setupId(10) }
        findViewById<EditText>(R.id.set__frequency_11).apply { setupId(11) }
        findViewById<EditText>(R.id.set__frequency_12).apply { setupId(12) }
        findViewById<EditText>(R.id.set__frequency_13).apply { setupId(13) }
        findViewById<EditText>(R.id.set__frequency_14).apply { setupId(14) }
        findViewById<EditText>(R.id.set__frequency_15).apply { setupId(15) }
        findViewById<EditText>(R.id.set__frequency_16).apply { setupId(16) }
        findViewById<EditText>(R.id.set__frequency_17).apply { setupId(17) }
        findViewById<EditText>(R.id.set__frequency_18).apply { setupId(18) }
        findViewById<EditText>(R.id.set__frequency_19).apply { setupId(19) }
        findViewById<EditText>(R.id.set__frequency_20).apply { setupId(20) }
    }

    /**
     * Stores the model before filling the fields, because filling runs each field's text watcher,
     * which copies from this.data. Each of those watcher runs also fires onValueChanged and
     * validateInputState.
     */
    fun setDeveloperItemData(data: DeveloperProgramPresenterModel) {
        this.data = data
        // A negative first frequency marks the column as new. For example, -1 gives isNew true,
        // and 0.0 or 440.0 gives false.
        isNew = data.frequencyAtPosition_1 < 0.0
        setDeveloperItemValue(data)
    }

    /**
     * Passing null removes the listener. Only one listener is kept.
     */
    fun setOnValueChangedListener(onValueChanged: ((DeveloperProgramPresenterModel?) -> Unit)?) {
        this.onValueChanged = onValueChanged
    }

    /**
     * Position values are 1..20, as assigned in setOnFocusForFreq.
     */
    fun setOnFreqFocusChangedListener(callback: (Int) -> Unit) {
        this.onFreqFocusChanged = callback
    }

    /**
     * Invoked after every title tap, once the select or unlock handling has run.
     */
    fun setOnTitleClickListener(onClick: (() -> Unit)?) {
        this.onTitleClick = onClick
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.set_title).apply {
            text = title
        }
    }

    /**
     * Applies the color at once to the title and name, and keeps it as the resting color for later
     * focus loss and deselection.
     */
    fun setColor(color: Int){
        itemColor = color
        findViewById<TextView>(R.id.set_title).setBackgroundColor(color)
        findViewById<EditText>(R.id.set_name).setBackgroundColor(color)
    }

    /**
     * Changes only the flag. It takes effect on the next title tap or validateInputState call and
     * does not repaint or re-enable anything now.
     */
    fun setSelectMode(select: Boolean) {
        isSelectMode = select
    }

    /**
     * The name field only changes isEnabled, while the twenty frequency fields also change
     * isClickable.
     */
    fun setDisableOrEnableInput(enable: Boolean) {
        // The name field is the only one whose isClickable is left as the layout set it.
        findViewById<EditText>(R.id.set_name).apply {
            isEnabled = enable
        }
        // Fields 2 to 20 below repeat this pair for their own ids.
        findViewById<EditText>(R.id.set__frequency_1).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_2).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_3).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_4).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_5).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_6).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_7).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_8).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_9).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_10).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_11).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_12).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_13).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_14).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_15).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_16).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_17).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_18).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_19).apply {
            isEnabled = enable
            isClickable = enable
        }
        findViewById<EditText>(R.id.set__frequency_20).apply {
            isEnabled = enable
            isClickable = enable
        }
    }


    /**
     * Attaches the title tap handler and one text watcher per input. Each frequency watcher writes
     * only its own slot of the model.
     */
    private fun initialAction() {
        findViewById<TextView>(R.id.set_title).setOnClickListener {
            // Outside select mode, a tap unlocks all inputs but never locks them again.
            if (!isSelectMode) setDisableOrEnableInput(true)
            else {
                // In select mode each tap flips the highlight: the first tap selects, the second
                // restores itemColor.
                isCurrentSelect = !isCurrentSelect

                if (isCurrentSelect) setSelectBackgroundColor()
                else setDefaultBackgroundColor()
            }
            // Runs in both modes, after the state change above.
            onTitleClick?.invoke()
        }

        // Only afterTextChanged does work. The other two callbacks are required by TextWatcher and
        // left empty.
        findViewById<EditText>(R.id.set_name).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Replaces the model with a copy carrying the new name. An empty field stores an
                // empty name, and a null model stays null.
                data = data?.copy(name = s.toString())
                onValueChanged?.invoke(data)
            }
        })

        // Watchers for fields 1 to 20 differ only in the slot they copy into.
        findViewById<EditText>(R.id.set__frequency_1).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // valueToFloat never returns null, so value is null only when s is null. Empty or
                // unparsable text becomes -1.
                val value = s?.let { valueToFloat(it) }
                // Clearing the field therefore writes -1 into the slot, the same marker the model
                // uses for an empty position.
                if (value != null) data = data?.copy(frequencyAtPosition_1 = value)
                // Fires on every keystroke, not only when the parsed number changes.
                onValueChanged?.invoke(data)
                // Runs after each edit. Outside select mode it enables all frequency fields. In
                // select mode it disables every input again.
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_2).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_2 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_3).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_3 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_4).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_4 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_5).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_5 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_6).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_6 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_7).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_7 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_8).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_8 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_9).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_9 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_10).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_10 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_11).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_11 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_12).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_12 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_13).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_13 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_14).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_14 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_15).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_15 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_16).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_16 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_17).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_17 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_18).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_18 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        findViewById<EditText>(R.id.set__frequency_19).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_19 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
        // Last of the twenty watchers. It writes frequencyAtPosition_20, the highest slot the
        // model exposes here.
        findViewById<EditText>(R.id.set__frequency_20).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = s?.let { valueToFloat(it) }
                if (value != null) data = data?.copy(frequencyAtPosition_20 = value)
                onValueChanged?.invoke(data)
                validateInputState()
            }
        })
    }

    /**
     * Requesting focus runs field 1's focus listener, so onFreqFocusChanged(1) and FREQ_ON fire
     * unless the clearFocus veto is set. Focus may also be refused if the field is disabled.
     */
    fun setFirstFocus() {
        findViewById<EditText>(R.id.set__frequency_1)?.let { f1 ->
            f1.requestFocus()
        }
    }

    /**
     * Writes the model into the name and frequency fields. It is only called from
     * setDeveloperItemData after data is stored.
     */
    private fun setDeveloperItemValue(data: DeveloperProgramPresenterModel) {
        // clear then append, rather than replacing the text, so the watcher sees the edits as
        // ordinary text changes on the same Editable.
        findViewById<EditText>(R.id.set_name).let { setName ->
            setName.text.clear()
            setName.text.append(data.name)
        }

        // last position that holds a value; empty slots before it are shown as numbers too
        var id = 0
        // Later checks overwrite earlier ones, so id ends as the highest position above -1. For
        // example, values at positions 1 and 3 with -1 elsewhere give id 3.
        if (data.frequencyAtPosition_1 > -1f) id = 1
        if (data.frequencyAtPosition_2 > -1f) id = 2
        if (data.frequencyAtPosition_3 > -1f) id = 3
        if (data.frequencyAtPosition_4 > -1f) id = 4
        if (data.frequencyAtPosition_5 > -1f) id = 5
        if (data.frequencyAtPosition_6 > -1f) id = 6
        if (data.frequencyAtPosition_7 > -1f) id = 7
        if (data.frequencyAtPosition_8 > -1f) id = 8
        if (data.frequencyAtPosition_9 > -1f) id = 9
        if (data.frequencyAtPosition_10 > -1f) id = 10
        if (data.frequencyAtPosition_11 > -1f) id = 11
        if (data.frequencyAtPosition_12 > -1f) id = 12
        if (data.frequencyAtPosition_13 > -1f) id = 13
        if (data.frequencyAtPosition_14 > -1f) id = 14
        if (data.frequencyAtPosition_15 > -1f) id = 15
        if (data.frequencyAtPosition_16 > -1f) id = 16
        if (data.frequencyAtPosition_17 > -1f) id = 17
        if (data.frequencyAtPosition_18 > -1f) id = 18
        if (data.frequencyAtPosition_19 > -1f) id = 19
        if (data.frequencyAtPosition_20 > -1f) id = 20

        // Each field shows either an empty string or its value formatted to three decimals.
        // Because the watcher reparses the shown text, the model keeps the rounded value: 12.34567
        // becomes "12.346" and is written back as 12.346.
        findViewById<EditText>(R.id.set__frequency_1).let { f1 ->
            f1.text.clear()
            f1.text.append(
                if (data.frequencyAtPosition_1 == -1f && id < 1) "" else setValueFormat(
                    data.frequencyAtPosition_1
                )
            )
        }
        // Positions 2 to 20 follow the same rule with their own index compared against id.
        findViewById<EditText>(R.id.set__frequency_2).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_2 == -1f && id < 2) "" else setValueFormat(data.frequencyAtPosition_2))
        }
        findViewById<EditText>(R.id.set__frequency_3).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_3 == -1f && id < 3) "" else setValueFormat(data.frequencyAtPosition_3))
        }
        findViewById<EditText>(R.id.set__frequency_4).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_4 == -1f && id < 4) "" else setValueFormat(data.frequencyAtPosition_4))
        }
        findViewById<EditText>(R.id.set__frequency_5).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_5 == -1f && id < 5) "" else setValueFormat(data.frequencyAtPosition_5))
        }
        findViewById<EditText>(R.id.set__frequency_6).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_6 == -1f && id < 6) "" else setValueFormat(data.frequencyAtPosition_6))
        }
        findViewById<EditText>(R.id.set__frequency_7).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_7 == -1f && id < 7) "" else setValueFormat(data.frequencyAtPosition_7))
        }
        findViewById<EditText>(R.id.set__frequency_8).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_8 == -1f && id < 8) "" else setValueFormat(data.frequencyAtPosition_8))
        }
        findViewById<EditText>(R.id.set__frequency_9).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_9 == -1f && id < 9) "" else setValueFormat(data.frequencyAtPosition_9))
        }
        findViewById<EditText>(R.id.set__frequency_10).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_10 == -1f && id < 10) "" else setValueFormat(data.frequencyAtPosition_10))
        }
        findViewById<EditText>(R.id.set__frequency_11).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_11 == -1f && id < 11) "" else setValueFormat(data.frequencyAtPosition_11))
        }
        findViewById<EditText>(R.id.set__frequency_12).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_12 == -1f && id < 12) "" else setValueFormat(data.frequencyAtPosition_12))
        }
        findViewById<EditText>(R.id.set__frequency_13).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_13 == -1f && id < 13) "" else setValueFormat(data.frequencyAtPosition_13))
        }
        findViewById<EditText>(R.id.set__frequency_14).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_14 == -1f && id < 14) "" else setValueFormat(data.frequencyAtPosition_14))
        }
        findViewById<EditText>(R.id.set__frequency_15).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_15 == -1f && id < 15) "" else setValueFormat(data.frequencyAtPosition_15))
        }
        findViewById<EditText>(R.id.set__frequency_16).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_16 == -1f && id < 16) "" else setValueFormat(data.frequencyAtPosition_16))
        }
        findViewById<EditText>(R.id.set__frequency_17).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_17 == -1f && id < 17) "" else setValueFormat(data.frequencyAtPosition_17))
        }
        findViewById<EditText>(R.id.set__frequency_18).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_18 == -1f && id < 18) "" else setValueFormat(data.frequencyAtPosition_18))
        }
        findViewById<EditText>(R.id.set__frequency_19).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_19 == -1f && id < 19) "" else setValueFormat(data.frequencyAtPosition_19))
        }
        // Final write. After it, the model held in data reflects the formatted text of every
        // field.
        findViewById<EditText>(R.id.set__frequency_20).apply {
            text.clear()
            text.append(if (data.frequencyAtPosition_20 == -1f && id < 20) "" else setValueFormat(data.frequencyAtPosition_20))
        }
    }

    /**
     * Locks every input of the column and picks a background. Blocked uses the disabled-row color,
     * otherwise the normal input drawable. It does not touch isClickable or the title.
     */
    fun setBlockState(blocked: Boolean) {
        // Resolved once against the current theme and reused for all twenty-one fields.
        val disableColor = ResourcesCompat.getColor(context.resources, R.color.colorSuperSweepDisabledRow, context.theme)
        findViewById<EditText>(R.id.set_name).apply {
            // isEnabled is set to false whether or not blocked is true. Only the background
            // depends on the flag, so unblocking does not re-enable input.
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_1).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_2).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_3).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_4).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_5).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_6).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_7).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_8).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_9).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_10).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_11).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_12).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_13).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_14).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_15).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_16).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_17).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_18).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_19).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
        findViewById<EditText>(R.id.set__frequency_20).apply {
            isEnabled = false
            if (blocked) {
                setBackgroundColor(disableColor)
            } else {
                setBackgroundResource(R.drawable.developer_program_input_background)
            }
        }
    }

    /**
     * Applies a fixed highlight color to the title and name field while the column is selected.
     */
    private fun setSelectBackgroundColor(){
        findViewById<TextView>(R.id.set_title).setBackgroundColor(Color.parseColor("#1ac888"))
        findViewById<EditText>(R.id.set_name).setBackgroundColor(Color.parseColor("#1ac888"))
    }

    /**
     * Restores the title and name to itemColor, the resting color from setColor.
     */
    private fun setDefaultBackgroundColor(){
        findViewById<TextView>(R.id.set_title).setBackgroundColor(itemColor)
        findViewById<EditText>(R.id.set_name).setBackgroundColor(itemColor)
    }

    /**
     * Called after each frequency edit to resync which fields accept input with the current mode.
     */
    fun validateInputState(firstEnable: Boolean = true) {
        // Outside select mode, only isEnabled is set on the frequency fields. Their isClickable
        // and the name field's state are left as they are.
        if (!isSelectMode) {
            findViewById<EditText>(R.id.set__frequency_1).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_2).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_3).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_4).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_5).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_6).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_7).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_8).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_9).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_10).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_11).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_12).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_13).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_14).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_15).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_16).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_17).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_18).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_19).isEnabled = true
            findViewById<EditText>(R.id.set__frequency_20).isEnabled = true
        }
        else {
            // In select mode, every input, the name field included, is disabled and made
            // unclickable.
            setDisableOrEnableInput(false)
        }
    }

    /**
     * Formats a slot for display using Locale.US, so the decimal separator is always a dot, which
     * valueToFloat can parse back on any device locale. For example, 440f gives "440.000", 0f
     * gives "0.000" and -1f gives "".
     */
    private fun setValueFormat(value: Float): String {
        return when (value) {
            // Produces the same text that the %.3f branch would give for zero.
            0f -> "0.000"
            -1f -> ""
            else -> String.format(Locale.US, "%.3f", value)
        }
    }

    /**
     * Parses field text to a Float. Empty text or any parse failure gives -1 instead of throwing,
     * so a partial entry such as "." stores -1 in the model.
     */
    private fun valueToFloat(value: Editable): Float {
        return try {
            // An empty field maps to -1, the model's marker for an unused position.
            if (value.isNullOrEmpty()) {
                -1f
            } else {
                // Uses the platform float parser, which expects a dot as decimal separator. For
                // example, "12.5" gives 12.5, while text it cannot parse throws and falls to the
                // catch.
                value.toString().toFloat()
            }
        } catch (e: Exception) {
            -1f
        }
    }
}
