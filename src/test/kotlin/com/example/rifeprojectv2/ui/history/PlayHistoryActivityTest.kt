/*
 * Checks how PlayHistoryActivity lists one day's runs. play() writes history rows into the DAO,
 * the activity opens on a chosen date, and the test reads the RecyclerView cells once they are
 * laid out. setUp pins the default zone to Asia/Tokyo, so day boundaries and shown times do not
 * depend on the machine. tearDown restores the zone and stops Koin, so the next test starts with a
 * fresh context.
 */
package com.example.rifeprojectv2.ui.history

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.CWRFMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class PlayHistoryActivityTest {
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))

    @After
    fun tearDown() {
        TimeZone.setDefault(zone)
        stopKoin()
    }

    @Test
    fun pausedRunIsMergedAndAPauseBeforeAnotherModeCountsAsNotFinished() {
        // Calendar months count from zero, so month 2 is March. Eve on the 14th and Next on the
        // 16th fall outside the 15th, which leaves four rows.
        play("Eve", at(2024, 2, 14, 23, 50), 5, End.FINISH)
        play("Zero", at(2024, 2, 15, 9), 10, End.STOP)
        // Alpha's paused 5-minute run and its 25-minute finish merge into one row, timed 00:30 and
        // started at 10:06.
        play("Alpha", at(2024, 2, 15, 10), 5, End.PAUSE, "00:40")
        play("Alpha", at(2024, 2, 15, 10, 6), 25, End.FINISH, "00:40")
        // Beta pauses and Gamma follows, so Beta is shown as not finished. Beta is also the only
        // CW run.
        play("Beta", at(2024, 2, 15, 11), 10, End.PAUSE, cwrf = CWRFMode.CW)
        play("Gamma", at(2024, 2, 15, 12), 20, End.FINISH, "00:20")
        play("Next", at(2024, 2, 16, 0), 5, End.FINISH)

        val intent = Intent(RuntimeEnvironment.getApplication(), PlayHistoryActivity::class.java)
            .putExtra(PlayHistoryActivity.EXTRA_SELECT_DATE_KEY, at(2024, 2, 15, 18).timeInMillis)
        val activity = Robolectric.buildActivity(PlayHistoryActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.frequency_list)
        // Both counts are needed because cell() reads laid-out child views, not the adapter.
        waitUntil { list.adapter?.itemCount == 4 && list.childCount == 4 }

        fun cell(row: Int, id: Int) = list.getChildAt(row).findViewById<TextView>(id).text.toString()
        val notFinished = activity.getString(R.string.calendar_history_play_not_success)
        assertEquals("2024年 3月 15日", activity.findViewById<TextView>(R.id.selected_date).text.toString())
        assertEquals(listOf("Zero", "Alpha", "Beta", "Gamma"), (0..3).map { cell(it, R.id.super_sweep_title) })
        // Alpha: 5 + 25 minutes of the paused run, shorter than its 40 set up
        assertEquals(listOf("00:10", "00:30", "00:10", "00:20"), (0..3).map { cell(it, R.id.select_play_time) })
        assertEquals(listOf(notFinished, "-", notFinished, "-"), (0..3).map { cell(it, R.id.play_status) })
        assertEquals("10:06", cell(1, R.id.select_start_time))
        assertEquals("CW", cell(2, R.id.select_cw_or_rf))
        // The mode cell joins the RUN mode with the 728 frequency that play() writes, shown with
        // three decimals.
        assertEquals("RUN\n728.000", cell(0, R.id.select_mode))

        activity.findViewById<TextView>(R.id.button_to_main_menu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, activity.isFinishing)
    }
}
