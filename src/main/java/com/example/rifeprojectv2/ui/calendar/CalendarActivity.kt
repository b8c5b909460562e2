package com.example.rifeprojectv2.ui.calendar

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.custom.FRCalendar
import com.example.rifeprojectv2.custom.FRCalendarChangeMonth
import com.example.rifeprojectv2.custom.FRCalendarGotoToday
import com.example.rifeprojectv2.custom.FRCalendarOBSMonthChanged
import com.example.rifeprojectv2.custom.FRCalendarOBSSelectedDate
import com.example.rifeprojectv2.custom.FRCalendarOBSSwipe
import com.example.rifeprojectv2.custom.FRDateViewListInitialized
import com.example.rifeprojectv2.custom.IFRDateViewListInitialized
import com.example.rifeprojectv2.custom.SWIPE
import com.example.rifeprojectv2.custom.TimelineModel
import com.example.rifeprojectv2.custom.isSameDay
import com.example.rifeprojectv2.custom.toView
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.history.PlayHistoryActivity
import com.example.rifeprojectv2.util.alphaClick
import com.example.rifeprojectv2.util.resetDay
import com.github.sundeepk.compactcalendarview.domain.Event
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar

/**
 * Package-level mutable counter that starts at zero.
 */
var hc :Int=0

/**
 * Month calendar of the play history. Days with plays get their indicator shown, and only those
 * days can be selected; a selected day opens PlayHistoryActivity.
 */
class CalendarActivity : LocalizeAppCompatActivity(), IFRDateViewListInitialized {
    private val viewModel: VMCalendar by viewModel()

    // The month the pager shows; the pager starts on the current month
    private var shownMonth: Calendar = Calendar.getInstance()

    // Date views of each month built so far, by YEAR * 12 + MONTH
    private val monthDateViews = HashMap<Int, HashMap<Calendar, Pair<View, LinearLayout>>>()

    private var events: List<Event> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The calendar restores nothing (FRCalendar starts its pager anew), so the month fragments
        // a recreated screen would bring back are not restored beside the new ones.
        super.onCreate(null)
        setContentView(R.layout.re_activity_calendar)
        initialValue()
        initialView()
        initialAction()
        initialObserver()
    }

    override fun onStop() {
        viewModel.setGuideInCalendarIsShowed()
        super.onStop()
    }

    override fun onDestroy() {
        FRDateViewListInitialized = null
        super.onDestroy()
    }

    private fun initialValue() {
        viewModel.getConfiguration(this)
        // The calendar streams are process-wide and keep their last value, so what an earlier
        // visit left is cleared before the observers below and the calendar's own register.
        FRCalendarOBSSelectedDate.value = null
        FRCalendarOBSSwipe.value = null
        FRCalendarGotoToday.value = null
        FRCalendarChangeMonth.value = null
        FRCalendarOBSMonthChanged.value = null
        // Each month fragment hands its date views to updateEvents
        FRDateViewListInitialized = this
    }

    private fun initialView() {
        findViewById<FrameLayout>(R.id.calendar_container)
            .addView(FRCalendar(supportFragmentManager).toView(this))

        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
            .setGuideButton(this, findViewById<ImageView>(R.id.guide_icon), R.drawable.g1, R.drawable.g2)

        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
            .show(getString(R.string.guide_calendar_message_1))
    }

    private fun initialAction() {
        findViewById<Button>(R.id.button_to_main_menu).alphaClick().setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.button_previous_month).alphaClick().setOnClickListener {
            FRCalendarOBSSwipe.postValue(SWIPE.LEFT)
        }

        findViewById<Button>(R.id.button_next_month).alphaClick().setOnClickListener {
            FRCalendarOBSSwipe.postValue(SWIPE.RIGHT)
        }

        findViewById<Button>(R.id.button_today).alphaClick().setOnClickListener {
            FRCalendarGotoToday.postValue(Calendar.getInstance())
        }
    }

    private fun initialObserver() {
        // The title waits for the language, as the title format depends on it
        viewModel.selectedLanguage.observe(this) {
            viewModel.getMonthFormatted(shownMonth.time)
        }

        viewModel.monthTitleChange.observe(this) {
            findViewById<TextView>(R.id.month_title).text = it
        }

        viewModel.lastPlayItem.observe(this) {
            events = viewModel.transformLastPlayItemToEventItem(it)
            monthDateViews.values.forEach { dateViews -> showEvents(dateViews) }
        }

        FRCalendarOBSMonthChanged.observe(this) {
            it ?: return@observe
            shownMonth = it
            viewModel.getMonthFormatted(it.time)
            loadPlays()
        }

        FRCalendarOBSSelectedDate.observe(this) {
            it ?: return@observe
            startActivity(
                Intent(this, PlayHistoryActivity::class.java)
                    .putExtra(PlayHistoryActivity.EXTRA_SELECT_DATE_KEY, it.timeInMillis)
            )
        }

        loadPlays()
    }

    // Plays of the shown month and of the months beside it, which the pager builds too
    private fun loadPlays() {
        val start = (shownMonth.clone() as Calendar).apply {
            add(Calendar.MONTH, -1)
            set(Calendar.DAY_OF_MONTH, 1)
            resetDay()
        }
        val end = (shownMonth.clone() as Calendar).apply {
            add(Calendar.MONTH, 2)
            set(Calendar.DAY_OF_MONTH, 1)
            resetDay()
            add(Calendar.MILLISECOND, -1)
        }
        viewModel.getLatestPlayingItem(start.time, end.time)
    }

    override fun updateEvents(
        currentDate: Calendar,
        eventsViewMapping: HashMap<Calendar, Pair<View, LinearLayout>>,
        timelineViewMapping: HashMap<Calendar, TimelineModel>
    ) {
        monthDateViews[currentDate.get(Calendar.YEAR) * 12 + currentDate.get(Calendar.MONTH)] = eventsViewMapping
        showEvents(eventsViewMapping)
    }

    // A day's indicator shows when the day has a play; the day can be selected only then
    private fun showEvents(dateViews: HashMap<Calendar, Pair<View, LinearLayout>>) {
        dateViews.forEach { (date, views) ->
            views.second.visibility = if (events.any { event ->
                    date isSameDay Calendar.getInstance().apply { timeInMillis = event.timeInMillis }
                }) View.VISIBLE else View.INVISIBLE
        }
    }
}
