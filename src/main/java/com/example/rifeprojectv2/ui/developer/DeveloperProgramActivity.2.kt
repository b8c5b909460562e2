package com.example.rifeprojectv2.ui.developer

import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.ui.custom.ClearFocusAppCompatEditText
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.dialog.OnDialogButtonClickListener
import com.example.rifeprojectv2.util.KeyboardUtils
import com.example.rifeprojectv2.util.alphaClick

/**
 * Screen for editing ten numbered program sets in a grid. The header row and the order column stay
 * scrolled in step with the body.
 */
class DeveloperProgramActivity : LocalizeAppCompatActivity(),
    OnDialogButtonClickListener {

    /**
     * Wires the keyboard, value, focus, button and scroll listeners. The scroll listeners are
     * added on every call, so calling this twice registers them twice.
     */
    internal fun initialAction() {
        val setListener = this

        KeyboardUtils.addKeyboardToggleListener(this, object : KeyboardUtils.SoftKeyboardToggleListener {
            override fun onToggleSoftKeyboard(isKeyboardVisible: Boolean) {
                //disable and hide
                findViewById<LinearLayout>(R.id.action_button_container).visibility =
                    if (isKeyboardVisible) View.GONE else View.VISIBLE
                // Safe call: the guide view may be absent here, unlike the non-null lookup at the
                // end of this method.
                findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)?.setKeyboardUpDown(
                    isKeyboardVisible
                )
                // Passes the same keyboard state on to enableKoyboardHolder.
                enableKoyboardHolder(isKeyboardVisible)
            }
        })

        //frequency value change event##########################################################################
        getSetView(1).setOnValueChangedListener {
            // A null value is ignored: nothing is stored and the register button keeps its state.
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                // The stored name always comes from this set's own name field, not from the
                // emitted value. The field id, the view number and the index passed to
                // setDeveloperProgramAtIndex must all match (set_1_name, 1, 1).
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).text.toString())
                        ?: return@run
                // Index 1 here; each of the ten blocks uses its own view number as the index.
                setDeveloperProgramAtIndex(1, forSave)
                // For sets 1 to 3 the register button follows shouldEnableRegisterButton for the
                // saved value.
                val shouldEnable = shouldEnableRegisterButton(forSave)
                // The register button's state is read before it is updated for the new value.
                // onSetValueClick("") runs only when the button was already enabled, and only then
                // is the new enable state applied. Swapping these two steps would make the check
                // see the new state instead.
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(shouldEnable)
            }
        }

        getSetView(1).setOnFreqFocusChangedListener { hasFocus, layoutView, value, dtmfLength ->
            setListener.onFrequencyFocusChanged(
                hasFocus,
                layoutView,
                value,
                dtmfLength
            )
        }
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(2).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).text.toString())
                        ?: return@run
                setDeveloperProgramAtIndex(2, forSave)
                val shouldEnable = shouldEnableRegisterButton(forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(shouldEnable)
            }
        }

        getSetView(2).setOnFreqFocusChangedListener { hasFocus, layoutView, value, dtmfLength ->
            setListener.onFrequencyFocusChanged(
                hasFocus,
                layoutView,
                value,
                dtmfLength
            )
        }
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(3).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_3_name).text.toString())
                        ?: return@run
                setDeveloperProgramAtIndex(3, forSave)
                val shouldEnable = shouldEnableRegisterButton(forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(shouldEnable)
            }
        }

        getSetView(3).setOnFreqFocusChangedListener { hasFocus, layoutView, value, dtmfLength ->
            setListener.onFrequencyFocusChanged(
                hasFocus,
                layoutView,
                value,
                dtmfLength
            )
        }
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(4).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_4_name).text.toString())
                        ?: return@run
                setDeveloperProgramAtIndex(4, forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                // Unlike sets 1 to 3, sets 4 to 10 always enable the register button without
                // checking shouldEnableRegisterButton.
                setEnableRegisterSetButton(true)
            }
        }

        getSetView(4).setOnFreqFocusChangedListener { hasFocus, layoutView, value, dtmfLength ->
            setListener.onFrequencyFocusChanged(
                hasFocus,
                layoutView,
                value,
                dtmfLength
            )
        }
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(5).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_5_name).text.toString())
                        ?: return@run
                setDeveloperProgramAtIndex(5, forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(true)
            }
        }

        getSetView(5).setOnFreqFocusChangedListener { hasFocus, layoutView, value, dtmfLength ->
            setListener.onFrequencyFocusChanged(
                hasFocus,
                layoutView,
                value,
                dtmfLength
            )
        }
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(6).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name).text.toString())
                        ?: return@run
                setDeveloperProgramAtIndex(6, forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(true)
            }
        }

        getSetView(6).setOnFreqFocusChangedListener { hasFocus, layoutView, value, dtmfLength ->
            setListener.onFrequencyFocusChanged(
                hasFocus,
                layoutView,
                value,
                dtmfLength
            )
        }
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(7).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name).text.toString())
                        ?: return@run
                setDeveloperProgramAtIndex(7, forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(true)
            }
        }

        getSetView(7).setOnFreqFocusChangedListener { hasFocus, layoutView, value, dtmfLength ->
            setListener.onFrequencyFocusChanged(
                hasFocus,
                layoutView,
                value,
                dtmfLength
            )
        }
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(8).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name).text.toString())
                        ?: return@run
                setDeveloperProgramAtIndex(8, forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(true)
            }
        }

        getSetView(8).setOnFreqFocusChangedListener { hasFocus, layoutView, value, dtmfLength ->
            setListener.onFrequencyFocusChanged(
                hasFocus,
                layoutView,
                value,
                dtmfLength
            )
        }
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(9).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name).text.toString())
                        ?: return@run
                setDeveloperProgramAtIndex(9, forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(true)
            }
        }

        getSetView(9).setOnFreqFocusChangedListener { hasFocus, layoutView, value, dtmfLength ->
            setListener.onFrequencyFocusChanged(
                hasFocus,
                layoutView,
                value,
                dtmfLength
            )
        }
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(10).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_10_name).text.toString())
                        ?: return@run
                setDeveloperProgramAtIndex(10, forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(true)
            }
        }

        getSetView(10).setOnFreqFocusChangedListener { hasFocus, layoutView, value, dtmfLength ->
            setListener.onFrequencyFocusChanged(
                hasFocus,
                layoutView,
                value,
                dtmfLength
            )
        }
        //frequency value change event##########################################################################

        findViewById<Button>(R.id.button_back_to_home)?.alphaClick()
            ?.setOnClickListener {
                // The result is set before going back so the caller receives RESULT_OK.
                setResult(RESULT_OK)
                onBackPressed()
            }

        setSaveButtonForRegis()

        // Deleting goes through a confirmation dialog rather than acting on the click.
        findViewById<Button>(R.id.button_delete_set).alphaClick().setOnClickListener {
            showConfirmDeleteDialog()
        }

        // keep the header and the body horizontally in sync
        var lastInnerHorizontalScrollTo = 0
        // Captured by the listener closure, so these keep their values across callbacks for the
        // life of the listener.
        var lastHeaderHorizontalScrollTo = 0

        findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll).viewTreeObserver.addOnScrollChangedListener {
            // The scroll listener fires for any scroll in the view tree, not only this view, so
            // the stored last positions decide which side moved. The body wins when both differ.
            // Once the header is moved to match, the next callback sees the body unchanged. The
            // header branch then only scrolls the body to where it already is and records the
            // header position, so the two never keep chasing each other.
            if (findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll).scrollX != lastInnerHorizontalScrollTo) {
                findViewById<HorizontalScrollView>(R.id.header_horizontal_scroll).scrollTo(
                    findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll).scrollX,
                    findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll).scrollY
                )
                lastInnerHorizontalScrollTo =
                    findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll).scrollX
                // A horizontal drag clears focus from every field; the vertical sync below does
                // not.
                clearAllFocus()
            } else if (findViewById<HorizontalScrollView>(R.id.header_horizontal_scroll).scrollX != lastHeaderHorizontalScrollTo) {
                findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll).scrollTo(
                    findViewById<HorizontalScrollView>(R.id.header_horizontal_scroll).scrollX,
                    findViewById<HorizontalScrollView>(R.id.header_horizontal_scroll).scrollY
                )
                lastHeaderHorizontalScrollTo =
                    findViewById<HorizontalScrollView>(R.id.header_horizontal_scroll).scrollX
                clearAllFocus()
            }
        }

        // keep the order column and the body vertically in sync
        var lastInnerVerticalScrollTo = 0
        var lastOrderVerticalScrollTo = 0

        // Same last-position scheme as the horizontal pair, between the body and the order column.
        findViewById<NestedScrollView>(R.id.inner_vertical_scroll).viewTreeObserver.addOnScrollChangedListener {
            if (findViewById<NestedScrollView>(R.id.inner_vertical_scroll).scrollY != lastInnerVerticalScrollTo) {
                findViewById<NestedScrollView>(R.id.order_vertical_scroll).scrollTo(
                    findViewById<NestedScrollView>(R.id.inner_vertical_scroll).scrollX,
                    findViewById<NestedScrollView>(R.id.inner_vertical_scroll).scrollY
                )
                lastInnerVerticalScrollTo =
                    findViewById<NestedScrollView>(R.id.inner_vertical_scroll).scrollY
            } else if (findViewById<NestedScrollView>(R.id.order_vertical_scroll).scrollY != lastOrderVerticalScrollTo) {
                findViewById<NestedScrollView>(R.id.inner_vertical_scroll).scrollTo(
                    findViewById<NestedScrollView>(R.id.order_vertical_scroll).scrollX,
                    findViewById<NestedScrollView>(R.id.order_vertical_scroll).scrollY
                )
                lastOrderVerticalScrollTo =
                    findViewById<NestedScrollView>(R.id.order_vertical_scroll).scrollY
            }
        }
        // Pass-through is enabled only outside select mode. Start-up data is requested only after
        // the controller reports success.
        if (!viewModel.isSelectMode())
            rf200Controller.enableBlePassThrough(
                act = this@DeveloperProgramActivity,
                isEnable = { isSuccess -> if (isSuccess) rf200Controller.getStartUpDataReq() }
            )
        // Sets up the guide button with two drawables, using guide_icon as its icon.
        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setGuideButton(
            context = this,
            icon = findViewById(R.id.guide_icon),
            R.drawable.g1,
            R.drawable.g2
        )
    }
}
