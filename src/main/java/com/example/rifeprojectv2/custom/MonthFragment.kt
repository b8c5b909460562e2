/*
 * Builds one month of a calendar as six rows of seven cells, with Monday first, for the month that
 * holds the "time" argument set by newInstance. Each cell for a day of the month gets its number,
 * a click listener, an observer on FRCalendarOBSSelected, and today and last-selection styling.
 * Each such cell is also registered in dateViewList and dateTimelineViewList, and both maps go to
 * updateEvents once the grid is built. A selection always passes through selectedDate, which
 * undoes this fragment's previous selection, posts the date to FRCalendarOBSClearSelect so other
 * month pages clear theirs, and may post to FRCalendarOBSSelectedDate. previousTvDate and
 * previousTvDateColor hold this fragment's one selected cell, while the module-level FR values
 * supply sizes, colors, fonts and flags.
 */
package com.example.rifeprojectv2.custom

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.example.rifeprojectv2.R
import java.util.Calendar

/**
 * One page of the calendar for a single month; create it with newInstance so that arguments carry
 * the month's time.
 */
class MonthFragment : Fragment() {
    
    /**
     * The day TextView last styled as selected in this fragment. selectedDate sets it and
     * clearPreviousDate restores its look, but keeps the reference.
     */
    var previousTvDate: TextView? = null
    
    /**
     * The text colors the selected TextView had just before setSelectStyle ran, used by
     * clearPreviousDate to restore them. Background is not saved here; it is reset separately.
     */
    var previousTvDateColor: ColorStateList? = null

    // Date item views and their event indicator containers, keyed by day
    val dateViewList = HashMap<Calendar, Pair<View, LinearLayout>>()
    
    // Map to store timeline data
    val dateTimelineViewList = HashMap<Calendar, TimelineModel>()

    /**
     * Only inflates the month layout; the header and all date cells are built in onViewCreated
     * once the view exists.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.custom_calendar_month, container, false)
    }

    /**
     * Rebuilds the header and the whole grid each time the view is created, then hands the
     * registered cells to updateEvents. Observers are bound to viewLifecycleOwner, so they end
     * when this view is destroyed and are added again with a new view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a posted selection this falls back to a Calendar at epoch millis 0, so later
        // isSameDay calls need no null check.
        val lastSelect = FRCalendarOBSSelectedDate.value ?: Calendar.getInstance().apply { timeInMillis = 0 }

        // set up current month date
        val monthCalendar = Calendar.getInstance().apply {
            // A missing argument gives millis 0. Setting DAY_OF_MONTH to 1 keeps the time of day
            // from the argument, and every cell's calendar inherits that time of day through
            // addDate.
            timeInMillis = arguments?.getLong("time") ?: 0
            set(Calendar.DAY_OF_MONTH, 1)
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the grid starts on Monday. A month
        // starting on Wednesday gives 3, so cells 1 and 2 stay blank and cell 3 shows day 1; one
        // starting on Sunday gives 7.
        val monthHeadCount = (monthCalendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
        // A single counter runs across all six row loops. It is incremented just before each use,
        // so inside a filled cell it equals that cell's day number; in rows five and six it also
        // advances for blank cells.
        var dateCounter = 0

        // clear this month's selection when a date is selected elsewhere
        FRCalendarOBSClearSelect.observe(viewLifecycleOwner) {
            // Only the MONTH field of the posted date and of the selected cell's tag are compared.
            // When this same fragment posts a date, the tag already holds that new date when the
            // observer runs, so the months match and the fresh selection is kept.
            clearPreviousDate(it)
        }

        // set up header date
        requireView().findViewById<LinearLayout>(R.id.custom_calendar_month_date_text_container).apply {
            // Cleared first so that a recreated view does not get a second set of header labels.
            removeAllViews()
            // The index is a column position: with the Monday-first grid, indexes 5 and 6 are the
            // sixth and seventh columns, which hold Saturday and Sunday.
            for ((key, value) in resources.getStringArray(R.array.fr_calendar_date).withIndex()) {
                val tv = TextView(context)

                if (key == 5) {
                    tv.setTextColor(Color.parseColor("#00BFFF"))
                } else if (key == 6) {
                    tv.setTextColor(Color.RED)
                } else {
                    tv.setTextColor(Color.parseColor("#000000"))
                }

                // The header typeface is replaced only when one is configured; otherwise
                // TextView's default stays.
                if(FRHeaderFontTypeFace != null) tv.typeface = FRHeaderFontTypeFace
                
                // Sizes are given in sp, so header text follows the user's font scale setting.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, FRHeaderSize)// set header size

                tv.textAlignment = View.TEXT_ALIGNMENT_CENTER
                tv.text = value
                // Date cells get the same fixedWeight call, so header labels and cells are sized
                // by one rule.
                tv.fixedWeight()
                addView(tv)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.custom_calendar_month_date_container)
            .apply {
                // Removing old rows keeps the grid at exactly six rows when the view is built
                // again.
                removeAllViews()

                // This one LayoutParams object is assigned to every one of the six rows.
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                // set up row
                addView(LinearLayout(context).apply {
                    layoutParams = params

                    // Cells with i below monthHeadCount stay blank, with no number, listener or
                    // registration. With monthHeadCount 1, all seven cells are filled.
                    for (i in 1..7) {

                        // set up item
                        val dateItemView = LayoutInflater.from(context)
                            .inflate(R.layout.custom_calendar_date_item, this, false)
                            .apply {
                                // set up date
                                if (i >= monthHeadCount) {
                                    // Only cells for real days get the white background; leading
                                    // blank cells keep whatever background the item layout gives
                                    // them.
                                    findViewById<RelativeLayout>(R.id.custom_calendar_date_item_bg)
                                        .setBackgroundColor(Color.parseColor("#FFFFFF"))

                                    // In row one the counter moves only for filled cells, so it
                                    // ends at 8 - monthHeadCount. For example, monthHeadCount 3
                                    // fills cells 3 to 7 and leaves the counter at 5.
                                    dateCounter++

                                    findViewById<TextView>(R.id.custom_calendar_date_item_tv).text =
                                        dateCounter.toString()

                                    // Each cell captures its own Calendar, dateCounter - 1 days
                                    // after the first of the month, and the click listener,
                                    // observer and map keys all use it.
                                    val calendar = monthCalendar.addDate(dateCounter)

                                    // Normal styling must come before any selection below, because
                                    // selectedDate saves the current text colors as the ones to
                                    // restore later.
                                    val tvDate = findViewById<TextView>(R.id.custom_calendar_date_item_tv).apply {
                                        setTextNormal(this)
                                    }

                                    // Clicks use the default postOBS of true, so a user's choice
                                    // is also posted to FRCalendarOBSSelectedDate.
                                    setOnClickListener {
                                        selectedDate(calendar, this, tvDate)
                                    }

                                    // Every filled cell of every page observes the same value and
                                    // reacts only on an exact millisecond match. The posted time
                                    // must therefore carry the same time of day as monthCalendar,
                                    // not just the same date.
                                    FRCalendarOBSSelected.observe(viewLifecycleOwner) {
                                        if (it == calendar.timeInMillis) {
                                            selectedDate(
                                                calendar,
                                                this,
                                                findViewById<TextView>(R.id.custom_calendar_date_item_tv)
                                            )
                                        }
                                    }

                                    // The today background is applied before the last-selection
                                    // check, so a selected today gets its selection color over it.
                                    // FRTodayView keeps the last cell created for today.
                                    if (calendar.time.isToday()) {
                                        FRTodayView = this
                                        setToday(findViewById(R.id.custom_calendar_date_item_tv))
                                    }

                                    // Restores the previous selection with postOBS false so that
                                    // rebuilding a page does not post the date again. selectedDate
                                    // still posts to FRCalendarOBSClearSelect, and its indicator
                                    // check sees the visibility from before updateEvents runs.
                                    if (calendar.time.isSameDay(lastSelect.time)) {
                                        selectedDate(
                                            calendar,
                                            this,
                                            findViewById(R.id.custom_calendar_date_item_tv),
                                            false
                                        )
                                    }


                                    // Cells must be registered here before updateEvents runs at
                                    // the end of onViewCreated, since that call receives these
                                    // maps.
                                    setEvent(
                                        this,
                                        findViewById(R.id.custom_calendar_date_item_indicator),
                                        calendar
                                    )
                                    
                                    // Set up timeline
                                    setTimeline(
                                        findViewById(R.id.custom_calendar_date_item_tv),
                                        findViewById(R.id.custom_calendar_date_item_range_start),
                                        findViewById(R.id.custom_calendar_date_item_range_center),
                                        findViewById(R.id.custom_calendar_date_item_range_end),
                                        findViewById(R.id.custom_calendar_date_item_range_dot),
                                        calendar
                                    )

                                    // A one-shot request: the first cell that matches
                                    // FRInitialDate simulates a tap and then clears it, so other
                                    // cells and later pages ignore it.
                                    FRInitialDate?.let {
                                        if (it.isSameDay(calendar)) {
                                            // performClick runs the click listener right away. If
                                            // one of the checks in selectedDate turns the tap
                                            // down, FRInitialDate is still cleared.
                                            performClick()
                                            FRInitialDate = null
                                        }
                                    }
                                }
                                // Sizing is applied to blank cells too, so leading empty cells
                                // still take up their column.
                                fixedWeight()
                            }

                        // set up row
                        addView(dateItemView)
                    }
                })

                // set up row
                addView(LinearLayout(context).apply {
                    // Row two needs no in-month check: the counter enters it at 1 to 7 and leaves
                    // at 8 to 14, all valid days.
                    layoutParams = params

                    // Rows two to four never check the month length. The first row fills between 1
                    // and 7 cells, so the counter ends between 22 and 28 after row four, and every
                    // month has at least 28 days.
                    for (i in 8..14) {
                        val dateItemView = LayoutInflater.from(context)
                            .inflate(R.layout.custom_calendar_date_item, this, false)
                            .apply {
                                // set up date
                                findViewById<RelativeLayout>(R.id.custom_calendar_date_item_bg)
                                    .setBackgroundColor(Color.parseColor("#FFFFFF"))

                                // This row starts from whatever row one left; a month starting on
                                // Monday enters at 7 and fills days 8 to 14.
                                dateCounter++

                                findViewById<TextView>(R.id.custom_calendar_date_item_tv).text =
                                    dateCounter.toString()

                                // addDate copies monthCalendar, so the first-of-month calendar is
                                // never moved by building cells.
                                val calendar = monthCalendar.addDate(dateCounter)

                                findViewById<TextView>(R.id.custom_calendar_date_item_tv)
                                    .apply { 
                                        // The base day style is set before the today and selection
                                        // styles below change the same TextView.
                                        setTextNormal(this)
                                    }

                                // The listener looks up the TextView again at tap time, which is
                                // the same child found above, inside this cell.
                                setOnClickListener {
                                    selectedDate(
                                        calendar,
                                        this,
                                        findViewById(R.id.custom_calendar_date_item_tv)
                                    )
                                }

                                // The lambda captures this row's calendar, so only the cell whose
                                // millis match selects itself, and each match posts the date on
                                // again.
                                FRCalendarOBSSelected.observe(viewLifecycleOwner) {
                                    if (it == calendar.timeInMillis) {
                                        selectedDate(
                                            calendar,
                                            this,
                                            findViewById(R.id.custom_calendar_date_item_tv)
                                        )
                                    }
                                }

                                // Any cell may replace FRTodayView; with one today per month, at
                                // most one cell per page sets it.
                                if (calendar.time.isToday()) {
                                    FRTodayView = this
                                    setToday(findViewById(R.id.custom_calendar_date_item_tv))
                                }

                                // lastSelect was read once at the start of onViewCreated, so
                                // selections made while this page is being built are not picked up
                                // here.
                                if (calendar.time.isSameDay(lastSelect.time)) {
                                    selectedDate(
                                        calendar,
                                        this,
                                        findViewById(R.id.custom_calendar_date_item_tv),
                                        false
                                    )
                                }

                                // The event indicator container is passed as the second view,
                                // which is the one selectedDate checks for visibility.
                                setEvent(
                                    this,
                                    findViewById(R.id.custom_calendar_date_item_indicator),
                                    calendar
                                )
                                
                                // Set up timeline
                                setTimeline(
                                    findViewById(R.id.custom_calendar_date_item_tv),
                                    findViewById(R.id.custom_calendar_date_item_range_start),
                                    findViewById(R.id.custom_calendar_date_item_range_center),
                                    findViewById(R.id.custom_calendar_date_item_range_end),
                                    findViewById(R.id.custom_calendar_date_item_range_dot),
                                    calendar
                                )

                                // In rows two to four fixedWeight runs before the FRInitialDate
                                // check, unlike row one; the order does not affect the result.
                                fixedWeight()

                                // performClick fires the listener set above, so the selection
                                // follows the same rules as a real tap.
                                FRInitialDate?.let {
                                    if (it.isSameDay(calendar)) {
                                        this.performClick()
                                        FRInitialDate = null
                                    }
                                }
                            }

                        // set up row
                        addView(dateItemView)
                    }
                })

                // set up row
                addView(LinearLayout(context).apply {
                    layoutParams = params

                    // The counter enters row three at 8 to 14 and leaves at 15 to 21.
                    for (i in 15..21) {

                        // set up item
                        val dateItemView = LayoutInflater.from(context)
                            .inflate(R.layout.custom_calendar_date_item, this, false)
                            .apply {
                                // set up date
                                findViewById<RelativeLayout>(R.id.custom_calendar_date_item_bg)
                                    .setBackgroundColor(Color.parseColor("#FFFFFF"))

                                // After the 14 cells of rows one and two, the counter here is the
                                // day number: 7 + 7 - monthHeadCount + 1 plus this cell's offset
                                // in the row.
                                dateCounter++

                                findViewById<TextView>(R.id.custom_calendar_date_item_tv).text =
                                    dateCounter.toString()

                                // Every day in this row is at most 21, so the computed calendar
                                // always stays inside the shown month.
                                val calendar = monthCalendar.addDate(dateCounter)

                                findViewById<TextView>(R.id.custom_calendar_date_item_tv)
                                    .apply {
                                        setTextNormal(this)
                                    }

                                setOnClickListener {
                                    selectedDate(
                                        calendar,
                                        this,
                                        findViewById(R.id.custom_calendar_date_item_tv)
                                    )
                                }

                                // Observers added here live until the view's lifecycle ends,
                                // giving one observer per filled cell on each page.
                                FRCalendarOBSSelected.observe(viewLifecycleOwner) {
                                    if (it == calendar.timeInMillis) {
                                        selectedDate(
                                            calendar,
                                            this,
                                            findViewById(R.id.custom_calendar_date_item_tv)
                                        )
                                    }
                                }

                                if (calendar.time.isToday()) {
                                    FRTodayView = this
                                    setToday(findViewById(R.id.custom_calendar_date_item_tv))
                                }

                                // A match restores the selected look and sets previousTvDate for
                                // this page.
                                if (calendar.time.isSameDay(lastSelect.time)) {
                                    selectedDate(
                                        calendar,
                                        this,
                                        findViewById(R.id.custom_calendar_date_item_tv),
                                        false
                                    )
                                }


                                // Registration keys are Calendar objects; Calendar.equals compares
                                // the time and settings, so a rebuilt view of this fragment
                                // replaces earlier entries rather than adding to them.
                                setEvent(
                                    this,
                                    findViewById(R.id.custom_calendar_date_item_indicator),
                                    calendar
                                )
                                
                                // Set up timeline
                                setTimeline(
                                    findViewById(R.id.custom_calendar_date_item_tv),
                                    findViewById(R.id.custom_calendar_date_item_range_start),
                                    findViewById(R.id.custom_calendar_date_item_range_center),
                                    findViewById(R.id.custom_calendar_date_item_range_end),
                                    findViewById(R.id.custom_calendar_date_item_range_dot),
                                    calendar
                                )

                                // Sizing is set on every cell of this row, since all of them are
                                // filled.
                                fixedWeight()

                                FRInitialDate?.let {
                                    if (it.isSameDay(calendar)) {
                                        performClick()
                                        FRInitialDate = null
                                    }
                                }
                            }

                        // set up row
                        addView(dateItemView)
                    }
                })

                // set up row
                addView(LinearLayout(context).apply {
                    layoutParams = params

                    // Row four ends at day 22 to 28, which the shortest month still covers, so no
                    // bound check is needed yet.
                    for (i in 22..28) {

                        // set up item
                        val dateItemView = LayoutInflater.from(context)
                            .inflate(R.layout.custom_calendar_date_item, this, false)
                            .apply {
                                // set up date
                                findViewById<RelativeLayout>(R.id.custom_calendar_date_item_bg)
                                    .setBackgroundColor(Color.parseColor("#FFFFFF"))

                                dateCounter++

                                findViewById<TextView>(R.id.custom_calendar_date_item_tv).text =
                                    dateCounter.toString()

                                // With the counter at most 28 here, no cell in this row can fall
                                // into the next month.
                                val calendar = monthCalendar.addDate(dateCounter)

                                findViewById<TextView>(R.id.custom_calendar_date_item_tv)
                                    .apply {
                                        setTextNormal(this)
                                    }

                                setOnClickListener {
                                    selectedDate(
                                        calendar,
                                        this,
                                        findViewById(R.id.custom_calendar_date_item_tv)
                                    )
                                }

                                // Same exact-millis match as the earlier rows; a date from another
                                // month never matches, because those cells are never built on this
                                // page.
                                FRCalendarOBSSelected.observe(viewLifecycleOwner) {
                                    if (it == calendar.timeInMillis) {
                                        selectedDate(
                                            calendar,
                                            this,
                                            findViewById(R.id.custom_calendar_date_item_tv)
                                        )
                                    }
                                }

                                if (calendar.time.isToday()) {
                                    FRTodayView = this
                                    setToday(findViewById(R.id.custom_calendar_date_item_tv))
                                }

                                // postOBS false keeps the restore from writing
                                // FRCalendarOBSSelectedDate again with the same value.
                                if (calendar.time.isSameDay(lastSelect.time)) {
                                    selectedDate(
                                        calendar,
                                        this,
                                        findViewById(R.id.custom_calendar_date_item_tv),
                                        false
                                    )
                                }


                                setEvent(
                                    this,
                                    findViewById(R.id.custom_calendar_date_item_indicator),
                                    calendar
                                )
                                
                                // Set up timeline
                                setTimeline(
                                    findViewById(R.id.custom_calendar_date_item_tv),
                                    findViewById(R.id.custom_calendar_date_item_range_start),
                                    findViewById(R.id.custom_calendar_date_item_range_center),
                                    findViewById(R.id.custom_calendar_date_item_range_end),
                                    findViewById(R.id.custom_calendar_date_item_range_dot),
                                    calendar
                                )

                                // Every cell in this row is filled, so fixedWeight only keeps the
                                // columns even.
                                fixedWeight()

                                FRInitialDate?.let {
                                    if (it.isSameDay(calendar)) {
                                        performClick()
                                        FRInitialDate = null
                                    }
                                }
                            }

                        // set up row
                        addView(dateItemView)
                    }
                })

                // set up row
                addView(LinearLayout(context).apply {
                    // Row five covers counter values 23 to 35, depending on how many leading
                    // blanks row one had.
                    layoutParams = params

                    // From this row on, the counter can pass the month's last day. It still
                    // advances for every cell, but only days up to getActualMaximum are filled;
                    // later cells stay blank and unregistered. Six rows give at least 1 + 35 = 36
                    // counter values, enough for a 31-day month.
                    for (i in 29..35) {

                        // set up item
                        val dateItemView = LayoutInflater.from(context)
                            .inflate(R.layout.custom_calendar_date_item, this, false)
                            .apply {
                                // set up date
                                dateCounter++

                                if (dateCounter <= monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                                    // getActualMaximum gives 28 to 31 for the shown month. A
                                    // 28-day month starting on Monday reaches 28 at the end of row
                                    // four, so all of row five is blank.
                                    findViewById<RelativeLayout>(R.id.custom_calendar_date_item_bg)
                                        .setBackgroundColor(Color.parseColor("#FFFFFF"))

                                    findViewById<TextView>(R.id.custom_calendar_date_item_tv).text =
                                        dateCounter.toString()

                                    // Only counters that passed the bound reach addDate, so no
                                    // cell is ever given a date in the next month.
                                    val calendar = monthCalendar.addDate(dateCounter)

                                    findViewById<TextView>(R.id.custom_calendar_date_item_tv)
                                        .apply {
                                            setTextNormal(this)
                                        }

                                    setOnClickListener {
                                        selectedDate(
                                            calendar,
                                            this,
                                            findViewById(R.id.custom_calendar_date_item_tv)
                                        )
                                    }

                                    // Blank trailing cells have no observer, so a posted date past
                                    // the month end finds no cell on this page.
                                    FRCalendarOBSSelected.observe(viewLifecycleOwner) {
                                        if (it == calendar.timeInMillis) {
                                            selectedDate(
                                                calendar,
                                                this,
                                                findViewById(R.id.custom_calendar_date_item_tv)
                                            )
                                        }
                                    }

                                    // Today may fall on day 29 to 31, so the today check is
                                    // repeated for the last rows.
                                    if (calendar.time.isToday()) {
                                        FRTodayView = this
                                        setToday(findViewById(R.id.custom_calendar_date_item_tv))
                                    }

                                    if (calendar.time.isSameDay(lastSelect.time)) {
                                        selectedDate(
                                            calendar,
                                            this,
                                            findViewById(R.id.custom_calendar_date_item_tv),
                                            false
                                        )
                                    }


                                    // Only filled cells are registered, so the maps hold exactly
                                    // one entry per day of the month.
                                    setEvent(
                                        this,
                                        findViewById(R.id.custom_calendar_date_item_indicator),
                                        calendar
                                    )
                                    
                                    // Set up timeline
                                    setTimeline(
                                        findViewById(R.id.custom_calendar_date_item_tv),
                                        findViewById(R.id.custom_calendar_date_item_range_start),
                                        findViewById(R.id.custom_calendar_date_item_range_center),
                                        findViewById(R.id.custom_calendar_date_item_range_end),
                                        findViewById(R.id.custom_calendar_date_item_range_dot),
                                        calendar
                                    )

                                    // The one-shot initial date can match here when it falls late
                                    // in the month.
                                    FRInitialDate?.let {
                                        if (it.isSameDay(calendar)) {
                                            performClick()
                                            FRInitialDate = null
                                        }
                                    }

                                }
                                // fixedWeight is outside the bound check, so blank trailing cells
                                // still keep their column width.
                                fixedWeight()
                            }

                        // set up row
                        addView(dateItemView)
                    }
                })

                // set up row
                addView(LinearLayout(context).apply {
                    layoutParams = params

                    // Row six is only needed for long months starting late in the week: a 31-day
                    // month starting on Sunday puts one day in row one, ends row four at 22 and
                    // row five at 29, so row six fills 30 and 31 and leaves five blank cells.
                    for (i in 36..42) {

                        // set up item
                        val dateItemView = LayoutInflater.from(context)
                            .inflate(R.layout.custom_calendar_date_item, this, false)
                            .apply {
                                // set up date
                                dateCounter++

                                if (dateCounter <= monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                                    // The bound is checked again for each cell, so the filled part
                                    // of this row stops at the month's last day.
                                    findViewById<RelativeLayout>(R.id.custom_calendar_date_item_bg)
                                        .setBackgroundColor(Color.parseColor("#FFFFFF"))

                                    findViewById<TextView>(R.id.custom_calendar_date_item_tv).text =
                                        dateCounter.toString()

                                    // The calendar is only built for days within the month, so
                                    // addDate here adds at most 30 days.
                                    val calendar = monthCalendar.addDate(dateCounter)

                                    findViewById<TextView>(R.id.custom_calendar_date_item_tv)
                                        .apply {
                                            setTextNormal(this)
                                        }

                                    // Trailing blank cells get no listener and cannot be tapped
                                    // into a selection.
                                    setOnClickListener {
                                        selectedDate(
                                            calendar,
                                            this,
                                            findViewById(R.id.custom_calendar_date_item_tv)
                                        )
                                    }

                                    // These late-month cells observe the same value as all other
                                    // filled cells.
                                    FRCalendarOBSSelected.observe(viewLifecycleOwner) {
                                        if (it == calendar.timeInMillis) {
                                            selectedDate(
                                                calendar,
                                                this,
                                                findViewById(R.id.custom_calendar_date_item_tv)
                                            )
                                        }
                                    }

                                    // Today's cell is styled here when it is day 36 - x or later
                                    // in a long month.
                                    if (calendar.time.isToday()) {
                                        FRTodayView = this
                                        setToday(findViewById(R.id.custom_calendar_date_item_tv))
                                    }

                                    // The last selection is restored here as well, so late-month
                                    // dates stay marked when the page is rebuilt.
                                    if (calendar.time.isSameDay(lastSelect.time)) {
                                        selectedDate(
                                            calendar,
                                            this,
                                            findViewById(R.id.custom_calendar_date_item_tv),
                                            false
                                        )
                                    }


                                    // Registering here completes the maps before the updateEvents
                                    // call that follows the grid.
                                    setEvent(
                                        this,
                                        findViewById(R.id.custom_calendar_date_item_indicator),
                                        calendar
                                    )
                                    
                                    // Set up timeline
                                    setTimeline(
                                        findViewById(R.id.custom_calendar_date_item_tv),
                                        findViewById(R.id.custom_calendar_date_item_range_start),
                                        findViewById(R.id.custom_calendar_date_item_range_center),
                                        findViewById(R.id.custom_calendar_date_item_range_end),
                                        findViewById(R.id.custom_calendar_date_item_range_dot),
                                        calendar
                                    )

                                    // The FRInitialDate check runs in all six rows, so any day of
                                    // the month can consume it.
                                    FRInitialDate?.let {
                                        if (it.isSameDay(calendar)) {
                                            performClick()
                                            FRInitialDate = null
                                        }
                                    }
                                }
                                // Keeps every one of the 42 cells sized alike whether filled or
                                // blank.
                                fixedWeight()
                            }

                        // set up row
                        addView(dateItemView)
                    }
                })
            }
        
        // Update the calendar with any existing events
        FRDateViewListInitialized?.updateEvents(monthCalendar, dateViewList, dateTimelineViewList)
    }

    /**
     * Copies the receiver's millis into a new Calendar from getInstance and adds add - 1 days,
     * leaving the receiver unchanged. For example, the first of the month with add 31 gives 30
     * days later.
     */
    private fun Calendar.addDate(add: Int): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        // Calendar.add carries into larger fields, so adding days across a month or year end moves
        // the month and year as well.
        calendar.add(Calendar.DAY_OF_YEAR, add - 1)
        return calendar
    }

    /**
     * Applies the base day style. Color.parseColor throws IllegalArgumentException if
     * FRCalendarDateColor is not a color string it recognizes.
     */
    private fun setTextNormal(tv: TextView) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, FRDateSize)
        if(FRDateFontTypeFace != null) tv.typeface = FRDateFontTypeFace
        tv.setTextColor(Color.parseColor(FRCalendarDateColor))
    }

    private fun dimText(tv: TextView) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, FRDateSize)
        if(FRDateFontTypeFace != null) tv.typeface = FRDateFontTypeFace
        tv.setTextColor(Color.parseColor(FRCalendarDIMDateColor))
    }

    /**
     * With no argument it always clears; with a month it clears only when the selected cell's tag
     * has a different MONTH. A null previousTvDate makes the type check fail, so clear stays true
     * and the apply below does nothing.
     */
    private fun clearPreviousDate(checkMonth: Calendar? = null) {
        var clear = true
        checkMonth?.let {
            clear = !(previousTvDate?.tag is Calendar && (previousTvDate!!.tag as Calendar).get(Calendar.MONTH) == checkMonth.get(Calendar.MONTH))
        }

        if (!clear) return
        
        previousTvDate?.apply {
            // Clearing the background removes both the selection color and any today drawable,
            // which is why the today style is applied again below.
            ViewCompat.setBackground(this, null)

            // Restore the text color saved before selection
            previousTvDateColor?.let { setTextColor(it) }

            // Restore today's style if needed
            if ((tag as? Calendar)?.time?.isToday() == true) {
                // setToday puts back FRTodayBackground, but only when one is configured.
                setToday(this)
            }
        }
    }

    /**
     * Turns down the selection silently in three cases: a future date unless FRShowFuture is set,
     * a cell whose event indicator is not visible, or dateSelectAble being false. Otherwise it
     * moves the selection to this cell, broadcasts a clear, and posts the date when postOBS is
     * true.
     */
    private fun selectedDate(calendar: Calendar, view: View, tvDate: TextView, postOBS: Boolean = true) {
        // Dates for which isAfterToday() is true cannot be selected unless FRShowFuture is set.
        if (!FRShowFuture && calendar.isAfterToday()) return

        // Only days whose event indicator container is visible can be selected; that visibility is
        // set elsewhere, and blank cells never reach this method.
        if (view.findViewById<LinearLayout>(R.id.custom_calendar_date_item_indicator).visibility != View.VISIBLE) return

        // A global switch checked after the per-date rules; when it is false, every tap, restore
        // and posted match is ignored.
        if (!dateSelectAble) return

        // The old cell must be cleared before previousTvDate is overwritten below; done
        // afterwards, it would undo the new selection instead.
        clearPreviousDate()

        // Notify all other fragments to clear their selections
        FRCalendarOBSClearSelect.postValue(calendar)

        // The tag is what clearPreviousDate later reads for its month comparison and its today
        // check.
        tvDate.tag = calendar

        previousTvDate = tvDate

        // Store original text color
        previousTvDateColor = tvDate.textColors

        // Styling comes after the colors were saved, so previousTvDateColor holds the normal or
        // today colors, not the selected ones.
        setSelectStyle(tvDate)

        view.tag = calendar
        if (postOBS)
            if (view.findViewById<LinearLayout>(R.id.custom_calendar_date_item_indicator).visibility == View.VISIBLE)
                // This is the value read as lastSelect when any month page builds its view, so a
                // selection survives paging.
                FRCalendarOBSSelectedDate.postValue(calendar)
    }

    /**
     * setBackgroundColor replaces any drawable, including the today background, for as long as the
     * cell is selected.
     */
    private fun setSelectStyle(tvDate: TextView) {
        tvDate.setBackgroundColor(Color.parseColor(FRSelectedDateColor))
        tvDate.setTextColor(Color.parseColor(FRSelectedDateTextColor))
    }

    /**
     * When FRTodayBackground is null the cell keeps its current background.
     */
    private fun setToday(tv: TextView) {
        FRTodayBackground?.let {
            tv.background = it
        }
    }
    
    // Register a date view and its event indicator container
    private fun setEvent(dateView: View, event: LinearLayout, calendar: Calendar) {
        // The view and indicator pair is stored under the cell's own calendar; an equal key from
        // an earlier build is replaced.
        dateViewList[calendar] = Pair(dateView, event)
    }
    
    // Register the timeline views of a date
    private fun setTimeline(
        date: TextView,
        rangeStart: CardView,
        rangeCenter: CardView,
        rangeEnd: CardView,
        rangeDot: CardView,
        calendar: Calendar
    ) {
        // Groups the day text and the four range views of one cell under its date, for
        // updateEvents to use.
        dateTimelineViewList[calendar] = TimelineModel(
            date,
            rangeStart,
            rangeCenter,
            rangeEnd,
            rangeDot
        )
    }

    companion object {
        /**
         * The millis stored under "time" are read back in onViewCreated. Arguments are kept by the
         * fragment framework when it recreates the fragment, so the month survives that
         * recreation.
         */
        fun newInstance(time: Long): MonthFragment {
            return MonthFragment().apply { arguments = Bundle().apply { putLong("time", time) } }
        }
    }
}
