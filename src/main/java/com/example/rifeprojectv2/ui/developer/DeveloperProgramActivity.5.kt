package com.example.rifeprojectv2.ui.developer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.ui.custom.ClearFocusAppCompatEditText
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.dialog.OnDialogButtonClickListener
import com.example.rifeprojectv2.util.debug

// This file shows part 5 of 8 of DeveloperProgramActivity. This part holds the
// click handling for set name holders and titles, the delete confirmation flow,
// the register and delete button state, and the name focus handling.
//
// Members used here but declared in other parts of the class:
//   private fun getSetView(position: Int): DeveloperProgramColumn
//   internal fun setFrequencyInputColumnState(index: Int)
//   private fun setHeaderEnable(isEnable: Boolean)
//   private fun getConfirmDeleteDialog(): ConfirmDeleteDeveloperSetDialog
//   internal fun getViewModel(): VMDeveloperProgram
class DeveloperProgramActivity : LocalizeAppCompatActivity(),
    OnDialogButtonClickListener {

    // A name holder forwards its click to the set title and hides itself
    fun clickHolderNameView(view: View) {
        when (view.id) {
            // While isClickSetNameEnable is false the holder stays visible and the title is not
            // clicked. The holder is hidden only after the title click has run.
            com.valtarex.rifeprojectv2.R.id.set_1_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_1_title)).performClick()
                view.visibility = View.GONE
            }

            com.valtarex.rifeprojectv2.R.id.set_2_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_2_title)).performClick()
                view.visibility = View.GONE
            }

            com.valtarex.rifeprojectv2.R.id.set_3_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_3_title)).performClick()
                view.visibility = View.GONE
            }

            com.valtarex.rifeprojectv2.R.id.set_4_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_4_title)).performClick()
                view.visibility = View.GONE
            }

            com.valtarex.rifeprojectv2.R.id.set_5_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_5_title)).performClick()
                view.visibility = View.GONE
            }

            com.valtarex.rifeprojectv2.R.id.set_6_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_6_title)).performClick()
                view.visibility = View.GONE
            }

            com.valtarex.rifeprojectv2.R.id.set_7_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_7_title)).performClick()
                view.visibility = View.GONE
            }

            com.valtarex.rifeprojectv2.R.id.set_8_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_8_title)).performClick()
                view.visibility = View.GONE
            }

            com.valtarex.rifeprojectv2.R.id.set_9_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_9_title)).performClick()
                view.visibility = View.GONE
            }

            com.valtarex.rifeprojectv2.R.id.set_10_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_10_title)).performClick()
                view.visibility = View.GONE
            }
        }
    }

    private fun showConfirmDeleteDialog() {
        val message =
            getString(R.string.developer_delete_message_dialog, getViewModel().currentSelectedIndex)
        // The positive button carries the cancel label and the negative button the delete label,
        // so the dialog's negative click is the one that deletes.
        val positiveText = getString(R.string.developer_delete_message_cancel_button)
        val negativeText = getString(R.string.developer_delete_message_delete_button)

        // The header is disabled before the dialog shows. This method never re-enables it.
        setHeaderEnable(false)
        getConfirmDeleteDialog().apply {
            setMessage(message)
            setPositiveButtonText(positiveText)
            setNegativeButtonText(negativeText)
        }.show(supportFragmentManager, "CONFIRM-DELETE")
    }

    private fun finishWithResult(selectId: Int) {
        // A result is set only in select mode. Otherwise the activity finishes without setting a
        // result.
        getViewModel().selectId = selectId

        if (getViewModel().isSelectMode) {
            Intent().also { result ->
                result.putExtra(
                    "MODE-SELECT-RESULT",
                    getViewModel().selectedId
                )
                setResult(Activity.RESULT_OK, result)
            }
        }
        finish()
    }

    /**
     * Check if click event (focus or title) of the Set can be handled.
     * It can't while the current set has a name but no frequency yet, nor while
     * a set other than the first one has changes waiting to be registered.
     *
     * @return TRUE or FALSE if click event can be handled
     * */
    fun isClickSetNameEnable(): Boolean {
        val set = getViewModel().currentSelectedDeveloperItem
        // -1f in the first frequency marks a set with no frequency yet. A null current item never
        // counts as editing.
        val isCurrentEditing = set?.name?.isNotEmpty() == true && set.frequencyAtPosition_1 == -1f
        val currentIndex = getViewModel().currentSelectedIndex
        val registerbutton = findViewById<Button>(R.id.button_register_set)

        debug("Current : $currentIndex , lastSetIsEditing : $isCurrentEditing , register : ${registerbutton.isEnabled}", "SCROLLCLICK")
        return when {
            isCurrentEditing -> false // There is currently editing
            // Set index 0 is exempt here. For any other index, an enabled register button means
            // changes are pending, so clicks are refused.
            getViewModel().currentSelectedIndex != 0 && (findViewById<Button>(R.id.button_register_set)).isEnabled -> false // Current editin is new set (not registered)
            else -> true
        }
    }

    internal fun setEnableRegisterSetButton(isEnable: Boolean) {
        val currentSet = getViewModel().currentSelectedDeveloperItem
        // Register is enabled only with a current set that shouldSave reports as changed and a
        // true flag. Delete always takes the opposite state, so the two are never enabled
        // together.
        val isEnableClick = (currentSet != null &&
                currentSet.shouldSave(getSetView(getViewModel().currentSelectedIndex)) &&
                isEnable)

        (findViewById<Button>(R.id.button_register_set)).isEnabled = isEnableClick
        (findViewById<Button>(R.id.button_register_set)).isClickable = isEnableClick

        (findViewById<Button>(R.id.button_delete_set)).isEnabled = !isEnableClick
        (findViewById<Button>(R.id.button_delete_set)).isClickable = !isEnableClick
    }


    /**
     * Reads the register button's current state, so setEnableRegisterSetButton must run first for
     * this to reflect pending changes.
     */
    private fun setEnableDeleteButton(isEnable: Boolean) {
        (findViewById<Button>(R.id.button_delete_set)).isEnabled = isEnable
        (findViewById<Button>(R.id.button_delete_set)).isClickable = isEnable

        // If there are pending changes, dont enable button

        if ((findViewById<Button>(R.id.button_register_set)).isEnabled) {
            (findViewById<Button>(R.id.button_delete_set)).isEnabled = false
            (findViewById<Button>(R.id.button_delete_set)).isClickable = false
        }

    }

    /**
     * Action when developer program item is click.
     *
     * If select mode is enabled and the set has a name, finish the activity and return
     * the result to the parent activity; otherwise, when the click comes from the name and
     * can be handled, select the set and fill the frequency inputs.
     */
    private fun setOnDeveloperItemClick(position: Int, shouldScrollTo: Boolean = false) {
        // id is assigned only in positions 1 to 10.
        val id: Int
        var isEmpty: Boolean
        // shouldScrollTo acts as the "came from the name" flag. A false value drops the click
        // before any state changes.
        if (!getViewModel().isSelectMode) {
            // Ignore the click unless it comes from the name and set clicks can be handled
            if (shouldScrollTo == false || isClickSetNameEnable()==false ) return

            // Fills the frequency inputs for the new position before it becomes the current
            // selection.
            setFrequencyInputColumnState(position)
            getViewModel().setCurrentSelectDeveloperProgramId(position)
            getViewModel().setInputEnable(true)

        } else {

            when (position) {

                // Positions 1 to 10 map one to one onto set_1_name to set_10_name. Any other
                // position counts as empty, so it never finishes.
                1 -> {
                    id = R.id.set_1_name
                    // True when the text is null or empty.
                    isEmpty =
                        (findViewById<ClearFocusAppCompatEditText>(id)).text?.isNotEmpty() == false
                }

                2 -> {
                    id = R.id.set_2_name
                    isEmpty =
                        (findViewById<ClearFocusAppCompatEditText>(id)).text?.isNotEmpty() == false
                }

                3 -> {
                    id = R.id.set_3_name
                    isEmpty =
                        (findViewById<ClearFocusAppCompatEditText>(id)).text?.isNotEmpty() == false
                }

                4 -> {
                    id = R.id.set_4_name
                    isEmpty =
                        (findViewById<ClearFocusAppCompatEditText>(id)).text?.isNotEmpty() == false
                }

                5 -> {
                    id = R.id.set_5_name
                    isEmpty =
                        (findViewById<ClearFocusAppCompatEditText>(id)).text?.isNotEmpty() == false
                }

                6 -> {
                    id = R.id.set_6_name
                    isEmpty =
                        (findViewById<ClearFocusAppCompatEditText>(id)).text?.isNotEmpty() == false
                }

                7 -> {
                    id = R.id.set_7_name
                    isEmpty =
                        (findViewById<ClearFocusAppCompatEditText>(id)).text?.isNotEmpty() == false
                }

                8 -> {
                    id = R.id.set_8_name
                    isEmpty =
                        (findViewById<ClearFocusAppCompatEditText>(id)).text?.isNotEmpty() == false
                }

                9 -> {
                    id = R.id.set_9_name
                    isEmpty =
                        (findViewById<ClearFocusAppCompatEditText>(id)).text?.isNotEmpty() == false
                }

                10 -> {
                    id = R.id.set_10_name
                    isEmpty =
                        (findViewById<ClearFocusAppCompatEditText>(id)).text?.isNotEmpty() == false
                }

                else -> isEmpty = true
            }

            // Only a set with a name can be selected
            if (!isEmpty) {
                // The clicked position becomes the select id passed to finishWithResult.
                finishWithResult(position)
            }

        }
    }

    internal fun onSetTitleClick(index: Int) {

        // Picks guide message 3 for a filled set and message 8 for an empty one.
        val isEmpty = getViewModel().isDataSetIsEmpty(index)
        val guideMessage =
            if (!isEmpty) R.string.guide_developer_message_3 else R.string.guide_developer_message_8
        (findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)).setMessage(
            getString(guideMessage)
        )

        // The index here is zero based and the view model id is one based: index 0 selects set 1.
        getViewModel().setCurrentSelectDeveloperProgramId(index + 1)
        // Delete is requested only for a filled set. Pending register changes still keep it off.
        setEnableDeleteButton(!isEmpty)

    }

    internal fun onSetNameClick(value: String) {
        (findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)).setMessage(getString(R.string.guide_developer_message_8))
    }

    private fun onSetNameFocus(position: Int, hasFocus: Boolean) {
        // A set with neither a name nor a first frequency keeps the register button disabled
        val isSetNameCurrentlyEmpty =
            getViewModel().currentSelectedDeveloperItem?.name.isNullOrEmpty() && (getViewModel().currentSelectedDeveloperItem?.frequencyAtPosition_1 == -1f )
        // With no current item the flag is false because the frequency check fails on null. The
        // register button still stays off, since setEnableRegisterSetButton requires a current
        // set.
        setEnableRegisterSetButton(isEnable = !isSetNameCurrentlyEmpty)
        // Focus takes precedence: a focused name always shows message 8, whether or not it is
        // empty.
        val guideMessage = when {
            hasFocus -> R.string.guide_developer_message_8
            isSetNameCurrentlyEmpty -> R.string.guide_developer_message_3
            else -> R.string.guide_developer_message_2
        }


        (findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)).setMessage(getString(guideMessage))

    }

}
