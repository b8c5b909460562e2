/*
 * Backs a RecyclerView list of search results, each row with a title and a checkbox. The adapter
 * keeps the selection in a set of at most three items, matched by id and dataReferenceType.
 * Callers fill the rows with addItems or clearItems and can seed the selection with
 * setSelectListID. Each bind rebuilds the tick state from that set. Ticking or unticking a row
 * updates the set first. The listener then gets the whole set, followed by the single change. An
 * item with id -1 is a blank end-of-list row that cannot be ticked.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.ui.frequency.model.SearchResultPresenterItem

import java.util.ArrayList
import java.util.LinkedHashSet

class SearchResultItemAdapter :
    RecyclerView.Adapter<SearchResultItemAdapter.SearchResultItemViewHolder>() {

    /**
     * Keeps insertion order; bind and removal match by id and dataReferenceType, while add relies
     * on the item's own equality.
     */
    private val selectedItemList = LinkedHashSet<SearchResultPresenterItem>()

    /**
     * While null, ticks and clicks still change the selection but nobody is told.
     */
    private var onItemCheckedChange: OnItemSelectChange? = null

    private val itemList = ArrayList<SearchResultPresenterItem>()

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.re_layout_search_frequency_item, parent, false)
        return SearchResultItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchResultItemViewHolder, position: Int) {
        holder.bind(position, itemList[position])
    }

    /**
     * Each distinct hashCode is its own view type, so RecyclerView reuses a holder only for items
     * whose hash matches.
     */
    override fun getItemViewType(position: Int): Int {
        return itemList[position].hashCode()
    }

    override fun onViewRecycled(holder: SearchResultItemViewHolder) {
        super.onViewRecycled(holder)
        // Stops a reused view from firing the previous row's listener when its tick is next set.
        holder.itemView.findViewById<CheckBox>(R.id.check_item).setOnCheckedChangeListener(null)
    }

    inner class SearchResultItemViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(position: Int, data: SearchResultPresenterItem) {
            // An id of -1 marks the placeholder at the end of the list.
            val isListEnd = data.id == -1
            // Uses the holder's current position: with 5 items, position 4 shows the footer and
            // hides the break line, and positions 0 to 3 do the reverse.
            view.findViewById<View>(R.id.footer_view).visibility = if(adapterPosition == itemList.size -1) View.VISIBLE else View.GONE
            view.findViewById<FrameLayout>(R.id.break_line).visibility = if(adapterPosition != itemList.size -1) View.VISIBLE else View.GONE
            // The tick shows the selection, not what this (recycled) view showed before; the old
            // listener is detached first so setting it reports nothing.
            view.findViewById<CheckBox>(R.id.check_item).setOnCheckedChangeListener(null)
            view.findViewById<CheckBox>(R.id.check_item).isChecked = selectedItemList.any { it.id == data.id && it.dataReferenceType == data.dataReferenceType }
            if(isListEnd){
                view.findViewById<CheckBox>(R.id.check_item).isEnabled = false
                view.findViewById<CheckBox>(R.id.check_item).isClickable = false
                view.findViewById<TextView>(R.id.title).text = ""
            }else {
                view.findViewById<CheckBox>(R.id.check_item).isEnabled = true
                view.findViewById<CheckBox>(R.id.check_item).isClickable = true
                // The Japanese title is used only when the English one is an empty string.
                if (data.titleEN != "") {
                    view.findViewById<TextView>(R.id.title).text = data.titleEN
                } else {
                    view.findViewById<TextView>(R.id.title).text = data.titleJP
                }
                view.findViewById<ImageButton>(R.id.image_container).apply {
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            // Reports the holder's current position, which can differ from the
                            // position it was bound with.
                            onItemCheckedChange?.onClickedItem(adapterPosition, data)
                        }
                    })
                }
                view.findViewById<CheckBox>(R.id.check_item).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                        // At most three items can be selected; revert the check silently
                        if(isChecked && selectedItemList.size >= 3){
                            p0?.let {
                                // The listener is removed so unticking does not re-enter this
                                // handler, then restored so later taps still work.
                                p0.setOnCheckedChangeListener(null)
                                p0.isChecked = false
                                p0.setOnCheckedChangeListener(this)
                            }
                            return
                        }
                        // Reads the item at the current position rather than the captured data.
                        val it = itemList[adapterPosition]
                        if (!isChecked) {
                            var removeThis: SearchResultPresenterItem? = null
                            // Searches by id and type so that an equal-looking instance, such as
                            // one seeded through setSelectListID, is still removed; only the first
                            // match goes.
                            for (checkedItem in selectedItemList) {
                                if (checkedItem.id == it.id && checkedItem.dataReferenceType == it.dataReferenceType) {
                                    removeThis = checkedItem
                                    break
                                }
                            }
                            if(removeThis !=null) selectedItemList.remove(removeThis)
                        } else {
                            selectedItemList.add(it)
                        }
                        // Passes the adapter's own set, so a listener that changes it also changes
                        // the selection.
                        onItemCheckedChange?.onCheckedItemsId(selectedItemList)
                        // Sent after the set is updated, with the item captured at bind time.
                        onItemCheckedChange?.onCheckedItem(adapterPosition, data, isChecked)
                    }
                })
            }
        }
    }

    /**
     * Replaces the selection wholesale; rows already on screen keep their old tick until they are
     * bound again.
     */
    fun setSelectListID(ids: LinkedHashSet<SearchResultPresenterItem>) {
        selectedItemList.clear()
        selectedItemList.addAll(ids)
    }

    fun setOnItemCheckedChangeListener(listener: OnItemSelectChange?) {
        onItemCheckedChange = listener
    }

    /**
     * Appends only; no change notification is sent, so rows appear once the adapter is notified
     * elsewhere.
     */
    fun addItems(items: List<SearchResultPresenterItem>) {
        itemList.addAll(items)
    }

    fun clearItems() {
        itemList.clear()
    }

}
