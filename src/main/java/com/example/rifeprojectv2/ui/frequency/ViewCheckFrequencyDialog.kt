/*
 * Shows up to three frequency items side by side in a full-screen dialog, so the user can compare
 * them and pick one. The caller supplies the items, language, flags and callbacks through the
 * setters before the dialog is shown. onViewCreated then runs initialView, which binds each column
 * to its item, keeps the header and order panes scrolled with the main grid and evens out the name
 * heights. It then runs initialAction, which wires the taps: choosing a column or its name passes
 * that item to onSelectFrequency and closes the dialog. Every close clears the guide flag in the
 * activity-scoped VMFrequencySet.
 */
package com.example.rifeprojectv2.ui.frequency

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.custom.SelectFrequencyColumnView
import com.example.rifeprojectv2.ui.frequency.model.SearchResultPresenterItem
import com.example.rifeprojectv2.util.JsonWavesData
import com.example.rifeprojectv2.util.debug
import com.valtarex.demo_8.view.constant.RLLanguage

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ViewCheckFrequencyDialog : DialogFragment() {
    private var backButtonText : String? = null
    private var isReplaceMode : Boolean = false

    /**
     * Read only by setItemDataSource on the local-asset path, where it picks the JSON language and
     * overrides the column language that initialView took from the view model.
     */
    private var myLanguage : RLLanguage = RLLanguage.JAPANESE
    fun setMyLanguage(language: RLLanguage){
        myLanguage = language
    }

    /**
     * This setter and the ones around it only store values and touch no view, so they take effect
     * only if called before the dialog's view is created.
     */
    fun setBackButtonText(text : String){
        backButtonText = text
    }

    fun setIsManager(value : Boolean){
        isManager = value
    }

    fun setIsReplaceMode(value : Boolean){
        isReplaceMode = value
    }
    /**
     * Window settings are applied here, after the dialog and its window exist, so they override
     * whatever the dialog theme set.
     */
    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // Back presses and outside taps do not close the dialog. It closes only through the
            // back-to-home button, a column or name tap, or the empty-set check in onViewCreated.
            setCancelable(false)
            // The window's own dimming is turned off. Instead the full-screen window background is
            // filled with colorDimDialog, which gives the dimmed look.
            window?.setDimAmount(0f)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
            window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(requireContext(),R.color.colorDimDialog)))
        }
    }

    /**
     * Runs for every dismiss() call in this class, so the guide flag is reset whichever way the
     * dialog closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        viewModel.setShowGuideInViewFrequency(false)
    }


    /**
     * Koin's sharedViewModel scopes this to the host activity. selectedLanguage, localFrequency
     * and the developer program list are therefore whatever the host screen has already loaded,
     * and may be null.
     */
    private val viewModel : VMFrequencySet by sharedViewModel()

    /**
     * Insertion order decides the columns: the first item goes to frequency_set_1, the second to
     * set 2, the third to set 3. Duplicates collapse, and items past the third are never shown.
     */
    private val selectedItem = linkedSetOf<SearchResultPresenterItem>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.re_view_frequency_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rebuilt by the system (rotation, process restore) without the items it was given:
        // there is nothing to compare, so it closes.
        if (selectedItem.isEmpty()) {
            dismiss()
            return
        }

        initialView()

        initialAction()


    }

    private var isSelectable: Boolean = false
    private var isManager: Boolean = false

    /**
     * Called once from onViewCreated, after the empty check, so selectedItems[0] below always
     * exists. Indexes 1 and 2 are read only behind size or visibility checks.
     */
    private fun initialView(){

        // A list snapshot is taken so the ordered set can be indexed. Later calls to
        // setSelectedItem do not change what this view shows.
        val selectedItems = selectedItem.toList()


        // All three columns get the language, even those that stay hidden. JAPANESE is used when
        // the view model has none yet.
        requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_1)
            .setItemLanguage(viewModel.selectedLanguage.value ?: RLLanguage.JAPANESE)

        requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_2)
            .setItemLanguage(viewModel.selectedLanguage.value ?: RLLanguage.JAPANESE)

        requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_3)
            .setItemLanguage(viewModel.selectedLanguage.value ?: RLLanguage.JAPANESE)




        // run loads each column's data source; also then sets visibility, data and names. The `it`
        // of also is just Unit, so also serves only to order the two steps.
        run {
            val frequenciesSet1 =
                requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_1)
            // Called without a visibility check; the early return on an empty set guarantees index
            // 0.
            frequenciesSet1.setItemDataSource(selectedItems[0])

            if (selectedItems.size >= 2) {
                val frequenciesSet2 =
                    requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_2)
                frequenciesSet2.setItemDataSource(selectedItems[1])
            }
            if (selectedItems.size >= 3) {
                val frequenciesSet3 =
                    requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_3)
                frequenciesSet3.setItemDataSource(selectedItems[2])
            }
        }.also {
            // INVISIBLE, not GONE, so unused slots keep their space and are still measured, which
            // the height pass below reads. Invisible columns also receive no touches, so the title
            // listeners for sets 2 and 3 cannot index past the end of the set.
            requireView().findViewById<FrameLayout>(R.id.second_name_container)
                .visibility = if (selectedItems.size >= 2) View.VISIBLE else View.INVISIBLE
            requireView().findViewById<FrameLayout>(R.id.third_name_container)
                .visibility = if (selectedItems.size >= 3) View.VISIBLE else View.INVISIBLE
            requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_2)
                .visibility = if (selectedItems.size >= 2) View.VISIBLE else View.INVISIBLE
            requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_3)
                .visibility = if (selectedItems.size >= 3) View.VISIBLE else View.INVISIBLE

            requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_1)
                .setFrequencyItemData(selectedItems[0])

            // Visibility here stands for the same size test used just above (size >= 2 or size >=
            // 3), so the two stay in step only while both use the same thresholds.
            if (
                requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_2)
                    .visibility == View.VISIBLE
            ) {
                requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_2)
                    .setFrequencyItemData(selectedItems[1])
            }
            if (
                requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_3)
                    .visibility == View.VISIBLE
            ) {
                requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_3)
                    .setFrequencyItemData(selectedItems[2])
            }


            // Names come from getFrequencyName. The first is always set, and the second and third
            // only for visible columns, so hidden name views keep their layout text.
            requireView().findViewById<AppCompatTextView>(R.id.first_set_name)
                .setText(getFrequencyName(selectedItems[0]))

            if (
                requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_2)
                    .visibility == View.VISIBLE
            ) {
                requireView().findViewById<AppCompatTextView>(R.id.second_set_name)
                    .setText(getFrequencyName(selectedItems[1]))
            }
            if (
                requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_3)
                    .visibility == View.VISIBLE
            ) {
                requireView().findViewById<AppCompatTextView>(R.id.third_set_name)
                    .setText(getFrequencyName(selectedItems[2]))
            }


            // These remember the last applied X of each pane, so a scroll copied to the other pane
            // is not copied back. For example, dragging the grid to 120 scrolls the header to 120
            // and sets lastInner to 120. The header's own scroll event then fails the first test,
            // takes the else branch, makes a no-op scrollTo(120) on the grid and sets lastHeader
            // to 120. After that both tests fail, so nothing more happens.
            var lastInnerHorizontalScrollTo = 0
            var lastHeaderHorizontalScrollTo = 0
            val horizontalScrollView =
                requireView().findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll)
            // A ViewTreeObserver scroll listener fires for any scroll in the window, not just this
            // view, so each callback compares both panes' positions against the stored values. The
            // listener is never removed.
            horizontalScrollView.viewTreeObserver.addOnScrollChangedListener(object :
                ViewTreeObserver.OnScrollChangedListener {
                override fun onScrollChanged() {
                    // The grid is checked first, so if both panes changed before one callback, the
                    // grid's position wins and the header follows it.
                    if (requireView().findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll).scrollX != lastInnerHorizontalScrollTo) {
                        val headerHorizontalScrollView =
                            requireView().findViewById<FrameLayout>(R.id.header_horizontal_scroll)
                        headerHorizontalScrollView.scrollTo(
                            requireView().findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll).scrollX,
                            requireView().findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll).scrollY
                        )
                        lastInnerHorizontalScrollTo =
                            requireView().findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll).scrollX
                        println(
                            "Inner scroll to X: ${
                                requireView().findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll).scrollX
                            }"
                        )
                    } else if (requireView().findViewById<FrameLayout>(R.id.header_horizontal_scroll).scrollX != lastHeaderHorizontalScrollTo) {
                        // Only reached when the grid has not moved since the last sync but the
                        // header has. The grid is then moved to the header's position.
                        val innerHorizontalScrollView =
                            requireView().findViewById<HorizontalScrollView>(R.id.inner_horizontal_scroll)
                        innerHorizontalScrollView.scrollTo(
                            requireView().findViewById<FrameLayout>(R.id.header_horizontal_scroll).scrollX,
                            requireView().findViewById<FrameLayout>(R.id.header_horizontal_scroll).scrollY
                        )
                        lastHeaderHorizontalScrollTo =
                            requireView().findViewById<FrameLayout>(R.id.header_horizontal_scroll).scrollX
                        println(
                            "Scroll to X: ${
                                requireView().findViewById<FrameLayout>(R.id.header_horizontal_scroll).scrollX
                            }"
                        )
                    }
                }
            })



            // Same two-way scheme as the horizontal pair, between the main grid and the order
            // column, using scrollY.
            var lastInnerVerticalScrollTo = 0
            var lastOrderVerticalScrollTo = 0
            val verticalScrollView =
                requireView().findViewById<NestedScrollView>(R.id.inner_vertical_scroll)
            verticalScrollView.viewTreeObserver.addOnScrollChangedListener(object :
                ViewTreeObserver.OnScrollChangedListener {
                override fun onScrollChanged() {
                    // As above, the grid's change takes priority over the order column's in a
                    // single callback.
                    if (requireView().findViewById<NestedScrollView>(R.id.inner_vertical_scroll).scrollY != lastInnerVerticalScrollTo) {
                        // Vertical is scrolled
                        val orderVerticalScrollView =
                            requireView().findViewById<NestedScrollView>(R.id.order_vertical_scroll)
                        orderVerticalScrollView.scrollTo(
                            requireView().findViewById<NestedScrollView>(R.id.inner_vertical_scroll).scrollX,
                            requireView().findViewById<NestedScrollView>(R.id.inner_vertical_scroll).scrollY
                        )
                        lastInnerVerticalScrollTo =
                            requireView().findViewById<NestedScrollView>(R.id.inner_vertical_scroll).scrollY
                        println(
                            "Inner scroll to Y: ${
                                requireView().findViewById<NestedScrollView>(R.id.inner_vertical_scroll).scrollY
                            }"
                        )
                    } else if (requireView().findViewById<NestedScrollView>(R.id.order_vertical_scroll).scrollY != lastOrderVerticalScrollTo) {
                        val innerVerticalScrollView =
                            requireView().findViewById<NestedScrollView>(R.id.inner_vertical_scroll)
                        innerVerticalScrollView.scrollTo(
                            requireView().findViewById<NestedScrollView>(R.id.order_vertical_scroll).scrollX,
                            requireView().findViewById<NestedScrollView>(R.id.order_vertical_scroll).scrollY
                        )
                        lastOrderVerticalScrollTo =
                            requireView().findViewById<NestedScrollView>(R.id.order_vertical_scroll).scrollY
                        println(
                            "Scroll to Y: ${
                                requireView().findViewById<NestedScrollView>(R.id.order_vertical_scroll).scrollY
                            }"
                        )
                    }
                }
            })


            // Once all three name containers have laid out, give them (and the set frame) the tallest height, at least 250
            var nameCreated = 0
            // The counter counts global-layout callbacks from any of the three listeners below,
            // and the resize runs on exactly the third one. Later callbacks push the counter past
            // 3, so the resize happens once even though the listeners stay registered.
            val calNameHeight: () -> Unit = {
                nameCreated++
                if (nameCreated == 3) {
                    var max = requireView().findViewById<FrameLayout>(R.id.first_name_container)
                        .measuredHeight
                    var second = requireView().findViewById<FrameLayout>(R.id.second_name_container)
                        .measuredHeight
                    var third = requireView().findViewById<FrameLayout>(R.id.third_name_container)
                        .measuredHeight

                    "$max , $second , $third".debug()

                    // A negative height is treated as 0; each of the other two then replaces max
                    // only if larger. For example, 180, 320 and 0 give 320, while 100, 120 and 90
                    // rise to the 250 floor.
                    max = if (max > 0) max else 0
                    max = if (second > max) second else max
                    max = if (third > max) third else max
                    max = if (max < 250) 250 else max
                    "Max = $max".debug()

                    // The layoutParams height is written and a new layout requested. Hidden name
                    // containers get the same height, so the name row stays even whatever the item
                    // count.
                    requireView().findViewById<FrameLayout>(R.id.first_name_container)?.let {
                        it.layoutParams?.height = max
                        it.requestLayout()
                    }

                    requireView().findViewById<FrameLayout>(R.id.second_name_container)?.let {
                        it.layoutParams?.height = max
                        it.requestLayout()
                    }

                    requireView().findViewById<FrameLayout>(R.id.third_name_container)?.let {
                        it.layoutParams?.height = max
                        it.requestLayout()
                    }

                    // set_frame gets the same height as the three name containers.
                    requireView().findViewById<FrameLayout>(R.id.set_frame)?.let {
                        it.layoutParams?.height = max
                        it.requestLayout()
                    }
                }
            }


            // One listener per name container, all feeding the shared counter above.
            requireView().findViewById<FrameLayout>(R.id.first_name_container).viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    calNameHeight()
                }
            })

            requireView().findViewById<FrameLayout>(R.id.second_name_container).viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    calNameHeight()
                }
            })

            requireView().findViewById<FrameLayout>(R.id.third_name_container).viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    calNameHeight()
                }
            })

            // initialAction also shows a guide message later and runs after this, so its choice is
            // what the view ends with.
            requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(getString(R.string.guide_favorites_message_4))
        }
    }

    private fun initialAction(){
        // Tapping a column title resets the other two columns' backgrounds, hands the matching
        // item to the callback and closes the dialog. Set 1 can always be tapped, since it always
        // has an item.
        requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_1)
            .setOnTitleClickListener {
                requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_2).setDefaultBackgroundColor()
                requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_3).setDefaultBackgroundColor()
                // toTypedArray() keeps the set's insertion order, so index 0 is the item bound to
                // frequency_set_1. If no callback was set, the dialog still closes.
                onSelectFrequency?.invoke(selectedItem.toTypedArray()[0])
                dismiss()
            }
        // The first name's background button does the same as the first column's title.
        requireView().findViewById<ImageButton>(R.id.first_name_background).setOnClickListener {
            requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_2).setDefaultBackgroundColor()
            requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_3).setDefaultBackgroundColor()
            onSelectFrequency?.invoke(selectedItem.toTypedArray()[0])
            dismiss()
        }
        requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_2)
            .setOnTitleClickListener {
                requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_1).setDefaultBackgroundColor()
                requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_3).setDefaultBackgroundColor()
                onSelectFrequency?.invoke(selectedItem.toTypedArray()[1])
                dismiss()
            }
        // Same as the set 2 title tap; index 1 is read without a size check here.
        requireView().findViewById<ImageButton>(R.id.second_name_background).setOnClickListener {
            requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_1).setDefaultBackgroundColor()
            requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_3).setDefaultBackgroundColor()
            onSelectFrequency?.invoke(selectedItem.toTypedArray()[1])
            dismiss()
        }
        requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_3)
            .setOnTitleClickListener {
                requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_1).setDefaultBackgroundColor()
                requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_2).setDefaultBackgroundColor()
                onSelectFrequency?.invoke(selectedItem.toTypedArray()[2])
                dismiss()
            }
        // Same as the set 3 title tap; index 2 is read without a size check here.
        requireView().findViewById<ImageButton>(R.id.third_name_background).setOnClickListener {
            requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_1).setDefaultBackgroundColor()
            requireView().findViewById<SelectFrequencyColumnView>(R.id.frequency_set_2).setDefaultBackgroundColor()
            onSelectFrequency?.invoke(selectedItem.toTypedArray()[2])
            dismiss()
        }


        // backButtonText, isSelectable and isManager are read only here, when the view is created.
        // Setting them after the dialog is shown has no effect on this view.
        backButtonText?.let { text->
            requireView().findViewById<Button>(R.id.button_back_to_home)?.setText(text)
        }

        // Closes without calling onSelectFrequency, so the caller gets no item on this path.
        requireView().findViewById<Button>(R.id.button_back_to_home).setOnClickListener {
            dismiss()
        }

        // context is null only when the fragment is not attached; then neither the guide button
        // nor the guide message is set up.
        context?.let { context->

            requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setGuideButton(
                context = context,
                view = requireView().findViewById<ImageView>(R.id.guide_icon),
                icActive = R.drawable.g1,
                icDeActive = R.drawable.g2
            ){
                // The trailing lambda given to setGuideButton forwards to onGuideChange, if one
                // was set.
                onGuideChange?.onChange()
            }

            if (isSelectable){
                requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(getString(R.string.guide_favorites_message_5))
            }else{
                requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(getString(R.string.guide_favorites_message_4))
            }
            if (isManager){
                requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(getString(R.string.guide_favorites_message_4))
            }else{
                requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(getString(R.string.guide_favorites_message_5))
            }

        }
    }





    /**
     * The items are copied into this dialog's own set, so later changes to the caller's set do not
     * reach it. Call this before showing, or onViewCreated finds the set empty and closes.
     */
    fun setSelectedItem(items : LinkedHashSet<SearchResultPresenterItem>){
        selectedItem.clear()
        selectedItem.addAll(items)
    }

    fun setSelectAble(isSelectAble : Boolean){
        isSelectable = isSelectAble
    }

    /**
     * Receives the chosen item just before dismiss(). It is held only in this field.
     */
    private var onSelectFrequency : ((SearchResultPresenterItem)->Unit)? = null
    fun setOnFrequencySelected(onSelectFrequency : ((SearchResultPresenterItem)->Unit)? = null){
        this.onSelectFrequency = onSelectFrequency
    }

    private var onGuideChange : OnGuideChange? = null
    fun setOnGuideChange(callback : OnGuideChange?){
        this.onGuideChange = callback
    }


    /**
     * When the view model has a language, only that title is used and an empty or null title gives
     * "". For example, JAPANESE with titleJP null shows nothing, even if titleEN exists. With no
     * language set, a non-empty titleJP is used, then a non-empty titleEN, then "".
     */
    private fun getFrequencyName(item : SearchResultPresenterItem) : String{
        viewModel.selectedLanguage.value?.let {language->
            return when(language){
                RLLanguage.JAPANESE->{
                    item.titleJP ?: ""
                }
                else-> item.titleEN ?: ""
            }
        }
        item.titleJP?.let {
            if (it.isNotEmpty()) return it
        }
        item.titleEN?.let {
            if (it.isNotEmpty()) return it
        }
        return ""
    }

    /**
     * Finds the full record for a selected item by id, in the source named by its reference type,
     * and binds it to this column. If nothing matches, the column is left without data.
     */
    private fun SelectFrequencyColumnView.setItemDataSource(item : SearchResultPresenterItem){
        when(item.dataReferenceType) {
            ReferenceType.LOCAL -> {

                // No cached local list in the view model yet, so the asset JSON is parsed here,
                // once for each local column.
                if (viewModel.localFrequency.value == null){

                    // This overrides the language set from the view model in initialView, using
                    // myLanguage for this column.
                    setItemLanguage(myLanguage)
                    this@ViewCheckFrequencyDialog.context?.let {
                        // Passes true for English and false for any other language.
                        val jsonDataList =
                            JsonWavesData.getWaves(myLanguage == RLLanguage.ENGLISH, it.assets)
                                .map {
                                    it.apply {
                                        // apply changes the parsed records in place so their id
                                        // equals subkey. The match below therefore compares
                                        // item.id with subkey.
                                        id = subkey
                                    }
                                }.sortedBy {
                                    it.id
                                }
                        (jsonDataList.firstOrNull { it.id == item.id })?.let {
                            // Converted with toPresenterModel, since the asset records are not in
                            // the view model list's form.
                            setLocalFrequencyDataSource(it.toPresenterModel())
                        }
                    }
                }else{
                    (viewModel.localFrequency.value)?.let { list->
                        (list.firstOrNull { it.id == item.id })?.let {
                            // The cached list already holds the form the column takes, so it is
                            // bound without conversion.
                            setLocalFrequencyDataSource(it)
                        }
                    }
                }

            }
            // Developer programs come only from the view model list; there is no asset fallback,
            // so an empty list leaves the column unbound.
            ReferenceType.DEVELOPER -> {
                (viewModel.getDeveloperProgramList().firstOrNull { it.id == item.id })?.let {
                    setDeveloperProgramDataSource(it)
                }
            }
            else -> {}
        }
    }

}
