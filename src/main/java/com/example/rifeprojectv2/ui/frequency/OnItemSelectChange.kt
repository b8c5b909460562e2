/*
 * Reports selection in search results: single check toggles and clicks by position, and the whole
 * insertion-ordered set of checked items, both as it changes and on submit.
 */
package com.example.rifeprojectv2.ui.frequency

import com.example.rifeprojectv2.ui.frequency.model.SearchResultPresenterItem

import java.util.LinkedHashSet

interface OnItemSelectChange {
    fun onCheckedItem(position: Int, data: SearchResultPresenterItem, isChecked: Boolean)
    fun onClickedItem(position: Int, data: SearchResultPresenterItem)
    fun onCheckedItemsId(ids: LinkedHashSet<SearchResultPresenterItem>)
    fun onSubmitSelectItem(ids: LinkedHashSet<SearchResultPresenterItem>)
}
