/*
 * RecyclerView holder base whose subclasses fill their views from a BaseMultiViewData item.
 */
package com.example.rifeprojectv2.custom

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseMultiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bindType(item: BaseMultiViewData)
}
