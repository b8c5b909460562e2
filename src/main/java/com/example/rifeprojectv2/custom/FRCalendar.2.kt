package com.example.rifeprojectv2.custom

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.MutableLiveData
import java.util.Calendar
import java.util.Date

/**
 * Colour strings must be in a form Color.parseColor accepts, such as "#RRGGBB", or addRoundRect
 * will throw.
 */
var FRSelectedDateColor = "#19C587"
var FRSelectedDateTextColor = "#000000"
var FRCalendarDateColor = "#000000"
var FRCalendarDIMDateColor = "#B7B7B7"
var FRHeaderFontTypeFace: Typeface? = null
var FRDateFontTypeFace: Typeface? = null
var FRHeaderSize: Float = 16f
var FRDateSize: Float = 16f
var FRIndicatorSize: Int = 16
var FRShowFuture: Boolean = true
var FRTodayBackground: Drawable? = null
var dateSelectAble = true
var FRDateViewListInitialized: IFRDateViewListInitialized? = null
var FRInitialDate: Calendar? = null
var FRTodayView: View? = null
/**
 * These streams are process-wide, and a new observer immediately receives the last posted value,
 * if any.
 */
val FRCalendarOBSMonthChanged by lazy { MutableLiveData<Calendar>() }
val FRCalendarChangeMonth by lazy { MutableLiveData<Calendar>() }
val FRCalendarOBSSwipe by lazy { MutableLiveData<SWIPE>() }

val FRCalendarOBSSelected by lazy { MutableLiveData<Long>() }
val FRCalendarOBSSelectedDate by lazy { MutableLiveData<Calendar>() }
val FRCalendarOBSClearSelect by lazy { MutableLiveData<Calendar>() }
val FRCalendarOBSAddEvent by lazy { MutableLiveData<FRCalendarEventModel>() }
val FRCalendarGotoToday by lazy { MutableLiveData<Calendar>() }

/**
 * Year is checked too because MONTH alone repeats every year.
 */
infix fun Calendar.isSameMonth(compare: Calendar): Boolean {
    return compare.get(Calendar.YEAR) == this.get(Calendar.YEAR) && compare.get(Calendar.MONTH) == this.get(
        Calendar.MONTH
    )
}

/**
 * Both calendars use the default time zone, so "today" follows the device setting.
 */
fun Date.isToday(): Boolean {
    val calendar = Calendar.getInstance()
    val compareDate = Calendar.getInstance()
    compareDate.time = this
    return calendar.get(Calendar.YEAR) == compareDate.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == compareDate.get(
        Calendar.DAY_OF_YEAR
    )
}

infix fun Date.isSameDay(compare: Date): Boolean {
    val calendar = Calendar.getInstance()
    calendar.setTimeInMillis(this.getTime())

    val anotherCalendar = Calendar.getInstance()
    anotherCalendar.setTimeInMillis(compare.getTime())

    return calendar.get(Calendar.YEAR) == anotherCalendar.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == anotherCalendar.get(
        Calendar.DAY_OF_YEAR
    )
}

/**
 * Each calendar is read in its own time zone, so the same instant can compare unequal.
 */
infix fun Calendar.isSameDay(compare: Calendar): Boolean {
    return compare.get(Calendar.YEAR) == this.get(Calendar.YEAR) && compare.get(Calendar.DAY_OF_YEAR) == this.get(
        Calendar.DAY_OF_YEAR
    )
}

fun Calendar.isTomorrows(): Boolean {
    val today = Calendar.getInstance()
    return this.get(Calendar.YEAR) >= today.get(Calendar.YEAR) && this.get(Calendar.DAY_OF_YEAR) > today.get(
        Calendar.DAY_OF_YEAR
    )
}

/**
 * Replaces any existing params, and the weight only takes effect inside a LinearLayout parent.
 */
fun View.fixedWeight(): View {
    this.layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        1f
    )
    return this
}

fun View.addRoundRect(color: String) {
    val drawable = GradientDrawable()
    // The shape is an oval, which is a circle only when the view is square.
    drawable.shape = GradientDrawable.OVAL
    drawable.setColor(Color.parseColor(color))
    ViewCompat.setBackground(this, drawable)
}
