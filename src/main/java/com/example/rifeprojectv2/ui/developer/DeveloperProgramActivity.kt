package com.example.rifeprojectv2.ui.developer

import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.custom.ClearFocusAppCompatEditText
import com.example.rifeprojectv2.ui.custom.DeveloperProgramColumn
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.dialog.OnDialogButtonClickListener
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.util.alphaClick
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.koin.androidx.viewmodel.ext.android.viewModel

class DeveloperProgramActivity : LocalizeAppCompatActivity(), OnDialogButtonClickListener {

    var disableHorizontalScroll = false
    var editting: Boolean = false

    private val confirmDeleteDialog by lazy { ConfirmDeleteDialog() }

    private val viewModel: VMDeveloperProgram by viewModel()

    companion object {
        const val MODE_SELECT = "MODE-SELECT"

        const val MODE_SELECT_REQUEST_CODE = 3423
        const val MODE_SELECT_RESULT = "MODE-SELECT-RESULT"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.re_activity_developer_program_holder)

        // Short delay before the views and data are set up
        val countDownTimer = object : CountDownTimer(100, 1) {
            override fun onTick(millisUntilFinished: Long) {
            }

            // Setup runs only when the timer finishes, after the 100 ms delay; the ticks do
            // nothing.
            override fun onFinish() {
                initialView()
                // Saved state takes priority over the launching intent's extras when the activity
                // is recreated.
                initialValue(savedInstanceState ?: intent.extras)
            }
        }
        countDownTimer.start()
    }

    /**
     * Positions are 1-based while column tags are 0-based, so position 1 matches the child tagged
     * 0. When no child carries that tag, a new detached column is returned and calls on it change
     * nothing on screen.
     */
    private fun getSetView(position: Int): DeveloperProgramColumn {
        return findViewById<LinearLayout>(R.id.dev_set_ll)
            .children.firstOrNull { it.tag == (position - 1) }?.let { it as DeveloperProgramColumn }
            ?: DeveloperProgramColumn(this)
    }

    private fun onDelete() {
        setHeaderEnable(true)
        clearAllFocus()
        editting = true
        // Drops the old handler first; a new one is attached after the delete message is shown.
        findViewById<Button>(R.id.button_back_to_config_2)?.alphaClick()?.setOnClickListener(null)

        fun loadItems(): ArrayList<FrequencyItemPresentModel>? {
            return getSharedPreferences("FQ_PLAYING", 0).getString("data", null)
                ?.let { savedFrequencies ->
                    Gson().fromJson<ArrayList<FrequencyItemPresentModel>>(
                        savedFrequencies,
                        object : TypeToken<ArrayList<FrequencyItemPresentModel>>() {}.type
                    )
                }
        }

        // This cleanup reads currentSelectedDeveloperItem, so it is placed ahead of
        // removeDeveloperProgram().
        viewModel.currentSelectedDeveloperItem?.let { developerProgram ->
            loadItems().let { frequencyList ->
                ArrayList<FrequencyItemPresentModel>().let { removeFrequencies ->
                    if (frequencyList != null) {
                        // Gathers every saved frequency that points back to the selected developer
                        // program. A missing or unreadable preference entry leaves the list null,
                        // so nothing is removed.
                        frequencyList.filter { frequency ->
                            frequency.dataReferenceType == ReferenceType.DEVELOPER && frequency.dataReferenceID == developerProgram.id
                        }.let { result: List<FrequencyItemPresentModel> ->
                            for (data: FrequencyItemPresentModel in result) {
                                removeFrequencies.add(data)
                            }
                        }
                    }

                    // The preference is rewritten only when at least one entry was dropped.
                    if (!removeFrequencies.isEmpty()) {
                        for (i: FrequencyItemPresentModel in removeFrequencies) {
                            // Removes the same instances that were collected from this list, so
                            // each matches its own entry.
                            frequencyList?.remove(i)
                        }
                        // Ids are renumbered from 1 with no gaps. For example, five items with id
                        // 2 removed become ids 1 to 4.
                        frequencyList?.forEachIndexed { index, frequency -> frequency.id = index + 1 }
                        getSharedPreferences("FQ_PLAYING", 0)
                            .edit()
                            .putString("data", Gson().toJson(frequencyList))
                            .apply()
                    }
                }
            }
        }

        viewModel.removeDeveloperProgram()
        // An empty listener makes the header overlay clickable, so it takes taps meant for the
        // views beneath it.
        findViewById<LinearLayout>(R.id.view_hold_header)?.setOnClickListener { }
        findViewById<LinearLayout>(R.id.view_hold_header)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.action_button_container)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.action_button_container_delete)?.visibility = View.VISIBLE
        viewModel.setInputEnable(false)
        setEnableRegisterSetButton(false)
        setFrequencyInputColumnState(-1)
        viewModel.getDeveloperProgram_2()

        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
            .show(
                message = resources.getString(R.string.developer_delete_message),
                withScroll = true
            )
        // Scrolling stays off until the OK button below turns it back on.
        disableScroll()
        findViewById<Button>(R.id.button_back_to_config_2)?.text = resources.getString(R.string.app_ok)
        findViewById<Button>(R.id.button_back_to_config_2)?.alphaClick()?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    enableScroll()
                    findViewById<LinearLayout>(R.id.view_hold_header)?.setOnClickListener(null)
                    findViewById<LinearLayout>(R.id.view_hold_header)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.action_button_container_delete)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.action_button_container)?.visibility = View.VISIBLE
                    editting = false
                    // The selection is cleared before reloading, so the list comes back with no
                    // item selected.
                    viewModel.clearCurrentSelectedIndex()
                    viewModel.getDeveloperProgram_2()
                }
            }
        )
    }

    /**
     * In this dialog the negative button confirms the delete. The positive button only re-enables
     * the header and closes the dialog.
     */
    override fun onNegativeButtonClick(dialog: DialogFragment) {
        onDelete()
        dialog.dismiss()
    }

    override fun onPositiveButtonClick(dialog: DialogFragment) {
        setHeaderEnable(true)
        dialog.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Only the guide flag for the mode that is currently open is reset.
        if (viewModel.isSelectMode)
            viewModel.showGuideInSearchDeveloper = false
        else
            viewModel.showGuideInSetDeveloper = false
    }

    /**
     * In select mode the set names are hidden and cannot take focus, the delete and register
     * buttons are hidden, and the back button and subtitle use the search texts.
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
            findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).inputType = InputType.TYPE_NULL
            findViewById<Button>(R.id.button_back_to_home).text = getString(R.string.frequency_developer_program_back_to_search_button)

            findViewById<TextView>(R.id.page_sub_title).text = getString(R.string.developer_program_set_list_sub_title)
        }

        // Views become focusable only outside select mode.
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

        // One filter array, with the length limit taken from the view model, is shared by all ten
        // name fields.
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

        setHeaderFocusChange()
        setItemTitle()

        if (viewModel.isSelectMode) showSelectGuideMessage(getString(R.string.guide_search_frequency_message_6))
    }

    private fun showSelectGuideMessage(message: String) {
        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(message)
    }

    /**
     * The bundle passed here is the saved state, or the intent extras when there is no saved
     * state.
     */
    fun initialValue(savedInstanceState: Bundle?) {
        viewModel.extractData(savedInstanceState)
        viewModel.getDeveloperProgram_2()
    }
}
