/*
 * Builds a month-paging calendar item for the multi-view list. Its holder fills a pager with 241
 * month fragments centred on the current month and wires the pager to shared top-level LiveData
 * streams. Other code posts swipe, change-month and go-to-today requests to those streams, and the
 * bound pager's observers move it. Each page selection is posted back on
 * FRCalendarOBSMonthChanged. Styling values and streams are mutable globals, so every FRCalendar
 * instance reads and drives the same state, and the Calendar and Date helpers compare by year,
 * month and day-of-year.
 */
package com.example.rifeprojectv2.custom

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.example.rifeprojectv2.R

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class FRCalendar(val fragmentManager: FragmentManager) : BaseMultiViewData {
    /**
     * Built once per instance from the current time. Deltas -120 to 120 give 241 calendars: index
     * 0 is ten years back and index 240 is ten years ahead. Calendar.add keeps the current time of
     * day and clamps the day of month for shorter months.
     */
    val monthList: ArrayList<Calendar> =
        (-120..120).map { deltaMonth ->
            val cl: Calendar = Calendar.getInstance()
            cl.add(Calendar.MONTH, deltaMonth)
            cl
        } as ArrayList<Calendar>

    /**
     * The type id comes from the instance's hashCode, so it follows the instance rather than being
     * one constant for the class.
     */
    override fun getType(): Int {
        return this.hashCode()
    }

    override fun getName(): String {
        return ""
    }

    override fun getLayout(): Int {
        return R.layout.custom_calendar
    }

    /**
     * Narrows the interface's Any return to String; the calendar carries no model.
     */
    override fun getDataModel(): String {
        return ""
    }

    override fun isValid(): Boolean {
        return true
    }

    /**
     * Returns a new holder on each call; all wiring happens in bindType.
     */
    override fun getView(rootView: View): FRCalendarView {
        return FRCalendarView(rootView)
    }

    inner class FRCalendarView(itemView: View) : BaseMultiViewHolder(itemView) {
        override fun bindType(item: BaseMultiViewData) {
            // If the layout has no such pager, the bind does nothing.
            val pager: WrapContentViewPagerr =
                this.itemView.findViewById(R.id.custom_calendar_pager)
                    ?: return
            // The pager's own state is not saved, so after a restore its position comes from this
            // bind.
            pager.setSaveEnabled(false)
            // Each bind creates a new adapter on the fragment manager given to the constructor.
            pager.adapter = MonthAdapter()
            // Index 120 is delta 0 in monthList.
            pager.currentItem = 120// now
            // The hosting context must be a LifecycleOwner. A rebind first drops what the last bind
            // registered, so each event is handled once.
            (this.itemView.context as LifecycleOwner).let {
                FRCalendarOBSSwipe.removeObservers(it)
                FRCalendarChangeMonth.removeObservers(it)
                FRCalendarGotoToday.removeObservers(it)
            }
            // Also drops page listeners from an earlier bind before the single listener below is
            // added.
            pager.clearOnPageChangeListeners()
            // Each swipe steps one month with smoothScroll off.
            FRCalendarOBSSwipe.observe(
                this.itemView.context as LifecycleOwner,
                Observer { it ->
                    when (it) {
                        SWIPE.LEFT -> {
                            // The bounds keep the index within 0 until monthList.size.
                            if (pager.currentItem > 0) {
                                pager.setCurrentItem(pager.currentItem - 1, false)
                            }
                        }
                        SWIPE.RIGHT -> {
                            // With 241 months the last index is 240, so a right swipe there is
                            // ignored.
                            if (pager.currentItem < this@FRCalendar.monthList.size - 1) {
                                pager.setCurrentItem(pager.currentItem + 1, false)
                            }
                        }
                        // A cleared stream holds null: nothing to do
                        null -> {}
                    }
                    return@Observer
                }
            )
            // LiveData gives a new observer the last value already posted, so a month requested
            // before this bind still moves the pager once the owner is active. Months in the list
            // are distinct, so at most one index matches, and a month outside the ten-year range
            // leaves the pager where it is.
            FRCalendarChangeMonth.observe(
                this.itemView.context as LifecycleOwner,
                Observer {
                    it?.let { month ->
                        for ((index, cal) in this@FRCalendar.monthList.withIndex()) {
                            if (cal.isSameMonth(month)) {
                                pager.currentItem = index
                            }
                        }
                    }
                }
            )
            FRCalendarGotoToday.observe(
                this.itemView.context as LifecycleOwner,
                Observer {
                    // FRInitialDate is set even when today's month is not in monthList. The page
                    // jump and the click on FRTodayView happen only on a match, and a null
                    // FRTodayView skips the click.
                    it?.let { today ->
                        FRInitialDate = today
                        for ((index, cal) in this@FRCalendar.monthList.withIndex()) {
                            if (cal.isSameMonth(today)) {
                                pager.currentItem = index
                                FRTodayView?.performClick()
                            }
                        }
                    }
                }
            )
            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Reports the selected month as its Calendar from monthList, whether the user
                // dragged or an observer above moved the pager.
                override fun onPageSelected(position: Int) {
                    FRCalendarOBSMonthChanged.postValue(this@FRCalendar.monthList[position])
                }
            })
        }
    }

    /**
     * Creates a fragment per position from that month's time in millis. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the shown month's fragment reaches RESUMED.
     */
    inner class MonthAdapter :
        FragmentStatePagerAdapter(this@FRCalendar.fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return MonthFragment.newInstance(this@FRCalendar.monthList[position].timeInMillis)
        }

        override fun getCount(): Int {
            return this@FRCalendar.monthList.size
        }
    }
}

/**
 * Colour strings must be in a form Color.parseColor accepts; like the settings below, they are
 * mutable globals shared by every calendar.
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
/**
 * Written by the go-to-today observer in bindType.
 */
var FRInitialDate: Calendar? = null
/**
 * Clicked by the go-to-today observer when not null.
 */
var FRTodayView: View? = null
/**
 * Each stream is created on first access and shared process-wide. The pager's onPageSelected posts
 * to this one, and every bound pager observes the next two and FRCalendarGotoToday.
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
 * Compares only year and month, so any two days of the same month match; each calendar is read in
 * its own time zone.
 */
infix fun Calendar.isSameMonth(compare: Calendar): Boolean {
    return compare.get(Calendar.YEAR) == this.get(Calendar.YEAR) && compare.get(Calendar.MONTH) == this.get(
        Calendar.MONTH
    )
}

/**
 * Compares year and day-of-year of this Date with the current time, both read in the default time
 * zone.
 */
fun Date.isToday(): Boolean {
    val calendar = Calendar.getInstance()
    val compareDate = Calendar.getInstance()
    compareDate.time = this
    return calendar.get(Calendar.YEAR) == compareDate.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == compareDate.get(
        Calendar.DAY_OF_YEAR
    )
}

/**
 * Converts both Dates to default-zone Calendars, then compares year and day-of-year.
 */
infix fun Date.isSameDay(compare: Date): Boolean {
    val calendar = Calendar.getInstance()
    calendar.setTimeInMillis(this.getTime())

    val anotherCalendar = Calendar.getInstance()
    anotherCalendar.setTimeInMillis(compare.getTime())

    return calendar.get(Calendar.YEAR) == anotherCalendar.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == anotherCalendar.get(
        Calendar.DAY_OF_YEAR
    )
}

infix fun Calendar.isSameDay(compare: Calendar): Boolean {
    return compare.get(Calendar.YEAR) == this.get(Calendar.YEAR) && compare.get(Calendar.DAY_OF_YEAR) == this.get(
        Calendar.DAY_OF_YEAR
    )
}

fun Calendar.isAfterToday(): Boolean {
    val today = Calendar.getInstance()
    return this.get(Calendar.YEAR) >= today.get(Calendar.YEAR) && this.get(Calendar.DAY_OF_YEAR) > today.get(
        Calendar.DAY_OF_YEAR
    )
}

/**
 * Replaces any existing layout params; the weight of 1 only applies when the parent is a
 * LinearLayout. Returns the same view for chaining.
 */
fun View.fixedWeight(): View {
    this.layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        1f
    )
    return this
}

/**
 * Sets an oval GradientDrawable filled with the parsed colour as the background; Color.parseColor
 * throws IllegalArgumentException for an unparseable string.
 */
fun View.addRoundRect(color: String) {
    val drawable = GradientDrawable()
    drawable.shape = GradientDrawable.OVAL
    drawable.setColor(Color.parseColor(color))
    ViewCompat.setBackground(this, drawable)
}
