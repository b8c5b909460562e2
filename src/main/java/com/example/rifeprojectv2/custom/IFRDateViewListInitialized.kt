/*
 * Declares a single callback that receives a date along with Calendar-keyed maps of event views
 * and timeline models.
 */
package com.example.rifeprojectv2.custom

import android.view.View
import android.widget.LinearLayout
import java.util.Calendar
import java.util.HashMap
import kotlin.Pair

interface IFRDateViewListInitialized {
    fun updateEvents(
        currentDate: Calendar,
        eventsViewMapping: HashMap<Calendar, Pair<View, LinearLayout>>,
        timelineViewMapping: HashMap<Calendar, TimelineModel>
    )
}
