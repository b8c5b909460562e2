/*
 * Pairs a Calendar with a list of indicator colour strings.
 */
package com.example.rifeprojectv2.custom

import java.util.ArrayList
import java.util.Calendar

data class FRCalendarEventModel(
    val calendar: Calendar, val indicatorColor: ArrayList<String>
)
