/*
 * Contract for one item of a multi-view list: each item names its layout and holder, and toView
 * inflates that layout and binds the item to its holder.
 */
package com.example.rifeprojectv2.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View

interface BaseMultiViewData {
    fun getType(): Int
    fun getName(): String
    fun getLayout(): Int
    fun getDataModel(): Any
    fun isValid(): Boolean

    fun isHeader(): Boolean {
        return false
    }

    fun getView(rootView: View): BaseMultiViewHolder
}

/**
 * The item is still inflated and bound even when hidden.
 */
fun BaseMultiViewData.toView(context: Context): View {
    val view: View = LayoutInflater.from(context).inflate(this.getLayout(), null, false)
    this.getView(view).bindType(this)
    view.visibility = if (isValid() == false) {
        View.GONE
    } else View.VISIBLE
    return view
}
