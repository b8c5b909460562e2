/*
 * Robolectric tests for CalendarActivity, which shows one MonthFragment per month inside a pager
 * and marks days that have plays. Plays are recorded beforehand with play from the history tests,
 * and waitUntil polls until the month view reflects them. The default time zone is fixed to
 * Asia/Tokyo for each test and restored afterwards. RL-LANGUAGE is set before each open, so the
 * month title format can be checked per language. Every opened controller is kept so tearDown can
 * destroy it before Koin is stopped.
 */
package com.example.rifeprojectv2.ui.calendar

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.custom.MonthFragment
import com.example.rifeprojectv2.custom.WrapContentViewPagerr
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.history.End
import com.example.rifeprojectv2.ui.history.PlayHistoryActivity
import com.example.rifeprojectv2.ui.history.play
import com.example.rifeprojectv2.ui.history.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CalendarActivityTest {
    /**
     * This holds the machine's zone so tearDown can restore it after setUp has changed the
     * default.
     */
    private val zone = TimeZone.getDefault()
    /**
     * Activities still alive at the end are paused, stopped and destroyed in tearDown, so a test
     * that leaves them open does not leak into the next one.
     */
    private val opened = arrayListOf<ActivityController<CalendarActivity>>()

    @Before
    fun setUp() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))

    @After
    fun tearDown() {
        opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        TimeZone.setDefault(zone)
        stopKoin()
    }

    private fun open(language: String = "ja"): CalendarActivity {
        // Commit, not apply, so the language is stored before the activity reads it during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("RL-CONFIGURATION", 0).edit().putString("RL-LANGUAGE", language).commit()
        return Robolectric.buildActivity(CalendarActivity::class.java).also { opened.add(it) }.setup().get()
    }

    /**
     * The month is added before the day is set. For example, from January 31, month(1, 10) first
     * moves to the last day of February and then to February 10 at hour 10. Minutes and seconds
     * stay as they are now.
     */
    private fun month(delta: Int, day: Int = 1, hour: Int = 10): Calendar =
        Calendar.getInstance().apply { add(Calendar.MONTH, delta); set(Calendar.DAY_OF_MONTH, day); set(Calendar.HOUR_OF_DAY, hour) }

    /**
     * The shown month is taken to be the one resumed MonthFragment. single fails if there is none
     * or more than one.
     */
    private fun shown(a: CalendarActivity) =
        a.supportFragmentManager.fragments.filterIsInstance<MonthFragment>().single { it.isResumed }

    /**
     * Each entry maps a date to its cell view and the layout that acts as that day's play mark.
     */
    private fun day(a: CalendarActivity, day: Int): Pair<View, LinearLayout> =
        shown(a).dateViewList.entries.single { it.key.get(Calendar.DAY_OF_MONTH) == day }.value

    private fun marked(a: CalendarActivity, d: Int) = day(a, d).second.visibility == View.VISIBLE

    private fun title(a: CalendarActivity) = a.findViewById<TextView>(R.id.month_title).text.toString()

    private fun click(a: CalendarActivity, id: Int) {
        a.findViewById<View>(id).performClick()
        // The click's effects run only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun monthViewShowsTitleInLanguageAndMarksDaysWithPlays() {
        play("Alpha", month(0, 15), 30, End.FINISH)
        val a = open("en")
        waitUntil { marked(a, 15) }
        // With "en" the title uses the English "MMM yyyy" pattern.
        assertEquals(SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(month(0).time), title(a))
        assertFalse(marked(a, 16))
    }

    @Test
    fun swipeAndButtonsChangeMonthAndMarksFollow() {
        play("Next", month(1, 10), 30, End.FINISH)
        play("Prev", month(-1, 20), 30, End.STOP)
        val a = open()
        // The default language "ja" uses this pattern for the title.
        val format = SimpleDateFormat("yyyy年 MMM", Locale.JAPANESE)
        waitUntil { title(a) == format.format(month(0).time) }

        // a finger drags the month to the left
        val pager = a.findViewById<WrapContentViewPagerr>(R.id.custom_calendar_pager)
        // All four events share one down time and are spaced 400 ms apart. They move from 90% to
        // 10% of the pager's width, a leftward drag toward the next month.
        val t = SystemClock.uptimeMillis()
        val w = pager.width.toFloat()
        listOf(MotionEvent.ACTION_DOWN to 0.9f, MotionEvent.ACTION_MOVE to 0.7f, MotionEvent.ACTION_MOVE to 0.1f,
            MotionEvent.ACTION_UP to 0.1f).forEachIndexed { i, (action, x) ->
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 400L, action, w * x, 50f, 0))
        }
        // the frames Robolectric does not draw end the page's scroll
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Two computeScroll calls stand in for the frames that would normally finish the settle.
        repeat(2) { pager.computeScroll() }
        waitUntil { title(a) == format.format(month(1).time) && marked(a, 10) }

        click(a, R.id.button_previous_month)
        click(a, R.id.button_previous_month)
        waitUntil { title(a) == format.format(month(-1).time) && marked(a, 20) }
        // Once the view moves back to the previous month, the next month's day 10 no longer shows
        // a mark.
        assertFalse(marked(a, 10))

        click(a, R.id.button_today)
        waitUntil { title(a) == format.format(month(0).time) }
        // After "today", the first date in the shown fragment's map falls in the current month.
        assertEquals(month(0).get(Calendar.MONTH), shown(a).dateViewList.keys.first().get(Calendar.MONTH))
    }

    @Test
    fun tappingAMarkedDayOpensItsHistoryOnce() {
        play("Alpha", month(0, 15), 30, End.FINISH)
        val a = open()
        waitUntil { marked(a, 15) }
        day(a, 16).first.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A day without plays starts no activity.
        assertNull(shadowOf(a).nextStartedActivity)

        day(a, 15).first.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(PlayHistoryActivity::class.java.name, started.component!!.className)
        // The chosen day travels as a timestamp extra, and reading it back in the Tokyo zone gives
        // day 15.
        val selected = Calendar.getInstance().apply { timeInMillis = started.getLongExtra(PlayHistoryActivity.EXTRA_SELECT_DATE_KEY, 0) }
        assertEquals(15, selected.get(Calendar.DAY_OF_MONTH))

        val history = Robolectric.buildActivity(PlayHistoryActivity::class.java, started).setup().get()
        val list = history.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.frequency_list)
        // The history screen lists the single play recorded for that day.
        waitUntil { list.childCount == 1 }
        assertEquals("Alpha", list.getChildAt(0).findViewById<TextView>(R.id.super_sweep_title).text.toString())
        history.findViewById<View>(R.id.button_to_main_menu).performClick()
        assertEquals(true, history.isFinishing)

        // a second visit does not open the last selected day again
        val again = open()
        waitUntil { marked(again, 15) }
        // Opening the calendar again does not reopen the history for the day picked on the earlier
        // visit.
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun guideMessageShowsAndTheIconTogglesIt() {
        val a = open("en")
        val guide = a.findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
        assertEquals(View.VISIBLE, guide.visibility)
        // The guide starts visible with the calendar's first message, and each icon click toggles
        // its visibility.
        assertEquals(a.getString(R.string.guide_calendar_message_1), guide.currentMessage)
        click(a, R.id.guide_icon)
        assertEquals(View.GONE, guide.visibility)
        click(a, R.id.guide_icon)
        assertEquals(View.VISIBLE, guide.visibility)
        guide.show("Plays[TITLE]Tap a marked day") // a message with a title keeps it through a toggle
        click(a, R.id.guide_icon)
        click(a, R.id.guide_icon)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.message_title).visibility)
        // Destroying the only opened activity stores GUIDE-CALENDAR as false. Reading with a
        // default of true means only a stored false passes.
        opened.single().pause().stop().destroy()
        assertEquals(false, a.getSharedPreferences("RL-CONFIGURATION", 0).getBoolean("GUIDE-CALENDAR", true))
    }

    @Test
    fun monthStartingOnSundayPutsDayOneUnderSunday() {
        val a = open()
        // clear() followed by set() gives midnight on 1 June 2025, a Sunday, with no time-of-day
        // fields left over.
        val june2025 = Calendar.getInstance().apply { clear(); set(2025, Calendar.JUNE, 1) }
        val fragment = MonthFragment.newInstance(june2025.timeInMillis)
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val firstRow = fragment.requireView().findViewById<LinearLayout>(R.id.custom_calendar_month_date_container).getChildAt(0) as LinearLayout
        val texts = (0..6).map { firstRow.getChildAt(it).findViewById<TextView>(R.id.custom_calendar_date_item_tv).text.toString() }
        // Six empty cells come before "1" in the first row, so Sunday is the seventh column.
        assertEquals(listOf("", "", "", "", "", "", "1"), texts)
    }
}
