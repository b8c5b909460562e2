/*
 * Shows a scrollable list of saved favorites, with one row per entry that MyFavoritesDataManager
 * returns for the current language, and lets the user add, delete, replace, pick or compare
 * entries depending on displayMode. Row clicks go through handleClickingListItem, which highlights
 * the row and then, by mode, opens a SearchFrequencyFragment, shows a confirm question, or calls
 * onSelectItem after a short delay. Results from the search dialog come back through the
 * OnItemSelectChange methods into handleAddingNewItem. Confirm-dialog button clicks route through
 * two handlers keyed on confirmDialogType. slotIndex, isCheckBoxesChecked and the guide message
 * are shared state that these paths keep in step with the row views, and onViewCreated must build
 * the rows before any of them run.
 */
package com.example.rifeprojectv2.ui.favorites

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.dialog.ConfirmDialogFragment
import com.example.rifeprojectv2.ui.frequency.OnGuideChange
import com.example.rifeprojectv2.ui.frequency.OnItemSelectChange
import com.example.rifeprojectv2.ui.frequency.SearchFrequencyFragment
import com.example.rifeprojectv2.ui.frequency.ViewCheckFrequencyDialog
import com.example.rifeprojectv2.ui.frequency.model.SearchResultPresenterItem
import com.example.rifeprojectv2.util.alphaClick
import com.valtarex.demo_8.view.constant.RLLanguage

import org.koin.java.KoinJavaComponent

/**
 * Bundle keys that newInstance writes and onCreate reads back for the two string arguments.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class MyFavoritesFragment : DialogFragment(), OnItemSelectChange {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Rebuilt from the checked rows on each comparison request; a linked set keeps items in the
     * order they were added, which is row order.
     */
    private val tempSelectedId = linkedSetOf<SearchResultPresenterItem>()
    /**
     * Resolved lazily through Koin, so the language initializer below triggers the lookup when the
     * fragment instance is constructed.
     */
    protected val sharedPreferences: SharedPreferences by KoinJavaComponent.inject(SharedPreferences::class.java)
    /**
     * Falls back to the Japanese value when the key is missing or stored as null; onViewCreated
     * reads it again so the value matches the preference at view creation.
     */
    var language = sharedPreferences.getString("RL-LANGUAGE", RLLanguage.JAPANESE.value) ?: RLLanguage.JAPANESE.value
    private var onClickBackButton: (() -> Unit)? = null
    private var onSelectItem: ((Int, String) -> Unit)? = null
    private var onConfirmAdding: (() -> Unit)? = null
    // UI Elements
    data class ListItem(
        val parent: View,
        val textView: TextView,
        val checkBox: CheckBox,
        val highlight: FrameLayout
    )
    /**
     * Views of each row; an index here, in isCheckBoxesChecked and in the data list from
     * getDataList is treated as the same slot.
     */
    var listItems = arrayListOf<ListItem>()

    // Variables
    val MAX_ENABLED_CHECKBOXES: Int = 3
    /**
     * Row currently acted on; -1 means none, and the confirm handlers and handleAddingNewItem skip
     * their work while it is -1.
     */
    var slotIndex: Int = -1
    val NORMAL_SLOT_COLOR = Color.TRANSPARENT
    val SELECTED_SLOT_COLOR = Color.rgb(52, 204, 153)
    /**
     * Item waiting to be written into the slot once a replace is confirmed;
     * handleReplacingItemFromOtherView sets it and the ConfirmReplacing right-button branch clears
     * it after use.
     */
    var pendingData: SearchResultPresenterItem? = null

    // Visual states
    private var displayMode = DisplayMode.Edit
    /**
     * MyFavoritesContainer sets this to true; it selects the manager wording in guide texts and is
     * passed on to the search and comparison dialogs.
     */
    var isManager = false

    // Check Boxes
    var isCheckBoxesChecked = arrayListOf<Boolean>()

    // Confirm Dialog
    var confirmDialogType = MyFavConfirmDialogType.ConfirmAdding
    /**
     * Created once by setupConfirmDialog and reused; each showConfirmDialog call rewires its text,
     * buttons and click handlers.
     */
    var confirmDialogFragment: ConfirmDialogFragment? = null

    // Actions
    var myFavoritesDataManager = MyFavoritesDataManager()

    // Others
    var selectedAndWaitingForDelay = false

    /**
     * Set by showSearchFragment; the search-dialog callbacks below act only while it is non-null.
     */
    var searchDialog: SearchFrequencyFragment? = null

    /**
     * True while a replacement started by handleReplacingItemFromOtherView is pending; the left
     * footer button clears it, and so does the adding confirmation when onConfirmAdding is set.
     */
    var isReplaceMode = false
    /**
     * Changes only the mode field; footer labels are derived from the mode in onViewCreated, so a
     * call made after the view exists leaves the footer unchanged until
     * setupFooterButtonsTextAndVisibility runs again.
     */
    fun setDisplayType(type: DisplayMode) {
        displayMode = type
    }

    fun setOnClickBackButton(onCallback: (() -> Unit)?) {
        this.onClickBackButton = onCallback
    }

    fun setOnConfirmAdding(onCallback: (() -> Unit)?) {
        this.onConfirmAdding = onCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_favorites, container, false)
    }

    /**
     * The order of these steps matters because the later ones read views and state that the
     * earlier ones create.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        language = sharedPreferences.getString("RL-LANGUAGE", RLLanguage.JAPANESE.value) ?: RLLanguage.JAPANESE.value
        println("MyFavoritesFragment.onViewCreated => language is $language")
        // Must run first, because the later steps and every click handler index into listItems and
        // isCheckBoxesChecked, which this fills.
        initializeScrollViewData()
        updateSubHeaderText()
        setupFooterButtonsTextAndVisibility()
        handleClickingFooterButtons()
        // Adds the confirm fragment to its frame and then hides that frame, so
        // getGuideDialogMessageString, called below, does not treat a confirmation as showing.
        setupConfirmDialog()
        hideConfirmDialog()
        setupGuideMessage()
    }

    /**
     * Builds one row per data entry, wiring a row click and a checkbox click to that row's
     * position, and starts every flag as unchecked.
     */
    private fun initializeScrollViewData() {
        myFavoritesDataManager.initialize(requireContext())
        val myFavoritesData = myFavoritesDataManager.getDataList(this@MyFavoritesFragment.language)
        val numItems = myFavoritesData.size
        for (i in 0 until numItems) {
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.disease_box, null)
            val textView = view.findViewById<TextView>(R.id.disease_box_text)
            textView.text = myFavoritesData[i].name
            // Each listener captures its own i, so a row keeps the same position even when the
            // data shown in it changes.
            view.setOnClickListener { handleClickingListItem(i, it) }

            val checkbox = view.findViewById<CheckBox>(R.id.disease_box_checkbox)
            checkbox.setOnClickListener { handleClickingCheckbox(i, checkbox) }

            val highlight = view.findViewById<FrameLayout>(R.id.disease_box_highlight)
            requireView().findViewById<LinearLayout>(R.id.favoritesScrollViewLinearLayout).addView(view)
            listItems.add(ListItem(view, textView, checkbox, highlight))
            // Keeps isCheckBoxesChecked the same length as listItems, which the update and delete
            // paths rely on.
            isCheckBoxesChecked.add(false)
        }
    }

    private fun handleClickingListItem(index: Int, v: View) {
        // Ignores every row click while an earlier selection is still inside its delay window.
        if (!this.selectedAndWaitingForDelay) {
            for (i in 0..<listItems.size) {
                if (i == index) {
                    this.slotIndex = index
                    listItems[i].highlight.setBackgroundColor(SELECTED_SLOT_COLOR)
                    println("MyFavoritesFragment.handleClickingListItem index:${index}, displayType is ${this.displayMode}")
                    when (this.displayMode) {
                        DisplayMode.Edit -> {
                            val textData = listItems[i].textView.text
                            if (textData.isEmpty()) {
                                //Show search frequency dialog
                                this.selectedAndWaitingForDelay = true
                                val highlightFrame = listItems[i].highlight
                                highlightFrame.setBackgroundColor(SELECTED_SLOT_COLOR)
                                // Keeps the row highlighted and clicks blocked for one second (a
                                // single 1000 ms tick), then clears both; the search dialog opens
                                // at once without waiting for the timer.
                                object : CountDownTimer(1000, 1000) {
                                    override fun onTick(millisUntilFinished: Long) {}
                                    override fun onFinish() {
                                        this@MyFavoritesFragment.selectedAndWaitingForDelay = false
                                        listItems[index].highlight.setBackgroundColor(NORMAL_SLOT_COLOR)
                                    }
                                }.start()
                                showSearchFragment()
                            } else {
                                listItems[i].highlight.setBackgroundColor(SELECTED_SLOT_COLOR)
                                //Delete confirm dialog
                                showConfirmDialog(MyFavConfirmDialogType.ConfirmDeletingStep1)
                            }
                        }
                        DisplayMode.Select -> {
                            val textData = listItems[i].textView.text
                            if (textData.isNotEmpty() && onSelectItem != null) {
                                this.selectedAndWaitingForDelay = true
                                val highlightFrame = listItems[i].highlight
                                highlightFrame.setBackgroundColor(SELECTED_SLOT_COLOR)

                                // Handler() binds to the looper of the calling thread; the
                                // highlight stays visible for 100 ms before the callback runs, and
                                // the list is read again at that moment, so the id and name come
                                // from the data as it is then.
                                Handler().postDelayed({
                                    this.selectedAndWaitingForDelay = false
                                    val myFavoritesData = myFavoritesDataManager.getDataList(this@MyFavoritesFragment.language)
                                    onSelectItem!!.invoke(
                                        myFavoritesData[index].id,
                                        myFavoritesData[index].name
                                    )
                                }, 100)
                            }
                        }
                        // Replace only asks for confirmation over a filled slot; a click on an
                        // empty row just moves the highlight.
                        DisplayMode.Replace -> {
                            val textData = listItems[i].textView.text
                            if (textData.isNotEmpty()) {
                                //Show replace confirm dialog
                                showConfirmDialog(MyFavConfirmDialogType.ConfirmReplacing)
                            }
                        }
                        else -> {}
                    }
                } else {
                    // Every other row loses its highlight, so a click leaves only the clicked row
                    // highlighted.
                    listItems[i].highlight.setBackgroundColor(NORMAL_SLOT_COLOR)
                }
            }
        }
    }

    private fun hideSearchFragment() {
        requireView()
            .findViewById<FrameLayout>(R.id.favoritesOverlayFrame)
            .visibility = View.INVISIBLE
    }

    /**
     * Creates a fresh search dialog on each call and stores it in searchDialog, so the
     * OnItemSelectChange callbacks know a search is open.
     */
    private fun showSearchFragment() {
        val searchFrequencyFragment = SearchFrequencyFragment()
        searchFrequencyFragment.isManager = isManager
        this@MyFavoritesFragment.searchDialog = searchFrequencyFragment
        searchFrequencyFragment.setPressedFromPosition(0)
        searchFrequencyFragment.setTabButtonsVisibility(SearchFrequencyFragment.TabButtonsVisibility.OnlyCheckFreq)
        searchFrequencyFragment.show(
            requireActivity().supportFragmentManager,
            "SEARCH-FREQUENCY"
        )
        // The listeners are attached after show(); show() commits its transaction asynchronously,
        // so they are already in place by the time the dialog's views are created.
        searchFrequencyFragment.setOnItemCheckedChange(this)
        searchFrequencyFragment.setOnGuideChange(object : OnGuideChange {
            override fun onChange() {
                requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)?.checkGuide()
            }
        })
    }

    /**
     * Select mode calls this with a favorite's id and name; the comparison dialog's selection also
     * calls it.
     */
    fun setOnSelectItem(onCallback: ((Int, String) -> Unit)?) {
        this.onSelectItem = onCallback
    }

    /**
     * Android has already toggled the box when this click listener runs, so c.isChecked is the new
     * state.
     */
    private fun handleClickingCheckbox(index: Int, c: CheckBox) {
        val myFavoritesData = myFavoritesDataManager.getDataList(this@MyFavoritesFragment.language)
        val dataId = myFavoritesData[index].id
        // A slot whose id is -1 cannot be checked; the box is unchecked again and no other state
        // changes.
        if (dataId == -1) {
            c.isChecked = false
            return
        }
        // The count already includes the new click. With three boxes checked, checking a fourth
        // gives 4 > 3, so that box is unchecked again, which caps the selection at
        // MAX_ENABLED_CHECKBOXES.
        if (getNumCheckboxesChecked() > this.MAX_ENABLED_CHECKBOXES) {
            c.isChecked = false
        }
        // Stores the final state, so a rejected check is recorded as false.
        isCheckBoxesChecked[index] = c.isChecked
        // The right footer button, which opens the comparison, is visible only while at least one
        // box is checked; the guide text follows the same split.
        if (getNumCheckboxesChecked() > 0) {
            requireView().findViewById<Button>(R.id.favoritesFooterRightButton).visibility = View.VISIBLE
            requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(resources.getString(R.string.guide_favorites_message_6))
        } else {
            requireView().findViewById<Button>(R.id.favoritesFooterRightButton).visibility = View.INVISIBLE
            if (this.isReplaceMode) {
                requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(resources.getString(R.string.guide_search_frequency_message_9))
            } else {
                val guideText = if (isManager)
                    getResources().getString(R.string.guide_favorites_message_2_manager)
                else
                    getResources().getString(R.string.guide_favorites_message_2)
                requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(guideText)
            }
        }
    }
    /**
     * Writes the filled-slot count over MAX_ITEMS followed by the sets label; for example, 3
     * filled slots with a MAX_ITEMS of 10 show "3/10" plus that label. Called again after every
     * add and delete.
     */
    @SuppressLint("SetTextI18n")
    private fun updateSubHeaderText() {
        requireView().findViewById<TextView>(R.id.favoritesHeaderText).text = getString(R.string.favorites_header_text)
        val itemCount = myFavoritesDataManager.getNonEmptyItemCount(this@MyFavoritesFragment.language)
        requireView().findViewById<TextView>(R.id.favoritesSubHeaderText).text = "${itemCount}/${myFavoritesDataManager.MAX_ITEMS}${getString(R.string.favorites_sets)}"
    }

    /**
     * Counts the CheckBox views rather than isCheckBoxesChecked, so handleClickingCheckbox can
     * call it before that list is updated.
     */
    private fun getNumCheckboxesChecked(): Int {
        var sum = 0
        for (i in 0..<listItems.size) {
            if (listItems[i].checkBox.isChecked) {
                sum += 1
            }
        }
        return sum
    }

    /**
     * The left label depends on displayMode: the to-config label in Edit and AddFromOtherView,
     * back-to-search in Select, and cancel in Replace. The middle button is always hidden, and the
     * right button stays hidden until a checkbox is checked.
     */
    private fun setupFooterButtonsTextAndVisibility() {
        var leftButtonText = getString(R.string.favorites_to_config_button)
        var rightButtonText: String? = null

        rightButtonText = getString(R.string.frequency_search_check_frequency_button)

        if (this.displayMode == DisplayMode.Select) {
            leftButtonText = getString(R.string.favorites_back_to_search_button)
        } else if (this.displayMode == DisplayMode.Replace) {
            leftButtonText = getString(R.string.favorites_cancel_button)
        }

        val leftButton = requireView().findViewById<Button>(R.id.favoritesFooterLeftButton)
        leftButton.text = leftButtonText

        val middleButton = requireView().findViewById<Button>(R.id.favoritesFooterMiddleButton)
        middleButton.visibility = View.INVISIBLE

        val rightButton = requireView().findViewById<Button>(R.id.favoritesFooterRightButton)
        rightButton.text = rightButtonText
        rightButton.visibility = View.INVISIBLE
    }

    private fun handleClickingFooterButtons() {
        requireView().findViewById<Button>(R.id.favoritesFooterLeftButton).alphaClick().setOnClickListener {
            println("Click left button")
            // A left click does nothing when no back callback is registered.
            if (this.onClickBackButton != null) {
                this.isReplaceMode = false
                this.onClickBackButton!!.invoke()
            }
        }
        requireView().findViewById<Button>(R.id.favoritesFooterMiddleButton).alphaClick().setOnClickListener {
            println("Click middle button")
        }
        requireView().findViewById<Button>(R.id.favoritesFooterRightButton).alphaClick().setOnClickListener {
            println("Click right button")
            setupAndShowFrequencyComparisonView()
        }
    }

    /**
     * Collects the checked favorites as LOCAL search items and opens the comparison dialog with
     * settings that follow language, isManager and isReplaceMode.
     */
    private fun setupAndShowFrequencyComparisonView() {
        val myFavoritesData = myFavoritesDataManager.getDataList(this@MyFavoritesFragment.language)
        val checkFrequencyManager = ViewCheckFrequencyDialog()
        this.tempSelectedId.clear()
        for (i in 0..<this.isCheckBoxesChecked.size) {
            if (this.isCheckBoxesChecked[i]) {
                // The name goes into titleEN only for the English value and into titleJP only for
                // the Japanese value; any other language leaves both titles empty.
                this.tempSelectedId.add(
                    SearchResultPresenterItem(
                        myFavoritesData[i].id,
                        titleEN = when (language) {
                            RLLanguage.ENGLISH.value -> {
                                myFavoritesData[i].name
                            }

                            else -> {
                                ""
                            }
                        },
                        titleJP = when (language) {
                            RLLanguage.JAPANESE.value -> {
                                myFavoritesData[i].name
                            }

                            else -> {
                                ""
                            }
                        },
                        dataReferenceType = ReferenceType.LOCAL
                    )
                )
            }
        }
        // Any language other than the Japanese value is passed on as English.
        checkFrequencyManager.setMyLanguage(
            if (language == RLLanguage.JAPANESE.value) {
                RLLanguage.JAPANESE
            } else {
                RLLanguage.ENGLISH
            }
        )
        checkFrequencyManager.setSelectedItem(this@MyFavoritesFragment.tempSelectedId)
        // Shows the OK label when in manager or replace mode, and the back-to-search label
        // otherwise.
        checkFrequencyManager.setBackButtonText(
            when (isManager || isReplaceMode) {
                true -> {
                    resources.getString(R.string.app_ok)
                }

                false -> {
                    resources.getString(R.string.frequency_search_back_to_search_button)
                }
            }
        )
        checkFrequencyManager.setSelectAble(false)
        checkFrequencyManager.setIsManager(isManager || isReplaceMode)
        checkFrequencyManager.setOnGuideChange(object : OnGuideChange {
            override fun onChange() {
                requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)?.checkGuide()
            }
        })
        // A pick here closes any open search dialog and forwards the id, with the title chosen by
        // comparing language to the literal "en"; if onSelectItem is null, only the dismissal
        // happens.
        checkFrequencyManager.setOnFrequencySelected {
            if (searchDialog != null) {
                searchDialog?.resetSearchResult()
                searchDialog?.dismiss()
            }
            onSelectItem?.invoke(it.id, if (language.equals("en")) it.titleEN else it.titleJP)
        }
        // Shown through the child manager, so the dialog is tied to this fragment's lifecycle.
        checkFrequencyManager.show(childFragmentManager, "")
    }

    /**
     * AddFromOtherView is set by handleAddingNewItemFromOtherView; handleClickingListItem has no
     * branch for it, so in that mode row clicks only move the highlight.
     */
    enum class DisplayMode {
        Edit,
        Select,
        AddFromOtherView,
        Replace
    }

    /**
     * The null guard adds the confirm fragment only once; commit() runs asynchronously, so the
     * fragment may not have its views until the transaction executes.
     */
    private fun setupConfirmDialog() {
        if (this.confirmDialogFragment == null) {
            confirmDialogFragment = ConfirmDialogFragment()
            childFragmentManager.beginTransaction().apply {
                replace(R.id.favoritesConfirmFrame, confirmDialogFragment!!)
                commit()
            }
        }
    }

    /**
     * showConfirmDialog stores the type in confirmDialogType, and the two button handlers switch
     * on it to decide what a click means.
     */
    enum class MyFavConfirmDialogType {
        ConfirmAdding,
        ConfirmDeletingStep1,
        ConfirmDeletingStep2,
        ConfirmReplacing
    }

    /**
     * The frame's visibility is what counts as a confirmation being on screen; hideConfirmDialog
     * sets it to GONE.
     */
    private fun isConfirmDialogShowing(): Boolean {
        return requireView().findViewById<FrameLayout>(R.id.favoritesConfirmFrame).visibility == View.VISIBLE
    }

    private fun showConfirmDialog(type: MyFavConfirmDialogType) {
        // Stored first, because the button handlers and getGuideDialogMessageString read it after
        // this method returns.
        this.confirmDialogType = type
        requireView().findViewById<FrameLayout>(R.id.favoritesConfirmFrame).let {
            it.visibility = View.VISIBLE
        }
        // Raises the frame above the list rows so the confirm view is drawn on top.
        requireView().findViewById<FrameLayout>(R.id.favoritesConfirmFrame).bringToFront()
        when (type) {
            MyFavConfirmDialogType.ConfirmAdding -> {
                this.confirmDialogFragment?.let {
                    it.setDialogText("")
                    it.hideDialogBackground()
                    it.setButtonsVisibility(true, false, false)
                    it.setButtonsText("OK", null, null)
                    // Saves the guide text that was showing before the adding prompt, so the OK
                    // click can put it back.
                    var currentMessage = ""
                    requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)?.let {
                        val tempMessage = it.currentMessage
                        if (tempMessage != null) {
                            currentMessage = tempMessage
                        }
                    }
                    if (this.isReplaceMode) {
                        requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(resources.getString(R.string.guide_search_frequency_message_8))
                    } else {
                        requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(resources.getString(R.string.guide_search_frequency_message_7))
                    }
                    // OK restores the saved guide text, clears the highlight and slot, and runs
                    // onConfirmAdding when it is set.
                    it.setOnClickLeftButton {
                        requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(currentMessage)
                        handleClickingConfirmDialogLeftButton()
                        if (this.onConfirmAdding != null) {
                            this.isReplaceMode = false
                            this.onConfirmAdding!!.invoke()
                        }
                        // isReplaceMode was just cleared if onConfirmAdding is set, so the
                        // replace-mode message appears here only when no such callback is
                        // registered.
                        if (this.listItems.isNotEmpty()) {
                            if (this.isReplaceMode) {
                                requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(resources.getString(R.string.guide_search_frequency_message_9))
                            } else {
                                val guideText = if (isManager)
                                    getResources().getString(R.string.guide_favorites_message_2_manager)
                                else
                                    getResources().getString(R.string.guide_favorites_message_2)
                                requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(guideText)
                            }
                        }
                    }
                    // The right button is hidden for this type, so this handler is wired but not
                    // reachable from the visible buttons.
                    it.setOnClickRightButton {
                        handleClickingConfirmDialogRightButton()
                    }
                }
            }
            MyFavConfirmDialogType.ConfirmDeletingStep1 -> {
                this.confirmDialogFragment?.let {
                    it.hideTitleText()
                    // Uses the integer half of the default dialog height.
                    it.setDialogHeight((it.getDefaultDialogHeight() / 2))
                    it.setDialogText(getString(R.string.favorites_message_confirm_delete))
                    it.showDialogBackground()
                    it.setButtonsVisibility(true, false, true)
                    // Left cancels and clears the slot; right deletes the slot through
                    // handleClickingConfirmDialogRightButton.
                    it.setButtonsText(getString(R.string.favorites_cancel_button), null, getString(R.string.favorites_delete_button))
                    it.setOnClickLeftButton {
                        handleClickingConfirmDialogLeftButton()
                    }
                    it.setOnClickRightButton {
                        handleClickingConfirmDialogRightButton()
                    }
                }
            }
            // Shown right after a deletion as a single OK acknowledgment.
            MyFavConfirmDialogType.ConfirmDeletingStep2 -> {
                this.confirmDialogFragment?.let {
                    it.setDialogText("")
                    it.hideDialogBackground()
                    it.setButtonsVisibility(true, false, false)
                    it.setButtonsText("OK", null, null)
                    it.setOnClickLeftButton {
                        handleClickingConfirmDialogLeftButton()
                    }
                    it.setOnClickRightButton {
                        handleClickingConfirmDialogRightButton()
                    }
                }
            }
            MyFavConfirmDialogType.ConfirmReplacing -> {
                this.confirmDialogFragment?.let {
                    // Hides the guide while the replace question is open; the ConfirmReplacing
                    // left-button branch shows it again when still in replace mode.
                    requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)?.hide()
                    it.hideTitleText()
                    it.setDialogHeight((it.getDefaultDialogHeight() / 2))
                    it.setDialogText(getString(R.string.favorites_message_confirm_replace))
                    it.showDialogBackground()
                    it.setButtonsVisibility(true, false, true)
                    // The confirming button carries the delete label, because the right-button
                    // handler deletes the old entry before writing pendingData.
                    it.setButtonsText(getString(R.string.favorites_cancel_button), null, getString(R.string.favorites_delete_button))
                    it.setOnClickLeftButton {
                        handleClickingConfirmDialogLeftButton()
                    }
                    it.setOnClickRightButton {
                        handleClickingConfirmDialogRightButton()
                    }
                }
            }
        }
    }

    /**
     * GONE rather than INVISIBLE; after this, isConfirmDialogShowing returns false.
     */
    private fun hideConfirmDialog() {
        requireView().findViewById<FrameLayout>(R.id.favoritesConfirmFrame).visibility = View.GONE
    }

    /**
     * Hides the frame first, so any guide lookup below sees no confirmation showing.
     */
    private fun handleClickingConfirmDialogLeftButton() {
        hideConfirmDialog()
        when (this.confirmDialogType) {
            // Both the adding OK and the deletion cancel only clear the highlight and release the
            // slot.
            MyFavConfirmDialogType.ConfirmAdding -> {
                if (this.slotIndex != -1) {
                    this.listItems[this.slotIndex].highlight.setBackgroundColor(this.NORMAL_SLOT_COLOR)
                    this.slotIndex = -1
                }
            }
            MyFavConfirmDialogType.ConfirmDeletingStep1 -> {
                if (this.slotIndex != -1) {
                    this.listItems[this.slotIndex].highlight.setBackgroundColor(this.NORMAL_SLOT_COLOR)
                    this.slotIndex = -1
                }
            }
            // The frame is already hidden at this point, so updateGuideMessage skips the
            // deletion-done text and picks a message from the item count.
            MyFavConfirmDialogType.ConfirmDeletingStep2 -> {
                updateGuideMessage()
            }
            MyFavConfirmDialogType.ConfirmReplacing -> {
                if (this.slotIndex != -1) {
                    this.listItems[this.slotIndex].highlight.setBackgroundColor(this.NORMAL_SLOT_COLOR)
                    this.slotIndex = -1
                    // The replace guide returns only when a slot was set and replace mode is still
                    // on.
                    if (this.isReplaceMode) {
                        requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(resources.getString(R.string.guide_search_frequency_message_9))
                    }
                }
            }
        }
    }

    /**
     * Acts only for step 1 of deletion and for replacing; other types just hide the frame.
     */
    private fun handleClickingConfirmDialogRightButton() {
        hideConfirmDialog()
        when (this.confirmDialogType) {
            MyFavConfirmDialogType.ConfirmDeletingStep1 -> {
                if (this.slotIndex != -1) {
                    this.myFavoritesDataManager.deleteData(this@MyFavoritesFragment.language, this.slotIndex)
                    this.myFavoritesDataManager.saveData(this@MyFavoritesFragment.language)
                    // Update checkboxes state
                    this.isCheckBoxesChecked.removeAt(this.slotIndex)
                    this.isCheckBoxesChecked.add(false)
                    this.listItems[this.slotIndex].highlight.setBackgroundColor(this.NORMAL_SLOT_COLOR)
                    this.slotIndex = -1
                    this.updateListItemsText()
                    this.updateListItemsCheckboxes()
                    this.updateSubHeaderText()
                    // The order matters. showConfirmDialog sets the type to Step2 and makes the
                    // frame visible before updateGuideMessage runs, so getGuideDialogMessageString
                    // returns guide_favorites_message_3.
                    this.showConfirmDialog(MyFavConfirmDialogType.ConfirmDeletingStep2)
                    this.updateGuideMessage()
                }
            }
            // slotIndex is left set here, because handleAddingNewItem does nothing while it is -1
            // and must write pendingData into this slot.
            MyFavConfirmDialogType.ConfirmReplacing -> {
                if (this.slotIndex != -1) {
                    this.myFavoritesDataManager.deleteData(this@MyFavoritesFragment.language, this.slotIndex)
                    this.myFavoritesDataManager.saveData(this@MyFavoritesFragment.language)
                    // Update checkboxes state
                    this.isCheckBoxesChecked.removeAt(this.slotIndex)
                    this.isCheckBoxesChecked.add(false)
                    this.listItems[this.slotIndex].highlight.setBackgroundColor(this.NORMAL_SLOT_COLOR)
                    this.pendingData?.let {
                        handleAddingNewItem(it)
                        this.pendingData = null
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Binds the guide icon to the message view and shows the initial text; both are skipped when
     * the fragment has no context.
     */
    private fun setupGuideMessage() {
        context?.let { context ->
            requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setGuideButton(
                context = context,
                view = requireView().findViewById<ImageView>(R.id.guide_icon),
                icActive = R.drawable.guide_icon_1,
                icDeActive = R.drawable.guide_icon_2
            )
            requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(getGuideDialogMessageString())
        }
    }

    /**
     * Recomputes the guide text from the current confirm state and item count.
     */
    private fun updateGuideMessage() {
        requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(
            getGuideDialogMessageString()
        )
    }

    /**
     * Checks in priority order: the deletion-done text while the Step2 confirmation is visible,
     * then the empty-list text, then the default text, with manager variants in the last two
     * cases. For example, no filled slots and not a manager gives guide_favorites_message_2.
     */
    private fun getGuideDialogMessageString(): String {
        if (isConfirmDialogShowing() && this.confirmDialogType == MyFavConfirmDialogType.ConfirmDeletingStep2) {
            println("getGuideDialogMessageString case 1")
            return getString(R.string.guide_favorites_message_3)
        } else if (myFavoritesDataManager.getNonEmptyItemCount(this@MyFavoritesFragment.language) == 0) {
            println("getGuideDialogMessageString case 2")
            return if (isManager)
                getString(R.string.guide_favorites_message_1)
            else
                getString(R.string.guide_favorites_message_2)
        } else {
            println("getGuideDialogMessageString case 3")
            return if (isManager)
                getResources().getString(R.string.guide_favorites_message_2_manager)
            else
                getResources().getString(R.string.guide_favorites_message_2)
        }
    }

    /**
     * dialog is null when the fragment is not shown as a dialog, and then nothing is changed here.
     */
    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        dialog?.let {
            // Set the dialog to be non-cancelable
            it.setCancelable(false)

            // Set the background dim amount to 0 (disables the dim effect)
            val window = it.window
            // Removes the dimming behind the window and stretches it to fill the screen.
            window?.setDimAmount(0.0f)
            it.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Changes to the checked set in the search dialog have no effect here.
     */
    override fun onCheckedItemsId(ids: LinkedHashSet<SearchResultPresenterItem>) {
    }

    /**
     * Toggling a check in the search dialog only closes it, without adding anything.
     */
    override fun onCheckedItem(position: Int, data: SearchResultPresenterItem, isChecked: Boolean) {
        if (searchDialog != null) {
            println("MyFavoritesFragment.onCheckedItem(position: $position, data: $data, isChecked: $isChecked)")
            searchDialog?.resetSearchResult()
            searchDialog?.dismiss()
        }
    }

    /**
     * Tapping a search result adds it at slotIndex, then clears the search results and closes the
     * dialog.
     */
    override fun onClickedItem(position: Int, data: SearchResultPresenterItem) {
        if (searchDialog != null) {
            println("MyFavoritesFragment.onClickedItem(position: $position, data: $data)")
            handleAddingNewItem(data)
            searchDialog?.resetSearchResult()
            searchDialog?.dismiss()
        }
    }

    /**
     * Only the first item of the set is used; an empty set makes toList()[0] throw
     * IndexOutOfBoundsException. Non-LOCAL items are only logged, and the search closes either
     * way.
     */
    override fun onSubmitSelectItem(ids: LinkedHashSet<SearchResultPresenterItem>) {
        if (searchDialog != null) {
            val data = ids.toList()[0]
            if (data.dataReferenceType == ReferenceType.LOCAL) {
                println("handleAddingNewItem(data: $data)")
                handleAddingNewItem(data)
            } else {
                println("Adding $data, which is not ReferenceType.LOCAL, is prohibited.")
            }
            searchDialog?.resetSearchResult()
            searchDialog?.dismiss()
        }
    }

    /**
     * Entry point from another screen: it switches to replace mode and holds the item until the
     * user confirms a slot to overwrite.
     */
    fun handleReplacingItemFromOtherView(language: String, data: SearchResultPresenterItem) {
        // Unchecks every row's CheckBox view; isCheckBoxesChecked itself is not changed.
        updateListItemsCheckboxes(clear = true)
        this.displayMode = DisplayMode.Replace
        this.isReplaceMode = true
        this.pendingData = data
        requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(resources.getString(R.string.guide_search_frequency_message_9))
        setupFooterButtonsTextAndVisibility()
    }

    /**
     * Entry point from another screen that appends the item without a row click.
     */
    fun handleAddingNewItemFromOtherView(language: String, data: SearchResultPresenterItem) {
        this.displayMode = DisplayMode.AddFromOtherView
        setupFooterButtonsTextAndVisibility()
        // Sets slotIndex to the number of filled slots so that the -1 guard in handleAddingNewItem
        // passes; for example, 2 filled slots give slotIndex 2.
        this.slotIndex = this.myFavoritesDataManager.getNonEmptyItemCount(language)
        handleAddingNewItem(data)
    }

    private fun handleAddingNewItem(data: SearchResultPresenterItem) {
        val diseaseId = data.id
        // Prefers the English title and falls back to the Japanese one when it is empty.
        val diseaseName = if (data.titleEN.isNotEmpty()) data.titleEN else data.titleJP
        handleAddingNewItem(diseaseId, diseaseName)
    }

    private fun handleAddingNewItem(diseaseId: Int, diseaseName: String) {
        println("\t\t\thandleAddingNewItem(diseaseId: $diseaseId, diseaseName: $diseaseName) whilst slotIndex is ${this.slotIndex}")
        if (this.slotIndex != -1) {
            // addData returns the slot the item landed in, or -1. On -1 there is no highlight
            // change, save or scroll, but the views are still refreshed and the adding
            // confirmation is still shown.
            var addedItemSlotIndex = this.myFavoritesDataManager.addData(this@MyFavoritesFragment.language, diseaseId, diseaseName)
            if (addedItemSlotIndex != -1) {
                // update slot color
                listItems[this.slotIndex].highlight.setBackgroundColor(this.NORMAL_SLOT_COLOR)
                listItems[addedItemSlotIndex].highlight.setBackgroundColor(this.SELECTED_SLOT_COLOR)
                // update slot index
                this.slotIndex = addedItemSlotIndex
                myFavoritesDataManager.saveData(this@MyFavoritesFragment.language)
                // scroll to top of new selected slot
                addedItemSlotIndex = if ((addedItemSlotIndex-3) < 0) {
                    0
                } else {addedItemSlotIndex-3}
                println("scrollToIndex $addedItemSlotIndex")
                val targetView = (requireView().findViewById<LinearLayout>(R.id.favoritesScrollViewLinearLayout))
                    .getChildAt(addedItemSlotIndex)
                val top = targetView.top
                requireView().findViewById<ScrollView>(R.id.favoritesScrollView).smoothScrollTo(0, top)
                // add (new) check state of checkbox
                this.isCheckBoxesChecked.add(this.slotIndex, false)
                this.isCheckBoxesChecked.removeAt(this.isCheckBoxesChecked.size - 1)
            }
            // update view
            this.updateListItemsText()
            this.updateListItemsCheckboxes()
            this.updateSubHeaderText()
            // show confirm dialog
            this.showConfirmDialog(MyFavConfirmDialogType.ConfirmAdding)
        }
    }

    /**
     * Indexes listItems by data position, so it relies on the data list being no longer than the
     * rows built in initializeScrollViewData.
     */
    private fun updateListItemsText() {
        val myFavoritesData = myFavoritesDataManager.getDataList(this@MyFavoritesFragment.language)
        for (i in 0..<myFavoritesData.size) {
            listItems[i].textView.text = myFavoritesData[i].name
        }
    }

    /**
     * With clear=true it only unchecks the views; otherwise each view is set from
     * isCheckBoxesChecked, which must be at least listItems.size long.
     */
    private fun updateListItemsCheckboxes(clear: Boolean = false) {
        for (i in 0..<listItems.size) {
            if (clear) {
                listItems[i].checkBox.isChecked = false
            } else {
                listItems[i].checkBox.isChecked = isCheckBoxesChecked[i]
            }
        }
    }

    companion object {
        const val TAG = "MY_FAVORITES_FRAGMENT"

        /**
         * Stores both strings under the ARG keys; onCreate copies them into param1 and param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MyFavoritesFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
