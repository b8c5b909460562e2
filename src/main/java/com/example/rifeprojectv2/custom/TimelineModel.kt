/*
 * Groups one date TextView with four CardViews (start, center, end, dot) as read-only properties.
 */
package com.example.rifeprojectv2.custom

import android.widget.TextView
import androidx.cardview.widget.CardView

data class TimelineModel(
    val dateTextView: TextView,
    val start: CardView,
    val center: CardView,
    val end: CardView,
    val dot: CardView
)
