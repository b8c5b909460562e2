package com.example.rifeprojectv2.custom

import android.view.View

/**
 * Item that supplies its own layout and the holder that binds it.
 */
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
