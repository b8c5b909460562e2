/*
 * Runs the developer program screen, where ten sets, each a DeveloperProgramColumn with a header
 * name field and title, are either edited or, in select mode, picked so an id goes back to the
 * caller under MODE_SELECT_RESULT. Data comes in through the view model: initialValue loads the
 * programs, the developerProgram observer binds them into columns and name fields, and
 * selectPositionChange makes the chosen title blink. Edits go the other way, from name text
 * watchers and column value listeners into setDeveloperProgramAtIndex. After each edit,
 * setEnableRegisterSetButton recomputes the register button and sets the delete button to its
 * opposite. setFrequencyInputColumnState decides which single column accepts input, and onDelete
 * removes the deleted program's entries from the stored playing frequencies before removing the
 * program.
 */
package com.example.rifeprojectv2.ui.developer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.custom.ClearFocusAppCompatEditText
import com.example.rifeprojectv2.ui.custom.DeveloperProgramColumn
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.developer.model.DeveloperProgramPresenterModel
import com.example.rifeprojectv2.ui.dialog.OnDialogButtonClickListener
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.util.KeyboardUtils
import com.example.rifeprojectv2.util.alphaClick
import com.example.rifeprojectv2.util.debug
import com.google.gson.Gson
import org.koin.androidx.viewmodel.ext.android.viewModel
import stubs.rf200Controller

/**
 * Screen for editing ten numbered program sets in a grid. The header row and the order column stay
 * scrolled in step with the body.
 *
 * Ten header sets are wired with the same pattern. Position n uses views set_n_name and
 * set_n_title, one-based from 1 to 10.
 */
class DeveloperProgramActivity : LocalizeAppCompatActivity(), OnDialogButtonClickListener {

    /**
     * Follows keyboard visibility, but only while a set is selected (see enableKeyboardHolder).
     */
    private var disableHorizontalScroll = false
    /**
     * Set true when onDelete enters its delete-confirmation state and false again when its OK
     * button is pressed. While true, the developerProgram observer leaves the guide message alone,
     * so the reload that onDelete starts does not overwrite the delete message with the normal
     * guide text.
     */
    var isEditting: Boolean = false

    /**
     * The dialog is created only on the first use of confirmDeleteDialog.
     */
    private val confirmDeleteDialog by lazy(ConfirmDeleteDialogFactory)

    /**
     * Resolved lazily by Koin on first access. Every listener and observer in this activity reads
     * and writes selection and program state only through this instance, so the current selected
     * index and item are shared by all ten columns.
     */
    internal val viewModel: VMDeveloperProgram by viewModel()

    companion object {
        // Intent extra key for a Boolean that switches the screen into select mode. Both
        // startWithSelectMode overloads always put it, defaulting to false.
        const val MODE_SELECT = "MODE-SELECT"

        // Has the same value as REQUEST_CODE, which is what both launchers actually pass, so a
        // caller comparing against either constant matches.
        const val MODE_SELECT_REQUEST_CODE = 3423
        // Result extra key under which finishWithResult returns viewModel.getSelectedId() when the
        // screen was in select mode.
        const val MODE_SELECT_RESULT = "MODE-SELECT-RESULT"

        internal const val REQUEST_CODE = 3423

        // Launches the screen for a result from an activity, so the result set by the back button
        // or finishWithResult arrives in that activity's onActivityResult with REQUEST_CODE.
        fun startWithSelectMode(activity: FragmentActivity, isSelectMode: Boolean = false) {
            val intent = Intent(activity, DeveloperProgramActivity::class.java)
            intent.putExtra(MODE_SELECT, isSelectMode)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }

        // Fragment variant of the launcher. Because it calls the fragment's
        // startActivityForResult, the result is delivered to that fragment rather than to its host
        // activity.
        fun startWithSelectMode(fragment: Fragment, isSelectMode: Boolean = false) {
            val intent = Intent(fragment.requireContext(), DeveloperProgramActivity::class.java)
            intent.putExtra(MODE_SELECT, isSelectMode)
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.re_activity_developer_program_holder)

        // Short delay before the views and data are set up. Setup runs only when the timer
        // finishes; saved state takes priority over the launching intent's extras when the
        // activity is recreated.
        StartupCountDownTimer(this, savedInstanceState, 100, 1).start()
    }

    /**
     * Finds the column whose tag equals position minus one, so tags are zero-based while positions
     * are one-based; getSetView(3) looks for tag 2. When no child of dev_set_ll has that tag, for
     * example position 0 when nothing is selected, it returns a new column that is not attached to
     * the layout, so calls made on it change nothing on screen.
     */
    private fun getSetView(position: Int): DeveloperProgramColumn {
        return findViewById<LinearLayout>(R.id.dev_set_ll)
            .children.firstOrNull { it.tag == (position - 1) }?.let { it as DeveloperProgramColumn }
            ?: DeveloperProgramColumn(this)
    }

    /**
     * Runs after the user confirms deletion in the dialog. It first removes every stored
     * playing-frequency entry that refers to the selected program, then removes the program
     * itself, and then switches the screen into a locked state with the delete message. Only the
     * OK button can leave that state; it restores the normal buttons and reloads the list.
     */
    private fun onDelete() {
        // showConfirmDeleteDialog disabled every column except the selected one, so the header is
        // re-enabled here before the screen is relocked in a different way.
        setHeaderEnable(true)
        clearAllFocus()
        isEditting = true
        // Drops the button's current listener before it is given the temporary OK behaviour
        // further down, so a tap during this setup does nothing.
        findViewById<Button>(R.id.button_back_to_config_2)?.alphaClick()?.setOnClickListener(null)

        // Reads the playing-frequency list that is stored as JSON under key data in the private
        // FQ_PLAYING preferences. It returns null when nothing is stored, and the parsed list
        // otherwise.
        fun loadItems(): ArrayList<FrequencyItemPresentModel>? {
            return getSharedPreferences("FQ_PLAYING", Context.MODE_PRIVATE).getString("data", null)
                ?.let { savedFrequencies ->
                    Gson().fromJson<ArrayList<FrequencyItemPresentModel>>(
                        savedFrequencies,
                        OnDeleteTypeToken().type
                    )
                }
        }

        // currentSelectedDeveloperItem is read here, before removeDeveloperProgram runs, so the id
        // used for filtering belongs to the program being deleted. When no item is selected this
        // whole cleanup is skipped.
        viewModel.currentSelectedDeveloperItem?.let { developerProgram ->
            loadItems().let { frequencyList ->
                ArrayList<FrequencyItemPresentModel>().let { removeFrequencies ->
                    if (frequencyList != null) {
                        // An entry is removed only if both conditions hold: its reference type is
                        // DEVELOPER and its reference id equals the program's id. Entries that
                        // point at other reference types with the same id number are kept.
                        frequencyList.filter { frequency ->
                            frequency.dataReferenceType == ReferenceType.DEVELOPER && frequency.dataReferenceID == developerProgram.id
                        }.let { result: List<FrequencyItemPresentModel> ->
                            for (data: FrequencyItemPresentModel in result) {
                                removeFrequencies.add(data)
                            }
                        }
                    }

                    // Preferences are rewritten only when at least one entry matched. A null or
                    // unmatched list leaves the stored JSON untouched.
                    if (!removeFrequencies.isEmpty()) {
                        for (i: FrequencyItemPresentModel in removeFrequencies) {
                            frequencyList?.remove(i)
                        }
                        // Remaining entries are renumbered from 1 in list order. For example, five
                        // entries where the second and fourth matched leave three entries, which
                        // get ids 1, 2 and 3.
                        frequencyList?.forEachIndexed { index, frequency -> frequency.id = index + 1 }
                        getSharedPreferences("FQ_PLAYING", Context.MODE_PRIVATE)
                            .edit()
                            .putString("data", Gson().toJson(frequencyList))
                            .apply()
                    }
                }
            }
        }

        // After the program is removed, the reload below fires the developerProgram observer.
        // isEditting, already true at this point, keeps that observer from replacing the delete
        // message.
        viewModel.removeDeveloperProgram()
        // Shows the header overlay and gives it a listener, so taps on the header are taken by the
        // overlay instead of reaching the set titles and name fields beneath it.
        findViewById<LinearLayout>(R.id.view_hold_header)?.setOnClickListener(OnDeleteNoOpClickListener)
        findViewById<LinearLayout>(R.id.view_hold_header)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.action_button_container)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.action_button_container_delete)?.visibility = View.VISIBLE
        // Input is turned off and the register button is disabled before the columns are reset, so
        // nothing can be typed or saved while the delete message is showing.
        viewModel.isInputEnable = false
        setEnableRegisterSetButton(false)
        // With -1 no column matches. Every column is put in select mode with input disabled, every
        // set title loses focus, and every name holder is made visible. In the blink step, -1
        // falls into the else branch, so set_10_title is the one started.
        setFrequencyInputColumnState(-1)
        viewModel.loadDeveloperProgram()

        // forceShow is passed so the message appears even if the guide view would otherwise hold
        // it back.
        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
            .show(
                resources.getString(R.string.developer_delete_message),
                forceShow = true
            )
        // Covers the scroll area with scroll_holder_edit so the grid cannot be scrolled until OK
        // is pressed.
        disableScroll()
        findViewById<Button>(R.id.button_back_to_config_2)?.text = resources.getString(R.string.app_ok)
        // Temporary OK handler. It undoes what onDelete set up: it re-enables scrolling, hides the
        // header overlay and the delete button row, shows the normal action buttons, and leaves
        // editing mode.
        findViewById<Button>(R.id.button_back_to_config_2)?.alphaClick()?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    enableScroll()
                    findViewById<LinearLayout>(R.id.view_hold_header)?.setOnClickListener(null)
                    findViewById<LinearLayout>(R.id.view_hold_header)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.action_button_container_delete)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.action_button_container)?.visibility = View.VISIBLE
                    isEditting = false
                    // The selection is cleared before the reload, so the observer runs with no
                    // selected set and the delete button stays disabled.
                    viewModel.clearCurrentSelectedIndex()
                    viewModel.loadDeveloperProgram()
                }
            }
        )
    }

    /**
     * In this dialog the negative button carries the delete label (see showConfirmDeleteDialog),
     * so a negative click is the confirmation that runs onDelete.
     */
    override fun onNegativeButtonClick(dialog: DialogFragment) {
        onDelete()
        dialog.dismiss()
    }

    /**
     * The positive button is labelled cancel. It only re-enables the header that
     * showConfirmDeleteDialog disabled.
     */
    override fun onPositiveButtonClick(dialog: DialogFragment) {
        setHeaderEnable(true)
        dialog.dismiss()
    }

    /**
     * Clears the show-guide flag that belongs to the mode this screen ran in: the search flag in
     * select mode, the set flag otherwise.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (viewModel.isSelectMode)
            viewModel.setShowGuideInSearchDeveloper(false)
        else
            viewModel.setShowGuideInSetDeveloper(false)
    }

    /**
     * One-time view setup that depends on isSelectMode, so viewModel.extractData must already have
     * run. In select mode the name holders and the register and delete buttons are hidden, the
     * back button and subtitle text are changed, and name fields cannot take focus. In both modes
     * the title length filter is installed and every column starts in select mode.
     */
    fun initialView() {
        if (viewModel.isSelectMode) {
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
        }

        findViewById<Button>(R.id.button_delete_set).visibility =
            if (viewModel.isSelectMode)
                View.GONE else View.VISIBLE

        findViewById<Button>(R.id.button_register_set).visibility =
            if (viewModel.isSelectMode)
                View.GONE else View.VISIBLE

        if (viewModel.isSelectMode) {
            // Only set_1_name gets TYPE_NULL; the other nine rely on being made non-focusable
            // below.
            findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).inputType = InputType.TYPE_NULL
            findViewById<Button>(R.id.button_back_to_home).text = getString(R.string.frequency_developer_program_back_to_search_button)

            findViewById<TextView>(R.id.page_sub_title).text = getString(R.string.developer_program_set_list_sub_title)
        }

        // In select mode a name field cannot take focus, so tapping it reaches the click listeners
        // that setHeaderFocusChange installs instead of opening the keyboard.
        fun clearFocusWhenSelectMode(view: View) {
            view.isFocusable = !viewModel.isSelectMode
        }

        findViewById<TextView>(R.id.set_1_name).let { clearFocusWhenSelectMode((it)) }
        findViewById<TextView>(R.id.set_2_name).let { clearFocusWhenSelectMode((it)) }
        findViewById<TextView>(R.id.set_3_name).let { clearFocusWhenSelectMode((it)) }
        findViewById<TextView>(R.id.set_4_name).let { clearFocusWhenSelectMode((it)) }
        findViewById<TextView>(R.id.set_5_name).let { clearFocusWhenSelectMode((it)) }
        findViewById<TextView>(R.id.set_6_name).let { clearFocusWhenSelectMode((it)) }
        findViewById<TextView>(R.id.set_7_name).let { clearFocusWhenSelectMode((it)) }
        findViewById<TextView>(R.id.set_8_name).let { clearFocusWhenSelectMode((it)) }
        findViewById<TextView>(R.id.set_9_name).let { clearFocusWhenSelectMode((it)) }
        findViewById<TextView>(R.id.set_10_name).let { clearFocusWhenSelectMode((it)) }

        // One filter array is shared by all ten name fields, so every set name is capped at the
        // same viewModel.getTitleInputLength() characters.
        val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(viewModel.getTitleInputLength()))
        findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).filters = filters
        findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).filters = filters
        findViewById<ClearFocusAppCompatEditText>(R.id.set_3_name).filters = filters
        findViewById<ClearFocusAppCompatEditText>(R.id.set_4_name).filters = filters
        findViewById<ClearFocusAppCompatEditText>(R.id.set_5_name).filters = filters
        findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name).filters = filters
        findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name).filters = filters
        findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name).filters = filters
        findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name).filters = filters
        findViewById<ClearFocusAppCompatEditText>(R.id.set_10_name).filters = filters

        // Every column starts in select mode here. In edit mode, setFrequencyInputColumnState
        // later switches one chosen column out of it.
        getSetView(1).setSelectMode(true)
        getSetView(2).setSelectMode(true)
        getSetView(3).setSelectMode(true)
        getSetView(4).setSelectMode(true)
        getSetView(5).setSelectMode(true)
        getSetView(6).setSelectMode(true)
        getSetView(7).setSelectMode(true)
        getSetView(8).setSelectMode(true)
        getSetView(9).setSelectMode(true)
        getSetView(10).setSelectMode(true)

        // The focus, click and text listeners must be attached before setValueItem fills the name
        // fields, because the text watchers write each name back into the view model.
        setHeaderFocusChange()
        setItemTitle()

        // In select mode the search guide message is shown right away, without waiting for data.
        if (viewModel.isSelectMode) showSelectGuideMessage(getString(R.string.guide_search_frequency_message_6))
    }

    private fun showSelectGuideMessage(message: String) {
        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(message)
    }

    /**
     * State must be extracted before loading, because isSelectMode and the initial selection come
     * from the saved bundle or the intent extras.
     */
    fun initialValue(savedInstanceState: Bundle?) {
        viewModel.extractData(savedInstanceState)
        viewModel.loadDeveloperProgram()
    }


    /**
     * Wires keyboard tracking, the column value and focus listeners, the bottom buttons and the
     * scroll syncing, and in edit mode it enables device pass-through. Column wiring uses
     * getSetView, so the columns must already be in dev_set_ll with their tags.
     */
    internal fun initialAction() {
        // Focusing frequency slot k (2..19) of any set scrolls the order column by one row.
        val scrollTo = ScrollToPosition(this)

        // The action button row is hidden while the soft keyboard is up, so it does not sit above
        // the keyboard. The guide view is told the keyboard state so it can reposition.
        KeyboardUtils.addKeyboardToggleListener(this, object : KeyboardUtils.SoftKeyboardToggleListener {
            override fun onToggleSoftKeyboard(isKeyboardVisible: Boolean) {
                //disable and hide
                findViewById<LinearLayout>(R.id.action_button_container).visibility =
                    if (isKeyboardVisible) View.GONE else View.VISIBLE
                findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)?.setKeyboardUpDown(
                    isKeyboardVisible
                )
                // Passes the same keyboard state on to enableKeyboardHolder.
                enableKeyboardHolder(isKeyboardVisible)
            }
        })

        //frequency value change event##########################################################################
        getSetView(1).setOnValueChangedListener {
            // A null value from the column is ignored, so nothing is saved and the buttons keep
            // their state.
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                // The name is taken from the header field rather than from the column's value, so
                // a frequency change never overwrites a name the user has typed but not yet saved.
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).text.toString())
                setDeveloperProgramAtIndex(1, forSave)
                // For sets 1 to 3, register is allowed only when shouldEnableRegisterButton
                // accepts the updated program. setEnableRegisterSetButton then also requires
                // shouldSave on the selected column.
                val shouldEnable = shouldEnableRegisterButton(forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(shouldEnable)
            }
        }

        // Each column gets its own forwarder around the shared ScrollToPosition, so the same
        // scroll logic can be told which set the focus came from.
        getSetView(1).setOnFreqFocusChangedListener(ScrollToForwarderSet1(scrollTo))
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(2).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).text.toString())
                setDeveloperProgramAtIndex(2, forSave)
                val shouldEnable = shouldEnableRegisterButton(forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(shouldEnable)
            }
        }

        getSetView(2).setOnFreqFocusChangedListener(ScrollToForwarderSet2(scrollTo))
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(3).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_3_name).text.toString())
                setDeveloperProgramAtIndex(3, forSave)
                val shouldEnable = shouldEnableRegisterButton(forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(shouldEnable)
            }
        }

        getSetView(3).setOnFreqFocusChangedListener(ScrollToForwarderSet3(scrollTo))
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(4).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_4_name).text.toString())
                setDeveloperProgramAtIndex(4, forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                // Sets 4 to 10 pass true here, so the register button depends only on shouldSave
                // for the selected column inside setEnableRegisterSetButton.
                setEnableRegisterSetButton(true)
            }
        }

        getSetView(4).setOnFreqFocusChangedListener(ScrollToForwarderSet4(scrollTo))
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(5).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_5_name).text.toString())
                setDeveloperProgramAtIndex(5, forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(true)
            }
        }

        getSetView(5).setOnFreqFocusChangedListener(ScrollToForwarderSet5(scrollTo))
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(6).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name).text.toString())
                setDeveloperProgramAtIndex(6, forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(true)
            }
        }

        getSetView(6).setOnFreqFocusChangedListener(ScrollToForwarderSet6(scrollTo))
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(7).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name).text.toString())
                setDeveloperProgramAtIndex(7, forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(true)
            }
        }

        getSetView(7).setOnFreqFocusChangedListener(ScrollToForwarderSet7(scrollTo))
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(8).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name).text.toString())
                setDeveloperProgramAtIndex(8, forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(true)
            }
        }

        getSetView(8).setOnFreqFocusChangedListener(ScrollToForwarderSet8(scrollTo))
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(9).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name).text.toString())
                setDeveloperProgramAtIndex(9, forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(true)
            }
        }

        getSetView(9).setOnFreqFocusChangedListener(ScrollToForwarderSet9(scrollTo))
        //frequency value change event##########################################################################

        //frequency value change event##########################################################################
        getSetView(10).setOnValueChangedListener {
            if (it == null) return@setOnValueChangedListener
            viewModel.run {
                val forSave =
                    it.copy(name = findViewById<ClearFocusAppCompatEditText>(R.id.set_10_name).text.toString())
                setDeveloperProgramAtIndex(10, forSave)
                if (findViewById<Button>(R.id.button_register_set).isEnabled)
                    onSetValueClick("")
                setEnableRegisterSetButton(true)
            }
        }

        getSetView(10).setOnFreqFocusChangedListener(ScrollToForwarderSet10(scrollTo))
        //frequency value change event##########################################################################

        findViewById<Button>(R.id.button_back_to_home)?.alphaClick()
            ?.setOnClickListener {
                // Leaving through this button always reports RESULT_OK, with no data, before going
                // back.
                setResult(RESULT_OK)
                onBackPressed()
            }

        // Starts in register mode: the register button is enabled only when the selected item
        // needs saving, and the delete button is disabled.
        setSaveButtonForRegis()

        // Delete never removes anything directly; it first asks for confirmation in the dialog,
        // whose buttons lead to onDelete or back.
        findViewById<Button>(R.id.button_delete_set).alphaClick().setOnClickListener {
            showConfirmDeleteDialog()
        }

        // keep the header and the body horizontally in sync
        var lastInnerHorizontalScrollTo = 0
        // Each variable remembers the scroll position last seen for its own view, so the listener
        // can tell which side moved and avoid bouncing the change back.
        var lastHeaderHorizontalScrollTo = 0

        // The listener is attached to the view tree observer, which fires for scrolls anywhere in
        // the window, so it also fires when the header scrolls. Example: the body is dragged to x
        // 120 while both last values are 0. The header is moved to 120 and lastInner becomes 120.
        // On the next callback the header reads 120, which differs from lastHeader 0, so the body
        // is scrolled to 120 (already there) and lastHeader becomes 120. After that both sides
        // match and the listener does nothing.
        findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll).viewTreeObserver.addOnScrollChangedListener {
            if (findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll).scrollX != lastInnerHorizontalScrollTo) {
                findViewById<HorizontalScrollView>(R.id.header_horizontal_scroll).scrollTo(
                    findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll).scrollX,
                    findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll).scrollY
                )
                lastInnerHorizontalScrollTo =
                    findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll).scrollX
                // Any horizontal move, from either side, drops focus from the inputs, so a focused
                // field cannot be scrolled out of view while it is still being edited.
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
        // Vertical syncing follows the same scheme between the body and the order column, but it
        // does not clear focus.
        var lastOrderVerticalScrollTo = 0

        // Example: the order column is scrolled to y 300 while both last values are 0. The body's
        // y of 0 equals lastInner, so the else branch runs: the body is scrolled to 300 and
        // lastOrder becomes 300. The next callback then sees the body at 300, which differs from
        // lastInner 0, so the order column is moved to 300 (already there) and lastInner becomes
        // 300.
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
        // Device pass-through is enabled only when editing. If the callback reports success,
        // startup data is requested; if it reports failure, nothing more happens.
        if (!viewModel.isSelectMode)
            rf200Controller.enableBlePassThrough(
                act = this@DeveloperProgramActivity,
                isEnable = { isSuccess -> if (isSuccess) rf200Controller.getStartUpDataReq() }
            )
        // Connects the guide icon to the guide view with the two drawables.
        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setGuideButton(
            context = this,
            view = findViewById(R.id.guide_icon),
            R.drawable.g1,
            R.drawable.g2
        )

        // Edit mode only: in select mode the title listeners set in setHeaderFocusChange stay.
        if (!viewModel.isSelectMode) InitialActionSetTitles(this)()
    }


  /**
   * Switches the register button's click handler to the edit-save listener. Enabled state is not
   * changed here; callers set it first.
   */
  private fun setSaveButtonForEdit() {
    findViewById<Button>(R.id.button_register_set).alphaClick().setOnClickListener(SaveButtonForEditClickListener(this))
  }

  /**
   * Puts the register button into its register-a-new-set form. Enabled and clickable both follow
   * whether the selected item reports that it should be saved against the selected column. With
   * nothing selected the elvis operator yields false, so the button is off.
   */
  private fun setSaveButtonForRegis() {
    findViewById<Button>(R.id.button_register_set).apply {
      // The same shouldSave check is evaluated twice, once for isEnabled and once for isClickable,
      // so both properties get the same answer.
      isEnabled = viewModel.currentSelectedDeveloperItem?.shouldSave(getSetView(viewModel.currentSelectedIndex)) ?: false
      isClickable = viewModel.currentSelectedDeveloperItem?.shouldSave(getSetView(viewModel.currentSelectedIndex)) ?: false
    }
    // While registering, delete is always off, regardless of the selection.
    findViewById<Button>(R.id.button_delete_set).apply {
      isEnabled = false
      isClickable = false
    }
    findViewById<Button>(R.id.button_register_set).alphaClick().setOnClickListener(SaveButtonForRegisClickListener(this))
  }

  /**
   * SHOW_IMPLICIT only requests the keyboard. The input method service may still decline if the
   * view does not have focus.
   */
  internal fun forceShowSoftKeyboard(view: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
  }


  /**
   * Must run once per activity instance. Both observers are bound to this activity's lifecycle, so
   * they stop when it is destroyed.
   */
  internal fun initialObserver() {
    viewModel.developerProgram
        .observe(this, object : Observer<List<DeveloperProgramPresenterModel>> {
          override fun onChanged(list: List<DeveloperProgramPresenterModel>) {
            // Guide messages are managed only in edit mode. The binding and button resets below
            // run in both modes.
            if (!viewModel.isSelectMode) {

              if (!isEditting) {
                findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setMessage(getString(R.string.guide_developer_message_6))
              }

              // Any set with a frequency set (not -1F) switches the guide to the other message
              list.forEach {
                // -1F marks an unset frequency. Message 6 is the default, and as soon as any set
                // in the list has at least one of its twenty positions set, message 5 replaces it.
                // Example: ten empty sets keep message 6; if one set has position 7 at 12.5F,
                // message 5 is shown.
                if ((it.frequencyAtPosition_1 != -1F) || (it.frequencyAtPosition_2 != -1F) || (it.frequencyAtPosition_3 != -1F)
                    || (it.frequencyAtPosition_4 != -1F) || (it.frequencyAtPosition_5 != -1F) || (it.frequencyAtPosition_6 != -1F)
                    || (it.frequencyAtPosition_7 != -1F) || (it.frequencyAtPosition_8 != -1F) || (it.frequencyAtPosition_9 != -1F)
                    || (it.frequencyAtPosition_10 != -1F) || (it.frequencyAtPosition_11 != -1F) || (it.frequencyAtPosition_12 != -1F)
                    || (it.frequencyAtPosition_13 != -1F) || (it.frequencyAtPosition_14 != -1F) || (it.frequencyAtPosition_15 != -1F)
                    || (it.frequencyAtPosition_16 != -1F) || (it.frequencyAtPosition_17 != -1F) || (it.frequencyAtPosition_18 != -1F)
                    || (it.frequencyAtPosition_19 != -1F) || (it.frequencyAtPosition_20 != -1F)) {
                  if (!isEditting) {
                    findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setMessage(getString(R.string.guide_developer_message_5))
                  }
                }
              }

              // The message is set before show is called, so the chosen text is what appears.
              // During delete mode nothing is shown, which keeps the delete message on screen.
              if (!isEditting) {
                findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show()
              }
            }

            // setValueItem indexes items 0 to 9 directly, so the list must hold at least ten
            // entries or an index exception is thrown.
            setValueItem(list)
            clearAnimation()
            window.decorView.clearFocus()
            // After every reload both buttons start disabled. Later edits, focus changes or
            // selection changes turn them back on.
            findViewById<Button>(R.id.button_register_set).apply {
              isEnabled = false
            }
            findViewById<Button>(R.id.button_delete_set).apply {
              isEnabled = false
            }
          }
        })

    // Reacts to selection changes by moving the blink to the newly selected title and updating the
    // delete button.
    viewModel.selectPositionChange
        .observe(this, object : Observer<Int?> {
          override fun onChanged(integer: Int?) {
            clearAnimation()
            // The value is force-unwrapped, so a null emission throws. Values 1 to 9 pick the
            // matching title; any other value, including 0, picks set_10_title.
            blinkAnimation(integer!!, when (integer) {
              1 -> findViewById(R.id.set_1_title)
              2 -> findViewById(R.id.set_2_title)
              3 -> findViewById(R.id.set_3_title)
              4 -> findViewById(R.id.set_4_title)
              5 -> findViewById(R.id.set_5_title)
              6 -> findViewById(R.id.set_6_title)
              7 -> findViewById(R.id.set_7_title)
              8 -> findViewById(R.id.set_8_title)
              9 -> findViewById(R.id.set_9_title)
              else -> findViewById(R.id.set_10_title)
            })

            // When there is no selected item or it has no name, the delete button is left as it
            // was. Otherwise delete is enabled only when the name is non-empty and the view model
            // reports that the item has values, and setEnableDeleteButton still keeps it off while
            // register is enabled.
            val nameLength = viewModel.currentSelectedDeveloperItem?.name?.length
            nameLength?.let {
              setEnableDeleteButton(it > 0 && viewModel.isCurrentSelectedDeveloperItemHasValue())
            }
          }
        })
  }


    /**
     * Makes column index the only one that accepts input. index is one-based; -1 selects no
     * column. In edit mode every column is rewired, the name fields and titles are checked or
     * unfocused, and the chosen title blinks. In select mode every column is simply disabled. Name
     * holder visibility is updated in both modes.
     */
    internal fun setFrequencyInputColumnState (index: Int) {
        if (!viewModel.isSelectMode) {
            // Maps the editing phase a column reports to the guide message shown. DONE and
            // DONE_EDIT also clear focus and reset the register button, in register form and in
            // edit form respectively. Phases not listed change nothing.
            val setColumnGuide : (DeveloperProgramColumn.EditingOf) -> Unit = { editingOf ->
                when (editingOf) {
                    DeveloperProgramColumn.EditingOf.FREQ_ON -> {
                        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
                            .show(resources.getString(R.string.guide_developer_message_7))
                    }
                    DeveloperProgramColumn.EditingOf.NAME_OFF -> {
                        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
                            .show(resources.getString(R.string.guide_developer_message_2))
                    }
                    DeveloperProgramColumn.EditingOf.NAME_ON -> {
                        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
                            .show(resources.getString(R.string.guide_developer_message_8))
                    }
                    // DONE rebuilds register mode, which re-evaluates enablement and disables
                    // delete.
                    DeveloperProgramColumn.EditingOf.DONE -> {
                        clearAllFocus()
                        setSaveButtonForRegis()
                        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
                            .show(resources.getString(R.string.guide_developer_message_2))
                    }
                    // DONE_EDIT sets enablement from shouldSave for the selected column and then
                    // swaps in the edit-save click handler.
                    DeveloperProgramColumn.EditingOf.DONE_EDIT -> {
                        clearAllFocus()
                        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
                            .show(resources.getString(R.string.guide_developer_message_2))

                        findViewById<Button>(R.id.button_register_set)?.isEnabled = viewModel.currentSelectedDeveloperItem?.shouldSave(getSetView(viewModel.currentSelectedIndex)) == true
                        findViewById<Button>(R.id.button_register_set)?.isClickable = viewModel.currentSelectedDeveloperItem?.shouldSave(getSetView(viewModel.currentSelectedIndex)) == true
                        setSaveButtonForEdit()
                    }
                    else -> {}
                }
            }

            // Each column is in select mode unless it is the chosen one, and only the chosen one
            // accepts input. Example: index 3 gives columns 1, 2 and 4 to 10 select mode with
            // input off, and column 3 input on.
            getSetView(1).also { set ->
                set.setSelectMode(index != 1)
                set.setDisableOrEnableInput(index == 1)
                // The callback acts only when needToClearFocus is true. It records this column's
                // position as the selected program, shows the guide for the phase, and picks the
                // register or edit save handler from isRegis.
                set.setEditingCallback { editingOf, isRegis, needToClearFocus ->
                    if (needToClearFocus) {
                        viewModel.currentSelectDeveloperProgramId = 1
                        hideActionButton(editingOf == DeveloperProgramColumn.EditingOf.FREQ_ON)
                        setColumnGuide(editingOf)
                        if (isRegis) setSaveButtonForRegis() else setSaveButtonForEdit()
                    }
                }
            }

            getSetView(2).also { set ->
                set.setSelectMode(index != 2)
                set.setDisableOrEnableInput(index == 2)
                set.setEditingCallback { editingOf, isRegis, needToClearFocus ->
                    if (needToClearFocus) {
                        viewModel.currentSelectDeveloperProgramId = 2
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
                        viewModel.currentSelectDeveloperProgramId = 3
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
                        viewModel.currentSelectDeveloperProgramId = 4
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
                        viewModel.currentSelectDeveloperProgramId = 5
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
                        viewModel.currentSelectDeveloperProgramId = 6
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
                        viewModel.currentSelectDeveloperProgramId = 7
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
                        viewModel.currentSelectDeveloperProgramId = 8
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
                        viewModel.currentSelectDeveloperProgramId = 9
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
                        viewModel.currentSelectDeveloperProgramId = 10
                        hideActionButton(editingOf == DeveloperProgramColumn.EditingOf.FREQ_ON)
                        setColumnGuide(editingOf)
                        if (isRegis) setSaveButtonForRegis() else setSaveButtonForEdit()
                    }
                }
            }

            // The chosen column's input state follows whether its header name is non-empty, so
            // frequency entry stays gated on a name. Every other set only has its title's focus
            // cleared.
            when (index) {
                1 -> {
                    getSetView(1).also { view ->
                        view.validateInputState(findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).text.length > 0)
                    }
                }
                else -> {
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

            // Earlier blinks are cancelled first, so only one title blinks at a time.
            clearAnimation()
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
            // In select mode no column accepts input, whatever index is passed.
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
        if (viewModel.isSelectMode) {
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
            // Only the chosen column's holder is hidden, which exposes that set's editable name
            // field. Any index outside 1 to 10 leaves all ten holders visible.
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


    // A name holder forwards its click to the set title and hides itself
    fun clickHolderNameView(view: View) {
        // Clicks on a set's name holder. When isClickSetNameEnable allows it, the click is passed
        // on to that set's title through performClick, and then the holder is hidden. Otherwise
        // the click is ignored and the holder stays. Views with other ids fall through and do
        // nothing.
        when (view.id) {
            R.id.set_1_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_1_title)).performClick()
                view.visibility = View.GONE
            }

            R.id.set_2_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_2_title)).performClick()
                view.visibility = View.GONE
            }

            R.id.set_3_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_3_title)).performClick()
                view.visibility = View.GONE
            }

            R.id.set_4_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_4_title)).performClick()
                view.visibility = View.GONE
            }

            R.id.set_5_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_5_title)).performClick()
                view.visibility = View.GONE
            }

            R.id.set_6_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_6_title)).performClick()
                view.visibility = View.GONE
            }

            R.id.set_7_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_7_title)).performClick()
                view.visibility = View.GONE
            }

            R.id.set_8_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_8_title)).performClick()
                view.visibility = View.GONE
            }

            R.id.set_9_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_9_title)).performClick()
                view.visibility = View.GONE
            }

            R.id.set_10_name_holder -> if (isClickSetNameEnable()) {
                (findViewById<TextView>(R.id.set_10_title)).performClick()
                view.visibility = View.GONE
            }
        }
    }

    /**
     * Builds the confirmation text with currentSelectedIndex, so the message names the one-based
     * set number. Note the button roles: positive carries the cancel label and negative the delete
     * label, which is why the dialog callbacks look reversed.
     */
    private fun showConfirmDeleteDialog() {
        val message =
            getString(R.string.developer_delete_message_dialog, viewModel.currentSelectedIndex)
        val positiveText = getString(R.string.developer_delete_message_cancel_button)
        val negativeText = getString(R.string.developer_delete_message_delete_button)

        // Locks every other column until the dialog returns through one of its buttons; both
        // callbacks set the header back to enabled.
        setHeaderEnable(false)
        confirmDeleteDialog.apply {
            setMessage(message)
            setPositiveButtonText(positiveText)
            setNegativeButtonText(negativeText)
        }.show(supportFragmentManager, "CONFIRM-DELETE")
    }

    /**
     * Stores the chosen position in the view model and closes the screen. Only select mode
     * attaches the result intent; in edit mode finish runs without this method setting any result.
     */
    private fun finishWithResult(selectId: Int) {
        viewModel.setSelectId(selectId)

        // The returned extra is whatever getSelectedId reports after setSelectId, not the raw
        // position.
        if (viewModel.isSelectMode) {
            Intent().also { result ->
                result.putExtra(
                    MODE_SELECT_RESULT,
                    viewModel.getSelectedId()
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
        // isCurrentEditing is true for a set that has a name but no first frequency. Example: name
        // A with position 1 at -1f blocks switching; name A with position 1 at 440f does not.
        val set = viewModel.currentSelectedDeveloperItem
        val isCurrentEditing = set?.name?.isNotEmpty() == true && set.frequencyAtPosition_1 == -1f
        val currentIndex = viewModel.currentSelectedIndex
        val registerbutton = findViewById<Button>(R.id.button_register_set)

        "Current : $currentIndex , lastSetIsEditing : $isCurrentEditing , register : ${registerbutton.isEnabled}".debug("SCROLLCLICK")
        return when {
            isCurrentEditing -> false // There is currently editing
            // Index 0 means no set is selected, so a pending register state is ignored then. For
            // any other index, an enabled register button means unsaved changes and blocks the
            // click.
            viewModel.currentSelectedIndex != 0 && (findViewById<Button>(R.id.button_register_set)).isEnabled -> false // Current editin is new set (not registered)
            else -> true
        }
    }

    /**
     * Register is enabled only when a set is selected, shouldSave accepts the selected column and
     * the caller allows it. Delete always gets the opposite. Example: isEnable true but shouldSave
     * false gives register off and delete on; with no selected set, delete is also turned on.
     */
    internal fun setEnableRegisterSetButton(isEnable: Boolean) {
        val currentSet = viewModel.currentSelectedDeveloperItem
        val isEnableClick = (currentSet != null &&
                currentSet.shouldSave(getSetView(viewModel.currentSelectedIndex)) &&
                isEnable)

        (findViewById<Button>(R.id.button_register_set)).isEnabled = isEnableClick
        (findViewById<Button>(R.id.button_register_set)).isClickable = isEnableClick

        (findViewById<Button>(R.id.button_delete_set)).isEnabled = !isEnableClick
        (findViewById<Button>(R.id.button_delete_set)).isClickable = !isEnableClick
    }


    /**
     * Pending changes win: an enabled register button forces delete off even when the caller asked
     * to enable it.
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
        // In edit mode, shouldScrollTo is the focus flag passed in by the name focus listeners.
        // Losing focus, or a click that isClickSetNameEnable refuses, ends the call without
        // changing anything. In select mode, a set can be returned only if its name field has
        // text.
        val id: Int
        var isEmpty: Boolean
        if (!viewModel.isSelectMode) {
            // Ignore the click unless it comes from the name and set clicks can be handled
            if (shouldScrollTo == false || isClickSetNameEnable()==false ) return

            // Columns are rewired before the selection is stored, so the column callbacks are in
            // place when selection observers react.
            setFrequencyInputColumnState(position)
            viewModel.setCurrentSelectDeveloperProgramId(position)
            viewModel.isInputEnable = true

        } else {

            // Looks up the name field for the position and checks whether it is empty. Positions
            // outside 1 to 10 count as empty, so they never finish the screen.
            when (position) {

                1 -> {
                    id = R.id.set_1_name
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
                finishWithResult(position)
            }

        }
    }

    /**
     * index here is zero-based: emptiness is checked at index, but the selection is set to index
     * plus one. A set with data shows guide 3 and enables delete; an empty set shows guide 8 and
     * keeps delete off.
     */
    internal fun onSetTitleClick(index: Int) {

        val isEmpty = viewModel.isDataSetIsEmpty(index)
        val guideMessage =
            if (!isEmpty) R.string.guide_developer_message_3 else R.string.guide_developer_message_8
        (findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)).setMessage(
            getString(guideMessage)
        )

        // Delete is enabled only for a set with data, and setEnableDeleteButton still blocks it
        // while register is enabled.
        viewModel.setCurrentSelectDeveloperProgramId(index + 1)
        setEnableDeleteButton(!isEmpty)

    }

    internal fun onSetNameClick(value: String) {
        (findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)).setMessage(getString(R.string.guide_developer_message_8))
    }

    /**
     * A set counts as empty only when it has no name and its first frequency is -1f. With no
     * selected item, the name is null but the frequency comparison is false, so the set is not
     * treated as empty and register is allowed subject to shouldSave. Guide precedence: focus
     * gives 8, an empty set gives 3, anything else gives 2.
     */
    private fun onSetNameFocus(position: Int, hasFocus: Boolean) {
        // A set with neither a name nor a first frequency keeps the register button disabled
        val isSetNameCurrentlyEmpty =
            viewModel.currentSelectedDeveloperItem?.name.isNullOrEmpty() && (viewModel.currentSelectedDeveloperItem?.frequencyAtPosition_1 == -1f )
        // This reads the item selected before this focus event, because the focus listeners call
        // setOnDeveloperItemClick, which changes the selection, only after this call.
        setEnableRegisterSetButton(isEnable = !isSetNameCurrentlyEmpty)
        val guideMessage = when {
            hasFocus -> R.string.guide_developer_message_8
            isSetNameCurrentlyEmpty -> R.string.guide_developer_message_3
            else -> R.string.guide_developer_message_2
        }


        (findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)).setMessage(getString(guideMessage))

    }



    // Wires focus, click and text-change handling of the header set-name fields.
    private fun setHeaderFocusChange() {

        // Edit mode reacts to focus on the name fields. Select mode reacts to clicks on the names
        // and titles. The text watchers and multi-line callbacks after this if/else are attached
        // in both modes.
        if (!viewModel.isSelectMode) {

            // The order of these steps matters: guide and register state are computed for the
            // previous selection, then the column is rewired, then the new selection is made.
            // setFrequencyInputColumnState runs on both gaining and losing focus, while
            // setOnDeveloperItemClick acts only on gaining it.
            this.findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).setOnFocusChangeListener { view, hasFocus ->
                "N1 $hasFocus".debug("FOCUS_CH")
                hideActionButton(isHide = hasFocus)
                if (hasFocus) {
                    onSetNameClick(findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).text.toString())
                }
                // onSetNameFocus is passed a zero-based position, 0 for set 1 up to 9 for set 10.
                onSetNameFocus(0, hasFocus)
                setFrequencyInputColumnState(index = 1)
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
                onSetNameFocus(9, hasFocus)
                setFrequencyInputColumnState(index = 10)
                setOnDeveloperItemClick(10, hasFocus)
            }
        }
        else {

            // Select-mode clicks use the default shouldScrollTo of false, which the select-mode
            // branch of setOnDeveloperItemClick does not read, so a named set finishes the screen
            // at once.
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

                // Title clicks behave the same as name clicks in select mode, so either part of
                // the header returns the set.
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
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every name change is copied into the view model at once, even before it is saved. If
            // the view model has no item at this position, only the column's input state is
            // updated. An empty or null name disables the column's frequency entry through
            // validateInputState.
            override fun afterTextChanged(s: Editable?) {

                val item = viewModel.getDeveloperItemAtPosition(1)
                item?.let {
                    val program = item.copy(name = s.toString())
                    program.let {
                        viewModel.setDeveloperProgramAtIndex(1, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                // Runs even when the item lookup fails, so the column's input gate always follows
                // the current name text.
                getSetView(1).validateInputState(s != null && s.isNotEmpty())
            }
        })

        // When the name field's multi-line callback fires, setFirstFocus is called on the matching
        // column.
        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).setMultiThreeLine(callback = {

            getSetView(1).setFirstFocus()
        })

        // Name Text changed
        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                val item = viewModel.getDeveloperItemAtPosition(2)
                item?.let {
                    val program = item.copy(name = s.toString())
                    program.let {
                        viewModel.setDeveloperProgramAtIndex(2, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(2).validateInputState(s != null && s.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).setMultiThreeLine(callback = {

            getSetView(2).setFirstFocus()
        })

        // Name Text changed
        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_3_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                val item = viewModel.getDeveloperItemAtPosition(3)
                item?.let {
                    val program = item.copy(name = s.toString())
                    program.let {
                        viewModel.setDeveloperProgramAtIndex(3, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(3).validateInputState(s != null && s.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_3_name).setMultiThreeLine(callback = {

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
                    program.let {
                        viewModel.setDeveloperProgramAtIndex(4, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(4).validateInputState(s != null && s.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_4_name).setMultiThreeLine(callback = {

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
                    program.let {
                        viewModel.setDeveloperProgramAtIndex(5, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(5).validateInputState(s != null && s.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_5_name).setMultiThreeLine(callback = {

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
                    program.let {
                        viewModel.setDeveloperProgramAtIndex(6, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(6).validateInputState(s != null && s.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name).setMultiThreeLine(callback = {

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
                    program.let {
                        viewModel.setDeveloperProgramAtIndex(7, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(7).validateInputState(s != null && s.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name).setMultiThreeLine(callback = {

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
                    program.let {
                        viewModel.setDeveloperProgramAtIndex(8, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(8).validateInputState(s != null && s.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name).setMultiThreeLine(callback = {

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
                    program.let {
                        viewModel.setDeveloperProgramAtIndex(9, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(9).validateInputState(s != null && s.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name).setMultiThreeLine(callback = {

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
                    program.let {
                        viewModel.setDeveloperProgramAtIndex(10, it)
                        setEnableRegisterSetButton(viewModel.shouldEnableRegisterButton(it))
                    }
                }

                getSetView(10).validateInputState(s != null && s.isNotEmpty())
            }
        })

        this.findViewById<ClearFocusAppCompatEditText>(R.id.set_10_name).setMultiThreeLine(callback = {

            getSetView(10).setFirstFocus()
        })
    }

    /**
     * 설정한 데이터를 바인딩 한다.
     */
    private fun setValueItem(items: List<DeveloperProgramPresenterModel>) {
        // Pairs items 0 to 9 with columns 1 to 10. For each set, the column's data is set before
        // the name text is written.
        with(getSetView(1)) {
            setDeveloperItemData(items[0])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).apply {
                this.text.apply {
                    // clear and append edit the Editable in place, so the name text watcher runs
                    // for each change they make and writes the loaded name back through
                    // setDeveloperProgramAtIndex. validateInputState here belongs to the column
                    // from the enclosing with block, not to the text field.
                    this.clear()
                    this.append(items[0].name)
                }
                validateInputState(items[0].name.isNotEmpty())
            }
        }

        with(getSetView(2)) {
            setDeveloperItemData(items[1])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[1].name)
                }
                validateInputState(items[1].name.isNotEmpty())
            }
        }

        with(getSetView(3)) {
            setDeveloperItemData(items[2])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_3_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[2].name)
                }
                validateInputState(items[2].name.isNotEmpty())
            }
        }

        with(getSetView(4)) {
            setDeveloperItemData(items[3])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_4_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[3].name)
                }
                validateInputState(items[3].name.isNotEmpty())
            }
        }

        with(getSetView(5)) {
            setDeveloperItemData(items[4])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_5_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[4].name)
                }
                validateInputState(items[4].name.isNotEmpty())
            }
        }

        with(getSetView(6)) {
            setDeveloperItemData(items[5])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[5].name)
                }
                validateInputState(items[5].name.isNotEmpty())
            }
        }

        with(getSetView(7)) {
            setDeveloperItemData(items[6])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[6].name)
                }
                validateInputState(items[6].name.isNotEmpty())
            }
        }

        with(getSetView(8)) {
            setDeveloperItemData(items[7])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[7].name)
                }
                validateInputState(items[7].name.isNotEmpty())
            }
        }

        with(getSetView(9)) {
            setDeveloperItemData(items[8])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[8].name)
                }
                validateInputState(items[8].name.isNotEmpty())
            }
        }

        with(getSetView(10)) {
            setDeveloperItemData(items[9])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_10_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[9].name)
                }
                validateInputState(items[9].name.isNotEmpty())
            }
        }
    }

    /**
     * 스크랩 타이틀 ui
     */
    private fun setItemTitle() {
        // Each title is the localized set title followed by a space and the number, for example
        // the set title text plus " 3" for set 3.
        findViewById<TextView>(R.id.set_1_title).text = "${getString(R.string.developer_program_set_title)} 1"
        findViewById<TextView>(R.id.set_2_title).text = "${getString(R.string.developer_program_set_title)} 2"
        findViewById<TextView>(R.id.set_3_title).text = "${getString(R.string.developer_program_set_title)} 3"
        findViewById<TextView>(R.id.set_4_title).text = "${getString(R.string.developer_program_set_title)} 4"
        findViewById<TextView>(R.id.set_5_title).text = "${getString(R.string.developer_program_set_title)} 5"
        findViewById<TextView>(R.id.set_6_title).text = "${getString(R.string.developer_program_set_title)} 6"
        findViewById<TextView>(R.id.set_7_title).text = "${getString(R.string.developer_program_set_title)} 7"
        findViewById<TextView>(R.id.set_8_title).text = "${getString(R.string.developer_program_set_title)} 8"
        findViewById<TextView>(R.id.set_9_title).text = "${getString(R.string.developer_program_set_title)} 9"
        findViewById<TextView>(R.id.set_10_title).text = "${getString(R.string.developer_program_set_title)} 10"
    }

    /**
     * 상태를 표시한다.
     */
    private fun blinkAnimation(index: Int, view: View) {
        // The opacity goes from 0 to 1 over 1000 ms, then jumps back to 0 and repeats with no end,
        // so the title keeps blinking until clearAnimation cancels it.
        AlphaAnimation(0.0f, 1.0f).apply {
            this.duration = 1000
            this.startOffset = 0
            this.repeatMode = Animation.RESTART
            this.repeatCount = Animation.INFINITE
        }.also {
            view.startAnimation(it)
        }
    }

    /**
     * 상태를 표시했던 애니메이션을 초기화 한다.
     */
    private fun clearAnimation() {
        // Titles with no animation are skipped through the safe call, so this can run before any
        // blink has started.
        findViewById<TextView>(R.id.set_1_title).animation?.cancel()
        findViewById<TextView>(R.id.set_2_title).animation?.cancel()
        findViewById<TextView>(R.id.set_3_title).animation?.cancel()
        findViewById<TextView>(R.id.set_4_title).animation?.cancel()
        findViewById<TextView>(R.id.set_5_title).animation?.cancel()
        findViewById<TextView>(R.id.set_6_title).animation?.cancel()
        findViewById<TextView>(R.id.set_7_title).animation?.cancel()
        findViewById<TextView>(R.id.set_8_title).animation?.cancel()
        findViewById<TextView>(R.id.set_9_title).animation?.cancel()
        findViewById<TextView>(R.id.set_10_title).animation?.cancel()
    }

    /**
     * Enables or disables every set except the selected one, covering its name field, title, title
     * container and column. The block state is the inverse of isEnable, so disabling the header
     * blocks the columns. The selected set is left alone so it stays usable while the others are
     * locked.
     */
    private fun setHeaderEnable(isEnable: Boolean) {
        with(viewModel) {
            if (currentSelectedIndex != 1) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_1_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_1_title_container).isEnabled = isEnable
                getSetView(1).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 2) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_2_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_2_title_container).isEnabled = isEnable
                getSetView(2).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 3) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_3_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_3_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_3_title_container).isEnabled = isEnable
                getSetView(3).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 4) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_4_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_4_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_4_title_container).isEnabled = isEnable
                getSetView(4).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 5) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_5_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_5_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_5_title_container).isEnabled = isEnable
                getSetView(5).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 6) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_6_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_6_title_container).isEnabled = isEnable
                getSetView(6).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 7) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_7_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_7_title_container).isEnabled = isEnable
                getSetView(7).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 8) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_8_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_8_title_container).isEnabled = isEnable
                getSetView(8).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 9) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_9_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_9_title_container).isEnabled = isEnable
                getSetView(9).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 10) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_10_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_10_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_10_title_container).isEnabled = isEnable
                getSetView(10).setBlockState(!isEnable)
            }
        }
    }

    private fun hideActionButton(isHide: Boolean) {
    }

    /**
     * Shows the scroll_holder_edit overlay and gives it DisableScrollClickListener, so touches on
     * it are taken there instead of scrolling the grid beneath. onDelete calls this while the
     * delete message is shown.
     */
    fun disableScroll() {
        findViewById<LinearLayout>(R.id.scroll_holder_edit)?.let {
            it.visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.scroll_holder_edit)
            ?.alphaClick()
            ?.setOnClickListener(DisableScrollClickListener)
    }

    /**
     * Reverses disableScroll by hiding the overlay and dropping its click listener.
     */
    fun enableScroll() {
        findViewById<LinearLayout>(R.id.scroll_holder_edit)?.let {
            it.visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.scroll_holder_edit)
            ?.alphaClick()
            ?.setOnClickListener(null)
    }

    private fun onSetValueClick(value: String) {

    }

    /**
     * Does nothing when no set is selected, that is when the index is 0 or below;
     * disableHorizontalScroll then keeps its previous value. Otherwise the flag follows the
     * keyboard state, and touch is enabled only on the selected column.
     */
    fun enableKeyboardHolder(isVisible: Boolean) {
        val currentIndex = viewModel.currentSelectedIndex
        if (currentIndex > 0) {
            disableHorizontalScroll = isVisible
            // The enable flag for each column comes from whether it is the selected one, not from
            // isVisible. Example: with set 4 selected, column 4 gets true and the other nine get
            // false, whether the keyboard is shown or hidden.
            for (index in 1..10)
                getSetView(index).touchEnable(this, currentIndex == index)
        }
    }
}
