package com.example.rifeprojectv2.ui.developer

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.ui.custom.ClearFocusAppCompatEditText
import com.example.rifeprojectv2.ui.dialog.OnDialogButtonClickListener
import com.example.rifeprojectv2.util.debug

/**
 * Ten header sets are wired with the same pattern. Position n uses views set_n_name and
 * set_n_title, one-based from 1 to 10.
 */
class DeveloperProgramActivity : LocalizeAppCompatActivity(), OnDialogButtonClickListener {

    // Wires focus, click and text-change handling of the header set-name fields.
    private fun setHeaderFocusChange() {

        // The mode is read once, while the listeners are being set up. Outside select mode the
        // name fields react to focus changes. In select mode a tap on a name or title only selects
        // that set. The text watchers further down are attached in both modes.
        if (!viewModel.isSelectMode()) {

            // Each of the ten focus listeners below runs the same steps in the same order. It
            // hides the action button, reports the current name when focus arrives, reports the
            // focus change, refreshes the frequency column state and notifies the item click.
            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).setOnFocusChangeListener { view, hasFocus ->
                debug("N1 $hasFocus","FOCUS_CH")
                // This follows hasFocus in both directions, so the action button comes back as
                // soon as the field loses focus.
                hideActionButton(isHide = hasFocus)
                if (hasFocus) {
                    // The text is read from the field at the moment focus arrives. onSetNameClick
                    // runs only when focus is gained, never when it is lost.
                    onSetNameClick(findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).text.toString())
                }
                // onSetNameFocus takes a zero-based index, so set 1 passes 0. The two calls after
                // it take the one-based position instead.
                onSetNameFocus(0, hasFocus)
                // This runs on both focus gain and focus loss, so the column state is refreshed
                // either way.
                setFrequencyInputColumnState(index = 1)
                // hasFocus is passed through, so the receiver gets both the gain and the loss for
                // this position.
                setOnDeveloperItemClick(1, hasFocus)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).setOnFocusChangeListener { view, hasFocus ->
                hideActionButton(isHide = hasFocus)
                if (hasFocus) {
                    onSetNameClick(findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).text.toString())
                }
                onSetNameFocus(1, hasFocus)
                setFrequencyInputColumnState(index = 2)
                setOnDeveloperItemClick(2, hasFocus)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_3_name).setOnFocusChangeListener { view, hasFocus ->
                hideActionButton(isHide = hasFocus)
                if (hasFocus) {
                    onSetNameClick(findViewById<ClearFocusAppCompatEditText>(R.id.set_3_name).text.toString())
                }
                onSetNameFocus(2, hasFocus)
                setFrequencyInputColumnState(index = 3)
                setOnDeveloperItemClick(3, hasFocus)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_4_name).setOnFocusChangeListener { view, hasFocus ->
                hideActionButton(isHide = hasFocus)
                if (hasFocus) {
                    onSetNameClick(findViewById<ClearFocusAppCompatEditText>(R.id.set_4_name).text.toString())
                }
                onSetNameFocus(3, hasFocus)
                setFrequencyInputColumnState(index = 4)
                setOnDeveloperItemClick(4, hasFocus)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_5_name).setOnFocusChangeListener { view, hasFocus ->
                hideActionButton(isHide = hasFocus)
                if (hasFocus) {
                    onSetNameClick(findViewById<ClearFocusAppCompatEditText>(R.id.set_5_name).text.toString())
                }
                onSetNameFocus(4, hasFocus)
                setFrequencyInputColumnState(index = 5)
                setOnDeveloperItemClick(5, hasFocus)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name).setOnFocusChangeListener { view, hasFocus ->
                hideActionButton(isHide = hasFocus)
                if (hasFocus) {
                    onSetNameClick(findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name).text.toString())
                }
                onSetNameFocus(5, hasFocus)
                setFrequencyInputColumnState(index = 6)
                setOnDeveloperItemClick(6, hasFocus)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name).setOnFocusChangeListener { view, hasFocus ->
                hideActionButton(isHide = hasFocus)
                if (hasFocus) {
                    onSetNameClick(findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name).text.toString())
                }
                onSetNameFocus(6, hasFocus)
                setFrequencyInputColumnState(index = 7)
                setOnDeveloperItemClick(7, hasFocus)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name).setOnFocusChangeListener { view, hasFocus ->
                hideActionButton(isHide = hasFocus)
                if (hasFocus) {
                    onSetNameClick(findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name).text.toString())
                }
                onSetNameFocus(7, hasFocus)
                setFrequencyInputColumnState(index = 8)
                setOnDeveloperItemClick(8, hasFocus)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name).setOnFocusChangeListener { view, hasFocus ->
                hideActionButton(isHide = hasFocus)
                if (hasFocus) {
                    onSetNameClick(findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name).text.toString())
                }
                onSetNameFocus(8, hasFocus)
                setFrequencyInputColumnState(index = 9)
                setOnDeveloperItemClick(9, hasFocus)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_10_name).setOnFocusChangeListener { view, hasFocus ->
                hideActionButton(isHide = hasFocus)
                if (hasFocus) {
                    onSetNameClick(findViewById<ClearFocusAppCompatEditText>(R.id.set_10_name).text.toString())
                }
                // Set 10 follows the same zero-based rule and passes 9 here. Its other calls pass
                // 10.
                onSetNameFocus(9, hasFocus)
                setFrequencyInputColumnState(index = 10)
                setOnDeveloperItemClick(10, hasFocus)
            }
        }
        else {

            // In select mode plain clicks are used instead of focus listeners. No action button,
            // name or focus callbacks run, only the position is reported.
            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).setOnClickListener {

                setOnDeveloperItemClick(position = 1)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).setOnClickListener {

                setOnDeveloperItemClick(position = 2)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_3_name).setOnClickListener {
                setOnDeveloperItemClick(position = 3)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_4_name).setOnClickListener {


                setOnDeveloperItemClick(position = 4)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_5_name).setOnClickListener {


                setOnDeveloperItemClick(position = 5)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name).setOnClickListener {


                setOnDeveloperItemClick(position = 6)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name).setOnClickListener {


                setOnDeveloperItemClick(position = 7)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name).setOnClickListener {


                setOnDeveloperItemClick(position = 8)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name).setOnClickListener {


                setOnDeveloperItemClick(position = 9)
            }

            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_10_name).setOnClickListener {


                setOnDeveloperItemClick(position = 10)
            }

            // Click press
            this.findViewById<TextView>(R.id.set_1_title).setOnClickListener {

                // Title clicks report the same positions as the name fields, so tapping either the
                // label or the field of a set selects the same set.
                setOnDeveloperItemClick(position = 1)
            }

            this.findViewById<TextView>(R.id.set_2_title).setOnClickListener {

                setOnDeveloperItemClick(position = 2)
            }

            this.findViewById<TextView>(R.id.set_3_title).setOnClickListener {
                setOnDeveloperItemClick(position = 3)
            }

            this.findViewById<TextView>(R.id.set_4_title).setOnClickListener {


                setOnDeveloperItemClick(position = 4)
            }

            this.findViewById<TextView>(R.id.set_5_title).setOnClickListener {


                setOnDeveloperItemClick(position = 5)
            }

            this.findViewById<TextView>(R.id.set_6_title).setOnClickListener {


                setOnDeveloperItemClick(position = 6)
            }

            this.findViewById<TextView>(R.id.set_7_title).setOnClickListener {


                setOnDeveloperItemClick(position = 7)
            }

            this.findViewById<TextView>(R.id.set_8_title).setOnClickListener {


                setOnDeveloperItemClick(position = 8)
            }

            this.findViewById<TextView>(R.id.set_9_title).setOnClickListener {


                setOnDeveloperItemClick(position = 9)
            }

            this.findViewById<TextView>(R.id.set_10_title).setOnClickListener {


                setOnDeveloperItemClick(position = 10)
            }
        }
        // Name Text changed
        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).addTextChangedListener(object : TextWatcher {
            // This is required by TextWatcher. Only afterTextChanged does any work.
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // This is required by TextWatcher and is left empty on purpose.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // This fires for every change, including text set from code. Filling this field from
            // stored data therefore also writes the name back into the view model and re-evaluates
            // the register button.
            override fun afterTextChanged(s: Editable?) {

                // If no item exists at this position, the view model and the register button are
                // left untouched. The input validation below still runs.
                val item = viewModel.getDeveloperItemAtPosition(1)
                item?.let {
                    // Only the name is replaced. copy keeps every other field of the stored item.
                    val program = item.copy(name = s.toString())
                    program?.let {
                        // The edited copy is stored back at the same one-based position it was
                        // read from.
                        viewModel.setDeveloperProgramAtIndex(1, it)
                        // The button state is computed from this one edited program, so the last
                        // set edited decides whether registering is enabled.
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                // An empty name marks the set's input as invalid. For example, clearing the field
                // passes false and typing one character passes true. This does not depend on
                // whether an item was found above.
                getSetView(1).validateInputState(s != null && s!!.isNotEmpty())
            }
        })

        // When the field's multi-line callback fires, the matching set view gets the first focus.
        // Each set's callback refers only to its own view.
        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).setMultiThreeLine(onMultiLine = {

            getSetView(1).setFirstFocus()
        })

        // Name Text changed
        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // This is the same update as set 1, for position 2. Here the read, the write-back, the
            // button check and the validation all use position 2.
            override fun afterTextChanged(s: Editable?) {

                val item = viewModel.getDeveloperItemAtPosition(2)
                item?.let {
                    val program = item.copy(name = s.toString())
                    program?.let {
                        viewModel.setDeveloperProgramAtIndex(2, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(2).validateInputState(s != null && s!!.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).setMultiThreeLine(onMultiLine = {

            getSetView(2).setFirstFocus()
        })

        // Name Text changed
        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_3_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // This is the same update for position 3. Keep the position identical in all four
            // places when editing.
            override fun afterTextChanged(s: Editable?) {

                val item = viewModel.getDeveloperItemAtPosition(3)
                item?.let {
                    val program = item.copy(name = s.toString())
                    program?.let {
                        viewModel.setDeveloperProgramAtIndex(3, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(3).validateInputState(s != null && s!!.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_3_name).setMultiThreeLine(onMultiLine = {

            getSetView(3).setFirstFocus()
        })

        // Name Text changed
        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_4_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                val item = viewModel.getDeveloperItemAtPosition(4)
                item?.let {
                    val program = item.copy(name = s.toString())
                    program?.let {
                        viewModel.setDeveloperProgramAtIndex(4, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(4).validateInputState(s != null && s!!.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_4_name).setMultiThreeLine(onMultiLine = {

            getSetView(4).setFirstFocus()
        })

        // Name Text changed
        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_5_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                val item = viewModel.getDeveloperItemAtPosition(5)
                item?.let {
                    val program = item.copy(name = s.toString())
                    program?.let {
                        viewModel.setDeveloperProgramAtIndex(5, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(5).validateInputState(s != null && s!!.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_5_name).setMultiThreeLine(onMultiLine = {

            getSetView(5).setFirstFocus()
        })

        // Name Text changed
        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                val item = viewModel.getDeveloperItemAtPosition(6)
                item?.let {
                    val program = item.copy(name = s.toString())
                    program?.let {
                        viewModel.setDeveloperProgramAtIndex(6, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(6).validateInputState(s != null && s!!.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name).setMultiThreeLine(onMultiLine = {

            getSetView(6).setFirstFocus()
        })

        // Name Text changed
        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                val item = viewModel.getDeveloperItemAtPosition(7)
                item?.let {
                    val program = item.copy(name = s.toString())
                    program?.let {
                        viewModel.setDeveloperProgramAtIndex(7, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(7).validateInputState(s != null && s!!.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name).setMultiThreeLine(onMultiLine = {

            getSetView(7).setFirstFocus()
        })

        // Name Text changed
        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                val item = viewModel.getDeveloperItemAtPosition(8)
                item?.let {
                    val program = item.copy(name = s.toString())
                    program?.let {
                        viewModel.setDeveloperProgramAtIndex(8, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(8).validateInputState(s != null && s!!.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name).setMultiThreeLine(onMultiLine = {

            getSetView(8).setFirstFocus()
        })

        // Name Text changed
        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                val item = viewModel.getDeveloperItemAtPosition(9)
                item?.let {
                    val program = item.copy(name = s.toString())
                    program?.let {
                        viewModel.setDeveloperProgramAtIndex(9, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(9).validateInputState(s != null && s!!.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name).setMultiThreeLine(onMultiLine = {

            getSetView(9).setFirstFocus()
        })

        // Name Text changed
        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_10_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                val item = viewModel.getDeveloperItemAtPosition(10)
                item?.let {
                    val program = item.copy(name = s.toString())
                    program?.let {
                        // Set 10 writes back at position 10 and validates getSetView(10). It does
                        // not use the zero-based index that onSetNameFocus uses.
                        viewModel.setDeveloperProgramAtIndex(10, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(10).validateInputState(s != null && s!!.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_10_name).setMultiThreeLine(onMultiLine = {

            getSetView(10).setFirstFocus()
        })
    }
}
