package com.example.rifeprojectv2.ui.developer

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.ui.custom.ClearFocusAppCompatEditText
import com.example.rifeprojectv2.ui.custom.DeveloperProgramColumn
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.dialog.OnDialogButtonClickListener

class DeveloperProgramActivity :
    LocalizeAppCompatActivity(),
    OnDialogButtonClickListener {

    /**
     * Sets up the ten program columns around the column numbered index, expected to be 1 to 10.
     * Outside select mode, only that column accepts input, the others switch to select mode, and
     * its title blinks. In select mode every column's input is disabled. Either way, each column's
     * name holder visibility is reset at the end.
     */
    internal fun setFrequencyInputColumnState (index: Int) {
        if (!getViewModel().isSelectMode) {
            // Shared by all ten columns' callbacks. It maps an editing stage to the guide text
            // shown, and for DONE and DONE_EDIT it also ends editing. Stages not listed leave the
            // guide and focus unchanged.
            val setColumnGuide : (DeveloperProgramColumn.EditingOf) -> Unit = { editingOf ->
                when (editingOf) {
                    DeveloperProgramColumn.EditingOf.FREQ_ON -> {
                        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
                            .show(resources.getString(R.string.guide_developer_message_7))
                    }
                    // NAME_OFF, DONE and DONE_EDIT all show the same guide string.
                    DeveloperProgramColumn.EditingOf.NAME_OFF -> {
                        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
                            .show(resources.getString(R.string.guide_developer_message_2))
                    }
                    DeveloperProgramColumn.EditingOf.NAME_ON -> {
                        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
                            .show(resources.getString(R.string.guide_developer_message_8))
                    }
                    DeveloperProgramColumn.EditingOf.DONE -> {
                        // Focus is cleared before the save button and guide are updated.
                        clearAllFocus()
                        setSaveButtonForRegis()
                        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
                            .show(resources.getString(R.string.guide_developer_message_2))
                    }
                    DeveloperProgramColumn.EditingOf.DONE_EDIT -> {
                        clearAllFocus()
                        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
                            .show(resources.getString(R.string.guide_developer_message_2))

                        // The == true turns a null selected item into false, so with nothing
                        // selected the button stays disabled. The check reads
                        // currentSelectedIndex, not the column id the callback has just stored.
                        findViewById<Button>(R.id.button_register_set)?.isEnabled = getViewModel().currentSelectedDeveloperItem?.shouldSave(getSetView(getViewModel().currentSelectedIndex)) == true
                        // Clickable takes the same shouldSave result as isEnabled, so the two
                        // flags always match after this step.
                        findViewById<Button>(R.id.button_register_set)?.isClickable = getViewModel().currentSelectedDeveloperItem?.shouldSave(getSetView(getViewModel().currentSelectedIndex)) == true
                        setSaveButtonForEdit()
                    }
                    else -> {}
                }
            }

            getSetView(1).also { set ->
                set.setSelectMode(index != 1)
                set.setDisableOrEnableInput(index == 1)
                set.setEditingCallback { editingOf, isRegis, needToClearFocus ->
                    if (needToClearFocus) {
                        // Records which column raised the event. Each of the ten callbacks stores
                        // its own fixed number from 1 to 10.
                        getViewModel().currentSelectDeveloperProgramId = 1
                        // Passes true only while the frequency field is being edited (FREQ_ON),
                        // and false for every other stage.
                        hideActionButton(editingOf == DeveloperProgramColumn.EditingOf.FREQ_ON)
                        setColumnGuide(editingOf)
                        // Runs after setColumnGuide. For DONE and DONE_EDIT, this isRegis choice
                        // is therefore the last save-button mode applied, and it replaces the one
                        // set inside the guide lambda.
                        if (isRegis) setSaveButtonForRegis() else setSaveButtonForEdit()
                    }
                }
            }

            getSetView(2).also { set ->
                set.setSelectMode(index != 2)
                set.setDisableOrEnableInput(index == 2)
                set.setEditingCallback { editingOf, isRegis, needToClearFocus ->
                    if (needToClearFocus) {
                        getViewModel().currentSelectDeveloperProgramId = 2
                        hideActionButton(editingOf == DeveloperProgramColumn.EditingOf.FREQ_ON)
                        setColumnGuide(editingOf)
                        if (isRegis) setSaveButtonForRegis() else setSaveButtonForEdit()
                    }
                }
            }

            getSetView(3).also { set ->
                set.setSelectMode(index != 3)
                set.setDisableOrEnableInput(index == 3)
                set.setEditingCallback { editingOf, isRegis, needToClearFocus ->
                    if (needToClearFocus) {
                        getViewModel().currentSelectDeveloperProgramId = 3
                        hideActionButton(editingOf == DeveloperProgramColumn.EditingOf.FREQ_ON)
                        setColumnGuide(editingOf)
                        if (isRegis) setSaveButtonForRegis() else setSaveButtonForEdit()
                    }
                }
            }

            getSetView(4).also { set ->
                set.setSelectMode(index != 4)
                set.setDisableOrEnableInput(index == 4)
                set.setEditingCallback { editingOf, isRegis, needToClearFocus ->
                    if (needToClearFocus) {
                        getViewModel().currentSelectDeveloperProgramId = 4
                        hideActionButton(editingOf == DeveloperProgramColumn.EditingOf.FREQ_ON)
                        setColumnGuide(editingOf)
                        if (isRegis) setSaveButtonForRegis() else setSaveButtonForEdit()
                    }
                }
            }

            getSetView(5).also { set ->
                set.setSelectMode(index != 5)
                set.setDisableOrEnableInput(index == 5)
                set.setEditingCallback { editingOf, isRegis, needToClearFocus ->
                    if (needToClearFocus) {
                        getViewModel().currentSelectDeveloperProgramId = 5
                        hideActionButton(editingOf == DeveloperProgramColumn.EditingOf.FREQ_ON)
                        setColumnGuide(editingOf)
                        if (isRegis) setSaveButtonForRegis() else setSaveButtonForEdit()
                    }
                }
            }

            getSetView(6).also { set ->
                set.setSelectMode(index != 6)
                set.setDisableOrEnableInput(index == 6)
                set.setEditingCallback { editingOf, isRegis, needToClearFocus ->
                    if (needToClearFocus) {
                        getViewModel().currentSelectDeveloperProgramId = 6
                        hideActionButton(editingOf == DeveloperProgramColumn.EditingOf.FREQ_ON)
                        setColumnGuide(editingOf)
                        if (isRegis) setSaveButtonForRegis() else setSaveButtonForEdit()
                    }
                }
            }

            getSetView(7).also { set ->
                set.setSelectMode(index != 7)
                set.setDisableOrEnableInput(index == 7)
                set.setEditingCallback { editingOf, isRegis, needToClearFocus ->
                    if (needToClearFocus) {
                        getViewModel().currentSelectDeveloperProgramId = 7
                        hideActionButton(editingOf == DeveloperProgramColumn.EditingOf.FREQ_ON)
                        setColumnGuide(editingOf)
                        if (isRegis) setSaveButtonForRegis() else setSaveButtonForEdit()
                    }
                }
            }

            getSetView(8).also { set ->
                set.setSelectMode(index != 8)
                set.setDisableOrEnableInput(index == 8)
                set.setEditingCallback { editingOf, isRegis, needToClearFocus ->
                    if (needToClearFocus) {
                        getViewModel().currentSelectDeveloperProgramId = 8
                        hideActionButton(editingOf == DeveloperProgramColumn.EditingOf.FREQ_ON)
                        setColumnGuide(editingOf)
                        if (isRegis) setSaveButtonForRegis() else setSaveButtonForEdit()
                    }
                }
            }

            getSetView(9).also { set ->
                set.setSelectMode(index != 9)
                set.setDisableOrEnableInput(index == 9)
                set.setEditingCallback { editingOf, isRegis, needToClearFocus ->
                    if (needToClearFocus) {
                        getViewModel().currentSelectDeveloperProgramId = 9
                        hideActionButton(editingOf == DeveloperProgramColumn.EditingOf.FREQ_ON)
                        setColumnGuide(editingOf)
                        if (isRegis) setSaveButtonForRegis() else setSaveButtonForEdit()
                    }
                }
            }

            getSetView(10).also { set ->
                set.setSelectMode(index != 10)
                set.setDisableOrEnableInput(index == 10)
                set.setEditingCallback { editingOf, isRegis, needToClearFocus ->
                    if (needToClearFocus) {
                        getViewModel().currentSelectDeveloperProgramId = 10
                        hideActionButton(editingOf == DeveloperProgramColumn.EditingOf.FREQ_ON)
                        setColumnGuide(editingOf)
                        if (isRegis) setSaveButtonForRegis() else setSaveButtonForEdit()
                    }
                }
            }

            when (index) {
                1 -> {
                    getSetView(1).also { view ->
                        view.validateInputState(findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).text.length > 0)
                    }
                }
                else -> {
                    // Unselected columns only lose title focus; their name fields are not
                    // validated.
                    findViewById<TextView>(R.id.set_1_title).clearFocus()
                }
            }

            when (index) {
                2 -> {
                    getSetView(2).also { view ->
                        view.validateInputState(findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).text.length > 0)
                    }
                }
                else -> {
                    findViewById<TextView>(R.id.set_2_title).clearFocus()
                }
            }

            when (index) {
                3 -> {
                    getSetView(3).also { view ->
                        view.validateInputState(findViewById<ClearFocusAppCompatEditText>(R.id.set_3_name).text.length > 0)
                    }
                }
                else -> {
                    findViewById<TextView>(R.id.set_3_title).clearFocus()
                }
            }

            when (index) {
                4 -> {
                    getSetView(4).also { view ->
                        view.validateInputState(findViewById<ClearFocusAppCompatEditText>(R.id.set_4_name).text.length > 0)
                    }
                }
                else -> {
                    findViewById<TextView>(R.id.set_4_title).clearFocus()
                }
            }

            when (index) {
                5 -> {
                    getSetView(5).also { view ->
                        view.validateInputState(findViewById<ClearFocusAppCompatEditText>(R.id.set_5_name).text.length > 0)
                    }
                }
                else -> {
                    findViewById<TextView>(R.id.set_5_title).clearFocus()
                }
            }

            when (index) {
                6 -> {
                    getSetView(6).also { view ->
                        view.validateInputState(findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name).text.length > 0)
                    }
                }
                else -> {
                    findViewById<TextView>(R.id.set_6_title).clearFocus()
                }
            }

            when (index) {
                7 -> {
                    getSetView(7).also { view ->
                        view.validateInputState(findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name).text.length > 0)
                    }
                }
                else -> {
                    findViewById<TextView>(R.id.set_7_title).clearFocus()
                }
            }

            when (index) {
                8 -> {
                    getSetView(8).also { view ->
                        view.validateInputState(findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name).text.length > 0)
                    }
                }
                else -> {
                    findViewById<TextView>(R.id.set_8_title).clearFocus()
                }
            }

            when (index) {
                9 -> {
                    getSetView(9).also { view ->
                        view.validateInputState(findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name).text.length > 0)
                    }
                }
                else -> {
                    findViewById<TextView>(R.id.set_9_title).clearFocus()
                }
            }

            when (index) {
                10 -> {
                    getSetView(10).also { view ->
                        view.validateInputState(findViewById<ClearFocusAppCompatEditText>(R.id.set_10_name).text.length > 0)
                    }
                }
                else -> {
                    findViewById<TextView>(R.id.set_10_title).clearFocus()
                }
            }

            // Clearing first stops a title blinking from an earlier call while the new one starts.
            clearAnimation()
            // Any index other than 1 to 9 blinks set_10_title, including values outside 1 to 10.
            // Such an out-of-range index also enables no column's input and hides no name holder.
            blinkAnimation(index, when (index) {
                1 -> {
                    findViewById<TextView>(R.id.set_1_title)
                }
                2 -> {
                    findViewById<TextView>(R.id.set_2_title)
                }
                3 -> {
                    findViewById<TextView>(R.id.set_3_title)
                }
                4 -> {
                    findViewById<TextView>(R.id.set_4_title)
                }
                5 -> {
                    findViewById<TextView>(R.id.set_5_title)
                }
                6 -> {
                    findViewById<TextView>(R.id.set_6_title)
                }
                7 -> {
                    findViewById<TextView>(R.id.set_7_title)
                }
                8 -> {
                    findViewById<TextView>(R.id.set_8_title)
                }
                9 -> {
                    findViewById<TextView>(R.id.set_9_title)
                }
                else -> {
                    findViewById<TextView>(R.id.set_10_title)
                }
            })
        } else {
            // Select mode only disables input. The select-mode flags, callbacks and animation set
            // by an earlier call are left untouched here.
            getSetView(1).also { set ->
                set.setDisableOrEnableInput(false)
            }
            getSetView(2).also { set ->
                set.setDisableOrEnableInput(false)
            }
            getSetView(3).also { set ->
                set.setDisableOrEnableInput(false)
            }
            getSetView(4).also { set ->
                set.setDisableOrEnableInput(false)
            }
            getSetView(5).also { set ->
                set.setDisableOrEnableInput(false)
            }
            getSetView(6).also { set ->
                set.setDisableOrEnableInput(false)
            }
            getSetView(7).also { set ->
                set.setDisableOrEnableInput(false)
            }
            getSetView(8).also { set ->
                set.setDisableOrEnableInput(false)
            }
            getSetView(9).also { set ->
                set.setDisableOrEnableInput(false)
            }
            getSetView(10).also { set ->
                set.setDisableOrEnableInput(false)
            }
        }

        // In select mode every name holder is hidden; otherwise only the selected column's one is
        if (getViewModel().isSelectMode) {
            findViewById<View>(R.id.set_1_name_holder).visibility = View.GONE
            findViewById<View>(R.id.set_2_name_holder).visibility = View.GONE
            findViewById<View>(R.id.set_3_name_holder).visibility = View.GONE
            findViewById<View>(R.id.set_4_name_holder).visibility = View.GONE
            findViewById<View>(R.id.set_5_name_holder).visibility = View.GONE
            findViewById<View>(R.id.set_6_name_holder).visibility = View.GONE
            findViewById<View>(R.id.set_7_name_holder).visibility = View.GONE
            findViewById<View>(R.id.set_8_name_holder).visibility = View.GONE
            findViewById<View>(R.id.set_9_name_holder).visibility = View.GONE
            findViewById<View>(R.id.set_10_name_holder).visibility = View.GONE
        } else {
            findViewById<View>(R.id.set_1_name_holder).visibility = View.VISIBLE
            findViewById<View>(R.id.set_2_name_holder).visibility = View.VISIBLE
            findViewById<View>(R.id.set_3_name_holder).visibility = View.VISIBLE
            findViewById<View>(R.id.set_4_name_holder).visibility = View.VISIBLE
            findViewById<View>(R.id.set_5_name_holder).visibility = View.VISIBLE
            findViewById<View>(R.id.set_6_name_holder).visibility = View.VISIBLE
            findViewById<View>(R.id.set_7_name_holder).visibility = View.VISIBLE
            findViewById<View>(R.id.set_8_name_holder).visibility = View.VISIBLE
            findViewById<View>(R.id.set_9_name_holder).visibility = View.VISIBLE
            findViewById<View>(R.id.set_10_name_holder).visibility = View.VISIBLE
            // Runs after every holder has been made visible, so for index 1 to 10 exactly one
            // holder, the selected column's, ends up hidden.
            when (index) {
                1 -> {
                    findViewById<View>(R.id.set_1_name_holder).visibility = View.GONE
                }
                2 -> {
                    findViewById<View>(R.id.set_2_name_holder).visibility = View.GONE
                }
                3 -> {
                    findViewById<View>(R.id.set_3_name_holder).visibility = View.GONE
                }
                4 -> {
                    findViewById<View>(R.id.set_4_name_holder).visibility = View.GONE
                }
                5 -> {
                    findViewById<View>(R.id.set_5_name_holder).visibility = View.GONE
                }
                6 -> {
                    findViewById<View>(R.id.set_6_name_holder).visibility = View.GONE
                }
                7 -> {
                    findViewById<View>(R.id.set_7_name_holder).visibility = View.GONE
                }
                8 -> {
                    findViewById<View>(R.id.set_8_name_holder).visibility = View.GONE
                }
                9 -> {
                    findViewById<View>(R.id.set_9_name_holder).visibility = View.GONE
                }
                10 -> {
                    findViewById<View>(R.id.set_10_name_holder).visibility = View.GONE
                }
                else -> {}
            }
        }
    }
}
