/*
 * Shows a full-screen dialog for finding frequency items by typed text, by a letter tab, from
 * favorites, from a top-thirty list or from the developer program screen, and hands chosen items
 * to the outer OnItemSelectChange callback. onViewCreated loads data through the activity-scoped
 * shared view model, builds the letter tabs, the guide and the favorites child, wires listeners
 * and finally observes the shared result list, which refills the recycler on every change. Search
 * mode lives in the fragment's own view model: tapping a tab switches to TAB, and resetLetterTimer
 * returns to TEXT two seconds after the last keystroke. When the adapter reports checked items,
 * the developer-program button turns into a check-frequency button, and the callbacks and
 * isManager must be set before the dialog is shown.
 */
package com.example.rifeprojectv2.ui.frequency

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.constant.SearchMode
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.developer.DeveloperProgramActivity
import com.example.rifeprojectv2.ui.favorites.MyFavoritesFragment
import com.example.rifeprojectv2.ui.frequency.model.SearchResultPresenterItem
import com.example.rifeprojectv2.util.KeyboardUtils
import com.example.rifeprojectv2.util.alphaClick
import com.valtarex.demo_8.view.constant.RLLanguage
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Serves as the listener for its own result adapter and for the top-thirty dialog, so item clicks
 * and submissions from either pass through here to onItemCheckedChange.
 */
class SearchFrequencyFragment : DialogFragment(), OnItemSelectChange,
    OnDeveloperProgramSelect {
    /**
     * All shows the favorites, top-30 and developer-program buttons; OnlyCheckFreq makes them
     * INVISIBLE, so they keep their space in the bar.
     */
    enum class TabButtonsVisibility { All, OnlyCheckFreq }

    companion object {
        const val TAG = "SEARCH-FREQUENCY"
    }

    /**
     * Read in onViewCreated for the guide texts and in the check dialog, where it makes the back
     * button read "OK", so it has to be set before the view is created.
     */
    var isManager = false

    private var onDeveloperProgramSelect: OnDeveloperProgramSelect? = null
    private var onItemCheckedChange: OnItemSelectChange? = null
    private var onGuideChange: OnGuideChange? = null
    /**
     * Called once, about 500 ms after onViewCreated, by the timer started there.
     */
    private var onShown: (() -> Unit)? = null

    // Setter for callback
    fun setOnShownCallback(cb: () -> Unit) {
        onShown = cb
    }

    /**
     * The shared model is scoped to the activity and holds the frequency data and search results,
     * so it outlives this dialog; the local model holds search mode, language, tab letters and
     * their view ids.
     */
    private val sharedViewModel by sharedViewModel<VMFrequencySet>()
    private val viewModel by viewModel<VMSearchFrequency>()

    private lateinit var myFavoritesFragment: MyFavoritesFragment

    /**
     * Created on first use and registers this fragment as its listener, so clicks and checked-set
     * changes come back through onClickedItem and onCheckedItemsId.
     */
    private val resultAdapter: SearchResultItemAdapter by lazy {
        SearchResultItemAdapter().apply {
            setOnItemCheckedChangeListener(this@SearchFrequencyFragment)
        }
    }

    /**
     * Insertion-ordered copy of the adapter's checked set, replaced wholesale in onCheckedItemsId
     * and handed to ViewCheckFrequencyDialog.
     */
    private val tempSelectedId: LinkedHashSet<SearchResultPresenterItem> = linkedSetOf()
    /**
     * Stays -1 until setPressedFromPosition is called.
     */
    private var pressFromPosition: Int = -1

    private var tabButtonsVisibility: TabButtonsVisibility = TabButtonsVisibility.All

    fun setTabButtonsVisibility(visibility: TabButtonsVisibility) {
        tabButtonsVisibility = visibility
    }

    /**
     * Runs after onViewCreated, so requireView is available; the dialog ignores back and outside
     * taps and fills the screen.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let {
            it.setCancelable(false)
            it.window?.setDimAmount(0.0f)

            it.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

            // The system dim is set to zero above and replaced by a full-window background color.
            it.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(requireContext(), R.color.colorDimDialog)))
        }

        // Applied on every start; a later non-empty selection in onCheckedItemsId can still make
        // the developer-program button visible in OnlyCheckFreq mode.
        when (tabButtonsVisibility) {
            TabButtonsVisibility.All -> {
                requireView().findViewById<Button>(R.id.button_choose_from_favorites).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.button_top_30).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.button_developer_program).visibility = View.VISIBLE
            }
            TabButtonsVisibility.OnlyCheckFreq -> {
                requireView().findViewById<Button>(R.id.button_choose_from_favorites).visibility = View.INVISIBLE
                requireView().findViewById<Button>(R.id.button_top_30).visibility = View.INVISIBLE
                requireView().findViewById<Button>(R.id.button_developer_program).visibility = View.INVISIBLE
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clears the guide flag in the view model before the host activity hears about the
        // dismissal.
        viewModel.setShowGuideInSearchFrequency(false)

        // Notify the parent Activity that this dialog was dismissed.
        if (requireActivity() is DialogInterface.OnDismissListener) {
            (requireActivity() as DialogInterface.OnDismissListener).onDismiss(dialog)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.re_layout_search_frequency, container, false)
    }

    /**
     * The letter reset timer reads the view, so it stops with it.
     */
    override fun onDestroyView() {
        resetLetterTimer.cancel()
        super.onDestroyView()
    }

    /**
     * initialValue asks for data before initialView builds tabs and search indices, and listeners
     * are wired before initialObserver starts feeding results into the list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialValue()
        initialView()
        initialAction()
        initialObserver()
        // Invoke the shown callback after a short delay
        object : CountDownTimer(500, 500) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                onShown?.invoke()
            }
        }.start()
    }

    /**
     * Handles the result of the developer program screen opened in select mode; only the first id
     * of the "MODE-SELECT-RESULT" array is used, e.g. [12, 7] calls
     * onDeveloperProgramSelected(12), and a missing or empty array does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == DeveloperProgramActivity.MODE_SELECT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val selectedItems = data?.getIntArrayExtra("MODE-SELECT-RESULT") ?: intArrayOf()
            if (selectedItems.isNotEmpty()) {
                onDeveloperProgramSelect?.onDeveloperProgramSelected(selectedItems.first())
            }
        }
    }

    /**
     * Single-item check events are not acted on; this fragment reacts to the whole checked set in
     * onCheckedItemsId.
     */
    override fun onCheckedItem(position: Int, data: SearchResultPresenterItem, isChecked: Boolean) {
    }

    /**
     * Item clicks go straight to the outer listener.
     */
    override fun onClickedItem(position: Int, data: SearchResultPresenterItem) {
        onItemCheckedChange?.onClickedItem(position, data)
    }

    /**
     * Rebinds the developer-program button to match the current selection, replacing its click
     * listener each time. With items checked it always becomes visible, labeled check-frequency,
     * and opens ViewCheckFrequencyDialog with the selection; with none it goes back to the
     * developer-program label and action, and its visibility again follows tabButtonsVisibility.
     */
    override fun onCheckedItemsId(ids: LinkedHashSet<SearchResultPresenterItem>) {
        tempSelectedId.clear()
        tempSelectedId.addAll(ids)
        if (tempSelectedId.size > 0) {
            requireView().findViewById<Button>(R.id.button_developer_program).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.button_developer_program).text = getString(R.string.frequency_search_check_frequency_button)
            requireView().findViewById<Button>(R.id.button_developer_program).alphaClick().setOnClickListener {
                ViewCheckFrequencyDialog().apply {
                    setSelectedItem(this@SearchFrequencyFragment.tempSelectedId)
                    setSelectAble(true)
                    if (this@SearchFrequencyFragment.isManager) {
                        setBackButtonText("OK")
                    }
                    // The chosen frequency is wrapped in a one-item set so the outer callback gets
                    // the same type as every other path, then this whole dialog closes.
                    setOnFrequencySelected {
                        this@SearchFrequencyFragment.onItemCheckedChange?.onSubmitSelectItem(linkedSetOf(it))
                        this@SearchFrequencyFragment.dismiss()
                    }
                    // Shown through childFragmentManager so it is tied to this fragment.
                    show(this@SearchFrequencyFragment.childFragmentManager, "")
                }
            }
            requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setMessage(getString(R.string.guide_search_frequency_message_5))
        } else {
            requireView().findViewById<Button>(R.id.button_developer_program).visibility = if (tabButtonsVisibility == TabButtonsVisibility.OnlyCheckFreq) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<Button>(R.id.button_developer_program).text = getString(R.string.frequency_search_developer_program_button)
            requireView().findViewById<Button>(R.id.button_developer_program).alphaClick().setOnClickListener {
                DeveloperProgramActivity.startWithSelectMode(this, true)
            }
            requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setMessage(getString(R.string.guide_search_frequency_message_2))
        }
    }

    override fun onSubmitSelectItem(ids: LinkedHashSet<SearchResultPresenterItem>) {
        onItemCheckedChange?.onSubmitSelectItem(ids)
    }

    override fun onDeveloperProgramSelected(uID: Int) {

    }

    /**
     * Loads the local frequency data and the developer program list into the shared model; results
     * arrive later through the searchFrequency observer.
     */
    private fun initialValue() {
        sharedViewModel.getFrequencyDataFromLocal()
        sharedViewModel.getDeveloperProgram()
    }

    /**
     * setTabIndex runs first because it creates the search indices and tab ids that tab searching
     * depends on.
     */
    private fun initialView() {
        setTabIndex()

        initialGuideDialog()
        createMyFavoritesFragmentForSelection()
    }

    /**
     * Sets the starting guide text, then per mode installs the guide button that switches between
     * guide_icon_1 and guide_icon_2 and calls onGuideChange. isMyFrequencyMode is checked first,
     * so it wins when both flags are true, and in that mode the _normal text is shown even for
     * managers. Without a context no guide button is set.
     */
    private fun initialGuideDialog() {
        requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setMessage(
            getString(if (isManager) R.string.guide_search_frequency_message_1_manager else R.string.guide_search_frequency_message_1)
        )
        when {
            // 特殊なモードの場合は一番目の文字を変更する必要あります。
            sharedViewModel.isMyFrequencyMode -> {
                context?.let {
                    requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setGuideButton(
                        it,
                        requireView().findViewById(R.id.guide_icon),
                        R.drawable.guide_icon_1, R.drawable.guide_icon_2) {
                        onGuideChange?.onChange()
                    }
                    showGuideMessage(getString(R.string.guide_search_frequency_message_1_normal))
                }
            }

            sharedViewModel.isSuperSweepMode -> {
                context?.let {
                    requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setGuideButton(
                        it,
                        requireView().findViewById(R.id.guide_icon),
                        R.drawable.guide_icon_1, R.drawable.guide_icon_2) {
                        onGuideChange?.onChange()
                    }
                    showGuideMessage(getString(if (isManager) R.string.guide_search_frequency_message_1_manager else R.string.guide_search_frequency_message_1))
                }
            }

            // それ以外の場合
            else -> {
                context?.let {
                    requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setGuideButton(
                        it,
                        requireView().findViewById(R.id.guide_icon),
                        R.drawable.guide_icon_1, R.drawable.guide_icon_2) {
                        onGuideChange?.onChange()
                    }
                    showGuideMessage(getString(if (isManager) R.string.guide_search_frequency_message_1_manager else R.string.guide_search_frequency_message_1))
                }
            }
        }
    }

    /**
     * Places a favorites list in Select mode into its container; the favorites button shows the
     * container, and the child's back or select callbacks hide it again.
     */
    private fun createMyFavoritesFragmentForSelection() {
        myFavoritesFragment = MyFavoritesFragment()
        myFavoritesFragment.setDisplayType(MyFavoritesFragment.DisplayMode.Select)
        childFragmentManager.beginTransaction().apply {
            replace(R.id.searchFromFavoritesFragmentContainer, myFavoritesFragment)
            commit()
        }
    }

    /**
     * Hides the soft keyboard for the focused view and drops its focus; does nothing when detached
     * or when nothing has focus.
     */
    fun clearAllFocus() {
        if(context != null && activity != null) {
            activity!!.currentFocus?.let { currentFocusedView ->
                (context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
                currentFocusedView.clearFocus()
            }
        }
    }


    private fun initialAction() {
        // Outside TAB mode every edit runs a full search on the lowercased text. In TAB mode the
        // text is searched within the checked tab letter and the reset timer restarts, e.g. tab
        // "A" checked and "b" typed calls searchFrequencyWithTabLetter("A", "b"), and two quiet
        // seconds later the timer switches to TEXT and searches "b" over everything.
        requireView().findViewById<EditText>(R.id.search_input).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (viewModel.getSearchModeChange().value != SearchMode.TAB) {
                    requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setMessage(getString(R.string.guide_search_frequency_message_1))
                    val freq = s?.toString()?.lowercase() ?: ""
                    sharedViewModel.searchFrequency(freq)
                } else {
                    requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setMessage(getString(R.string.guide_search_frequency_message_1))
                    searchWithLetter(s?.toString() ?: "")

                    // Cancel before start restarts the countdown, so only a two-second pause in
                    // typing reaches onFinish.
                    resetLetterTimer.cancel()
                    resetLetterTimer.start()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // While the keyboard is up the tab button bar is GONE to make room; when it closes the bar
        // returns, and an empty input brings back the first guide text.
        KeyboardUtils.addKeyboardToggleListener(activity, object : KeyboardUtils.SoftKeyboardToggleListener {
            override fun onToggleSoftKeyboard(isVisible: Boolean) {
                requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)?.setKeyboardUpDown(isVisible)
                if (isVisible) {
                    requireView().findViewById<LinearLayout>(R.id.search_frequency_tab_buttons_bar)?.visibility = View.GONE
                } else {
                    requireView().findViewById<EditText>(R.id.search_input)?.apply {
                        if (this.text.isNullOrEmpty()) {
                            showGuideMessage(
                                getString(if (isManager) R.string.guide_search_frequency_message_1_manager else R.string.guide_search_frequency_message_1_normal)
                            )
                        }
                        requireView().findViewById<LinearLayout>(R.id.search_frequency_tab_buttons_bar)?.visibility = View.VISIBLE
                    }
                }
            }
        })

        // On focus a keyboard_holder overlay appears, and tapping it clears focus and closes the
        // keyboard. On blur the overlay is hidden, its listener removed, and the second guide text
        // is shown only if the current result list is not empty.
        requireView().findViewById<EditText>(R.id.search_input).setOnFocusChangeListener { _, isFocus ->
            if (isFocus) {
                requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setMessage(getString(R.string.guide_search_frequency_message_1))
                requireView().findViewById<LinearLayout>(R.id.keyboard_holder)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.keyboard_holder)?.setOnClickListener {
                    requireView().findViewById<EditText>(R.id.search_input).clearFocus()
                    KeyboardUtils.forceCloseKeyboard(requireView().findViewById(R.id.search_input))
                }
            } else {
                sharedViewModel.searchFrequency.value?.let {
                    if (!it.isNullOrEmpty()) {
                        requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setMessage(getString(R.string.guide_search_frequency_message_2))
                    }
                }
                requireView().findViewById<LinearLayout>(R.id.keyboard_holder)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.keyboard_holder)?.setOnClickListener(null)
            }
        }

        // The isInitialized check covers a tap before createMyFavoritesFragmentForSelection has
        // run; the back and select callbacks are set again on every tap.
        requireView().findViewById<Button>(R.id.button_choose_from_favorites).alphaClick().setOnClickListener {
            println("Click Favorites button.")
            if (::myFavoritesFragment.isInitialized) {
                myFavoritesFragment.setOnClickBackButton {
                    requireView().findViewById<FrameLayout>(R.id.searchFromFavoritesFragmentContainer).visibility = View.GONE
                }
                myFavoritesFragment.setOnSelectItem { id, diseaseName ->
                    println("Selected $id $diseaseName from My Favorites")
                    requireView().findViewById<FrameLayout>(R.id.searchFromFavoritesFragmentContainer).visibility = View.GONE
                    // The name goes in the second constructor argument when the language is not
                    // Japanese and in the third when it is, with the other text fields empty and
                    // ReferenceType.LOCAL; the one-item set is submitted without closing this
                    // dialog.
                    val isJP = viewModel.getLanguage() == RLLanguage.JAPANESE.value
                    val item = LinkedHashSet<SearchResultPresenterItem>().apply {
                        add(SearchResultPresenterItem(id,
                            if (!isJP) diseaseName else "",
                            if (isJP) diseaseName else "",
                            "",
                            "",
                            ReferenceType.LOCAL
                        ))
                    }
                    onItemCheckedChange?.onSubmitSelectItem(item)
                }
            }
            requireView().findViewById<FrameLayout>(R.id.searchFromFavoritesFragmentContainer).visibility = View.VISIBLE
        }

        // The shared model outlives this dialog, so its results are cleared before dismissing.
        requireView().findViewById<Button>(R.id.button_top_right_back).alphaClick().setOnClickListener {
            resetSearchResult()
            dismiss()
        }

        // Default action; onCheckedItemsId swaps it for the check-frequency action while items are
        // checked. The chosen program comes back in onActivityResult when the request code
        // matches.
        requireView().findViewById<Button>(R.id.button_developer_program).alphaClick().setOnClickListener {
            DeveloperProgramActivity.startWithSelectMode(this, true)
        }

        // The top-thirty dialog gets the current language and reports picks to this fragment,
        // which forwards them outward.
        requireView().findViewById<Button>(R.id.button_top_30).alphaClick().setOnClickListener {
            SearchFrequencyTopThirtyDialog().apply {
                setLng(viewModel.getLanguage())
                setOnItemCheckedChange(this@SearchFrequencyFragment)
            }.show(childFragmentManager, "")
        }

        // clearCheck, e.g. from resetLetterTimer, fires this with NO_ID, which is ignored.
        // Otherwise the checked id is mapped to its letter and index range, e.g. a range of 120 to
        // 185 calls searchFrequencyWithIndex(120, 185), while -1 on either bound means no range
        // and no search.
        requireView().findViewById<RadioGroup>(R.id.search_tab_index).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId != View.NO_ID) {
                viewModel.setSearchMode(SearchMode.TAB)
                val letter = viewModel.getCharacterOfIndex(checkedId)
                val range = viewModel.getSearchRange(letter)
                if (range.minIndex != -1 && range.maxIndex != -1)
                    sharedViewModel.searchFrequencyWithIndex(range.minIndex, range.maxIndex)
            }
        }
    }

    // 今のモードを変更を監理します。
    private val resetLetterTimer = object : CountDownTimer(2000, 1000) {
        override fun onTick(millisUntilFinished: Long) {

        }
        override fun onFinish() {
            viewModel.setSearchMode(SearchMode.TEXT)
            if (requireView().findViewById<RadioGroup>(R.id.search_tab_index) != null) {
                requireView().findViewById<RadioGroup>(R.id.search_tab_index).clearCheck()
            }
            println("Reset search mode.")
            if (requireView().findViewById<EditText>(R.id.search_input) != null) {
                println("And, start searching right away.")
                sharedViewModel.searchFrequency(requireView().findViewById<EditText>(R.id.search_input).text?.toString()?.lowercase() ?: "")
            }
        }
    }

    /**
     * Bound to viewLifecycleOwner, so result updates stop reaching the list once the view is
     * destroyed.
     */
    private fun initialObserver() {
        sharedViewModel.searchFrequency.observe(viewLifecycleOwner, Observer {
            setSearchFrequencyResult(it)
        })
        viewModel.getSearchModeChange().observe(viewLifecycleOwner, ModeChangeObserver)
    }


    /**
     * Clears the results held in the shared model; the back button calls this before dismissing.
     */
    fun resetSearchResult() {
        sharedViewModel.resetSearchResult()
    }

    /**
     * The checked radio id's position in the tab id list picks the letter at that position, e.g.
     * ids [101, 102, 103] with 102 checked gives letters[1]. This needs setTabIndex to have added
     * ids in letter order; with no tab checked the id is -1, indexOf returns -1, and a plain
     * search runs.
     */
    private fun searchWithLetter(letter: String) {
        val indexOfPressedLetter = viewModel.getTabLettersId().indexOf(requireView().findViewById<RadioGroup>(R.id.search_tab_index).checkedRadioButtonId)
        if (indexOfPressedLetter != -1) {
            val currentLetter = getCurrentLetterList()[indexOfPressedLetter]
            sharedViewModel.searchFrequencyWithTabLetter(currentLetter, letter)
        } else {
            sharedViewModel.searchFrequency(letter)
        }
    }

    /**
     * Japanese letters only when the language equals the Japanese value; any other language gets
     * the English list.
     */
    private fun getCurrentLetterList(): List<String> {
        return if (viewModel.getLanguage() == RLLanguage.JAPANESE.value) {
            viewModel.getJapaneseTabLetters()
        } else {
            viewModel.getEnglishTabLetters()
        }
    }

    private object ModeChangeObserver : Observer<SearchMode> {
        override fun onChanged(mode: SearchMode?) {

        }
    }

    /**
     * Each result rebuilds the layout manager, reuses the attached adapter or the lazy one,
     * empties the adapter's selection and replaces all items, so earlier checks are dropped.
     */
    private fun setSearchFrequencyResult(result: List<SearchResultPresenterItem>) {
        requireView().findViewById<RecyclerView>(R.id.frequency_list).run {
            val lm = LinearLayoutManager(requireContext()).also {
                it.orientation = RecyclerView.VERTICAL
            }
            layoutManager = lm
            adapter = (adapter ?: resultAdapter).also { adapter ->
                with(adapter as SearchResultItemAdapter) {
                    setSelectListID(linkedSetOf())
                    clearItems()
                    addItems(result)
                    notifyDataSetChanged()
                }
            }
            // The second guide text appears only when at least one item has an id other than -1,
            // e.g. [] or [-1] leave it unchanged, [-1, 4] shows it.
            if (result.isNotEmpty() && !result.all { it.id == -1 }) {
                requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setMessage(getString(R.string.guide_search_frequency_message_2))
            }
        }
    }

    private fun showGuideMessage(message: String) {
        requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(message)
    }

    /**
     * Builds one RadioButton per tab letter, recording each generated id in the view model's list
     * in letter order, which searchWithLetter relies on. Search indices are created first so later
     * ranges can be found; without a context that step is skipped.
     */
    private fun setTabIndex() {
        val letters = if (viewModel.getLanguage() == RLLanguage.JAPANESE.value) {
            viewModel.getJapaneseTabLetters()
        } else {
            viewModel.getEnglishTabLetters()
        }
        context?.let {
            viewModel.createSearchIndices(viewModel.getLanguage(), it)
        }

        // The id list lives in the view model, so it is emptied before new ids are added.
        viewModel.getTabLettersId().clear()
        letters.forEach {
            val id = View.generateViewId()

            RadioButton(requireContext()).apply {
                viewModel.getTabLettersId().add(id)
                text = it
                textSize = 18f
                setTypeface(typeface, Typeface.BOLD)
                this.id = id
                // Removing the radio circle leaves just the letter over the item background.
                buttonDrawable = null
                gravity = Gravity.CENTER
                setBackgroundResource(R.drawable.frequency_spinner_item_background)
            }.also {
                val p = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                requireView().findViewById<RadioGroup>(R.id.search_tab_index).addView(it, p)
            }
        }
    }

    /**
     * All callbacks may be null; every call site uses a safe call, so an unset callback means that
     * event goes nowhere.
     */
    fun setOnItemCheckedChange(callback: OnItemSelectChange?) {
        this.onItemCheckedChange = callback
    }

    fun setOnDeveloperProgramSelect(callback: OnDeveloperProgramSelect?) {
        this.onDeveloperProgramSelect = callback
    }

    fun setPressedFromPosition(position: Int) {
        pressFromPosition = position
    }
    fun setOnGuideChange(callback: OnGuideChange?) {
        onGuideChange = callback
    }
}
