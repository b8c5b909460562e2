/*
 * Full-screen dialog that lists the user's last selected frequencies. It shows only local ones
 * that also have a play record, plus developer programs, and lets the user check items and pick
 * one. On view creation it shows the first guide message and asks the shared view model for play
 * history. Each lastPlayItem emission is cached and triggers a lastSelectedFrequency request. That
 * second emission is mapped into SearchResultPresenterItem rows for the adapter. Adapter callbacks
 * return through OnItemSelectChange. A non-empty checked set shows a button that opens
 * ViewCheckFrequencyDialog, whose chosen item is forwarded to the outer listener before this
 * dialog closes.
 */
package com.example.rifeprojectv2.ui.frequency

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.business.frequency.model.LocalFrequencyDomainModel
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.frequency.model.LastPlayPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.SearchResultPresenterItem
import com.example.rifeprojectv2.util.alphaClick
import com.google.gson.Gson
import com.valtarex.demo_8.view.constant.RLLanguage
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Date

/**
 * Dialog listing the recently selected frequencies, with guide messages.
 */
class SearchFrequencyTopThirtyDialog : DialogFragment(), OnItemSelectChange {

    /**
     * Obtained with Koin's sharedViewModel, so the instance is the one scoped to the host
     * activity, not to this dialog.
     */
    private val viewModel: VMFrequencySet by sharedViewModel()
    /**
     * Outer listener; every forward uses a safe call, so clicks and submits go nowhere while it is
     * null.
     */
    private var onItemCheckedChange: OnItemSelectChange? = null
    /**
     * Latest checked set copied from the adapter; the check button's listener reads this field
     * when clicked, so it sees the current selection.
     */
    private val tempSelectedId: LinkedHashSet<SearchResultPresenterItem> = LinkedHashSet()

    /**
     * Lazy so one adapter is built per dialog instance, with this dialog registered as its
     * listener.
     */
    private val resultAdapter: SearchResultItemAdapter by lazy {
        SearchResultItemAdapter().apply {
            setOnItemCheckedChangeListener(this@SearchFrequencyTopThirtyDialog)
        }
    }
    /**
     * "en" selects the English asset list in the mapping below, and any other value selects the
     * Japanese one; set it before the list loads.
     */
    private var lng: String = "en"
    fun setLng(l: String) {
        this.lng = l
    }

    override fun onStart() {
        super.onStart()
        // setCancelable(false) stops back-press and outside touches from closing the dialog, so it
        // closes only through the back button or a submitted selection.
        dialog?.run {
            setCancelable(false)
            window?.setDimAmount(0F)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(requireContext(), R.color.colorDimDialog)))
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal path, so the guide flag is cleared however the dialog closes.
        viewModel.setShowGuideInTopThirtyFrequency(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.re_layout_search_frequency_top_30, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initialView()
        initialAction()
        initialValue()
        initialObserver()
    }

    private fun initialView() {
        context?.let {
            requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setGuideButton(it, requireView().findViewById<ImageView>(R.id.guide_icon), R.drawable.guide_icon_1, R.drawable.guide_icon_2)
        }

        val guideMessage = getString(R.string.guide_top_thirty_frequency_message_1)
        showGuideMessage(guideMessage)
    }

    private fun initialAction() {
        requireView().findViewById<Button>(R.id.button_back).alphaClick().setOnClickListener {
            dismiss()
        }

        // Placeholder; the working listener is installed in onCheckedItemsId once at least one
        // item is checked.
        requireView().findViewById<Button>(R.id.button_check_frequency).alphaClick().setOnClickListener {  }
    }

    private fun initialValue() {
        // Date(0) to now covers the whole play history.
        viewModel.getLatestPlayingItem(Date(0), Date())
    }

    private fun initialObserver() {

        val frequencyListEN = viewModel.frequencySetUseCase.getFrequencyListFromAsset(RLLanguage.ENGLISH)
        val frequencyListJP = viewModel.frequencySetUseCase.getFrequencyListFromAsset(RLLanguage.JAPANESE)
        val lastPlayList = arrayListOf<LastPlayPresenterModel>()
        // Filling lastPlayList before requesting the last selected frequencies keeps the play
        // filter below populated; if that emission came first, every LOCAL entry would be dropped.
        viewModel.lastPlayItem.observe(viewLifecycleOwner, Observer {
            lastPlayList.clear()
            lastPlayList.addAll(it)
            viewModel.getLastSelectedFrequency()
        })

        viewModel.lastSelectedFrequency.observe(viewLifecycleOwner, Observer {
            val searchFrequency: ArrayList<SearchResultPresenterItem> = arrayListOf()
            it.forEach { temp ->
                when(temp.dataReferenceType) {
                    ReferenceType.LOCAL -> {
                        // fromJson may return null, and such an entry is then skipped.
                        val frequency = Gson().fromJson<LocalFrequencyDomainModel>(temp.obj, LocalFrequencyDomainModel::class.java)
                        if (frequency != null) {
                            val defaultList = if (lng == "en") frequencyListEN else frequencyListJP

                            // Matches on subkey, e.g. a stored subkey "A1" keeps only the asset
                            // entry whose subkey is also "A1".
                            val defaultItem = defaultList.find { it.subkey == frequency.subkey}
                            if (defaultItem != null) {
                                // A local frequency is listed only when some play record's
                                // dataReferenceId equals its subkey.
                                val lastPlay = lastPlayList.find { it.dataReferenceId == defaultItem.subkey  }
                                if (lastPlay != null) {
                                    // Only the first element of NameHiragana and NameJIS is used,
                                    // with an empty string when either is null or empty.
                                    val item = SearchResultPresenterItem(defaultItem.id, defaultItem.Name?: "",defaultItem.NameKanji ?: "", if (defaultItem.NameHiragana.isNullOrEmpty()) "" else defaultItem.NameHiragana?.first() ?: "", if (defaultItem.NameJIS.isNullOrEmpty()) "" else defaultItem.NameJIS?.first() ?: "", ReferenceType.LOCAL)
                                    searchFrequency.add(item)
                                }
                            }
                        }
                    }
                    ReferenceType.DEVELOPER -> {
                        // The developer list is fetched and scanned again for every DEVELOPER
                        // entry.
                        val developerItem = viewModel.getDeveloperProgramList().find { it.id == temp.dataReferenceID}
                        if (developerItem != null) {
                            val item =  SearchResultPresenterItem(developerItem.id, developerItem.name, dataReferenceType = ReferenceType.DEVELOPER)
                            searchFrequency.add(item)
                        }
                    }
                    else -> {}
                }
            }
            // Row order follows the order of the lastSelectedFrequency emission.
            setSearchFrequencyResult(searchFrequency)

        })

    }

    override fun onCheckedItem(position: Int, data: SearchResultPresenterItem, isChecked: Boolean) {

    }

    /**
     * Switches to the second guide message before forwarding the click.
     */
    override fun onClickedItem(position: Int, data: SearchResultPresenterItem) {
        requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setMessage(getString(R.string.guide_top_thirty_frequency_message_2))
        onItemCheckedChange?.onClickedItem(position, data)
    }

    /**
     * Receives the adapter's whole checked set, replacing the previous copy.
     */
    override fun onCheckedItemsId(ids: LinkedHashSet<SearchResultPresenterItem>) {
        requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setMessage(getString(R.string.guide_top_thirty_frequency_message_2))
        tempSelectedId.clear()
        tempSelectedId.addAll(ids)
        // One or more checked items show the button and rebind its listener; zero resets the first
        // guide message and hides the button.
        if (tempSelectedId.size > 0) {
            val checkButton = requireView().findViewById<Button>(R.id.button_check_frequency)
            checkButton.visibility = View.VISIBLE
            checkButton.alphaClick().setOnClickListener {
                val viewCheckFrequencyDialog = ViewCheckFrequencyDialog()
                viewCheckFrequencyDialog.setSelectedItem(tempSelectedId)
                viewCheckFrequencyDialog.setSelectAble(true)
                // The single item picked in the nested dialog is wrapped in a one-element set,
                // forwarded, and this dialog then dismisses itself.
                viewCheckFrequencyDialog.setOnFrequencySelected {
                    val temp =  LinkedHashSet<SearchResultPresenterItem>()
                    temp.add(it)
                    onItemCheckedChange?.onSubmitSelectItem(temp)
                    dismiss()
                }
                // Shown through childFragmentManager so the nested dialog belongs to this dialog.
                viewCheckFrequencyDialog.show(childFragmentManager, "")
            }
        } else {
            val guideMessage = getString(R.string.guide_top_thirty_frequency_message_1)
            showGuideMessage(guideMessage)

            requireView().findViewById<Button>(R.id.button_check_frequency).visibility = View.GONE
        }
    }

    override fun onSubmitSelectItem(ids: LinkedHashSet<SearchResultPresenterItem>) {
        onItemCheckedChange?.onSubmitSelectItem(ids)
    }

    /**
     * Called on every lastSelectedFrequency emission; the layout manager is rebuilt each time.
     */
    private fun setSearchFrequencyResult(searchResult: List<SearchResultPresenterItem>) {
        val resultList = requireView().findViewById<RecyclerView>(R.id.frequency_list)
        val linearLayoutManager = LinearLayoutManager(requireContext())
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        resultList.layoutManager = linearLayoutManager

        // Reuses the RecyclerView's current adapter if one is attached, otherwise the lazy one;
        // the cast expects SearchResultItemAdapter.
        val adapter = (resultList.adapter ?: resultAdapter) as SearchResultItemAdapter
        // Clears the selection before the rows are replaced, so no checks carry over to the new
        // list.
        adapter.setSelectListID(linkedSetOf())
        adapter.clearItems()
        adapter.addItems(searchResult)
        adapter.notifyDataSetChanged()

        resultList.adapter = adapter
    }

    private fun showGuideMessage(message: String) {
        requireView().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(message)
    }

    /**
     * Needed for any click, check or submit to reach code outside this dialog.
     */
    fun setOnItemCheckedChange(callback: OnItemSelectChange?) {
        onItemCheckedChange = callback
    }

}
