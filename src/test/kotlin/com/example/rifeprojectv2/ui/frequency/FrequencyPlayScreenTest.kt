/*
 * Robolectric tests for playback on FrequencyActivity, opened in "MY_FREQ-SWEEP" mode with rows
 * restored through the base class. Each test presses the screen's buttons and checks the visible
 * state and the lines recorded in BleDeviceStandIn.written. openChecked restores the given rows,
 * waits until the adapter reports six items, and ticks each given row so play has something to
 * run. The tests follow play, pause, resume and stop, then volume and CW/RF changes, dragging
 * after a stop, and ticks on recycled rows. The rest cover finishing when time runs out, the
 * three-hour limit, a lost and regained link, and the keep-screen-on flag.
 */
package com.example.rifeprojectv2.ui.frequency

import android.app.Activity
import android.content.Context
import android.os.Looper.getMainLooper
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.BleDeviceStandIn
import java.time.Duration

/** Playing from the my-frequency screen (the screen side of playback). */
@RunWith(RobolectricTestRunner::class)
class FrequencyPlayScreenTest : FrequencyScreenTestBase() {

    /**
     * time is hours:minutes, so "00:10" is ten minutes and "02:00" two hours.
     */
    private fun row(title: String, time: String, id: Int = 1) =
        FrequencyItemPresentModel(color = 0, title = title, dataReferenceID = id, time = time, frequencyMode = FrequencyMode.RUN)

    /** The screen with the given rows restored and checked, the device connected. */
    private fun openChecked(vararg rows: FrequencyItemPresentModel): FrequencyActivity {
        val a = open("MY_FREQ-SWEEP", *rows)
        // The adapter reports six items once the rows are in place, so ticking before that could
        // miss them.
        waitUntil { a.list.adapter?.itemCount == 6 }
        rows.indices.forEach { a.row(it).findViewById<CheckBox>(R.id.check_item).performClick() }
        shadowOf(getMainLooper()).idle()
        return a
    }

    private fun FrequencyActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun playPauseResumeAndStopChangeTheScreen() {
        val a = openChecked(row("Allergy", "00:10"))
        a.click(R.id.button_play)
        waitUntil { BleDeviceStandIn.written.isNotEmpty() }
        assertTrue(a.shown(R.id.button_pause) && a.shown(R.id.button_stop) && !a.shown(R.id.button_play))
        assertEquals(a.getString(R.string.super_sweep_playing_page_subtitle), a.text(R.id.page_sub_title))
        a.click(R.id.button_pause)
        // Pausing ends with "#M 0\r\n" as the latest line written to the device.
        waitUntil { BleDeviceStandIn.written.last() == "#M 0\r\n" }
        assertTrue(a.shown(R.id.button_play) && !a.shown(R.id.button_pause))
        assertEquals(a.getString(R.string.super_sweep_pausing_page_subtitle), a.text(R.id.page_sub_title))
        a.click(R.id.button_play)
        assertTrue(a.shown(R.id.button_pause))
        a.click(R.id.button_stop)
        assertEquals(a.getString(R.string.app_stop), a.text(R.id.text_progress))
        assertEquals(a.getString(R.string.frequency_search_back_to_now_setting_button), a.text(R.id.button_to_main_menu))
        a.click(R.id.button_to_main_menu) // back to the setting, not out of the screen
        assertFalse(a.isFinishing)
        assertEquals(a.getString(R.string.frequency_back_to_main_menu_button_text), a.text(R.id.button_to_main_menu))
        assertEquals("", a.text(R.id.text_progress))
    }

    @Test
    fun volumeWhilePlayingAndCwRfWhilePausedReachTheDevice() {
        val a = openChecked(row("Allergy", "00:10"))
        a.click(R.id.button_play)
        waitUntil { BleDeviceStandIn.written.isNotEmpty() }
        a.row(0).findViewById<View>(R.id.select_volume).performClick()
        a.dialog("FREQUENCY-MODE-DIALOG").pick(R.id.frequency_spinner, 8) // 16, 15, … : "8"
        a.holder(0)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)) // one step each 500 ms
        waitUntil { BleDeviceStandIn.written.containsAll(listOf("#V 1c0\r\n", "#V 200\r\n")) }
        a.click(R.id.button_pause)
        a.row(0).findViewById<View>(R.id.select_cw_or_rf).performClick()
        a.dialog("FREQUENCY-MODE-DIALOG").pick(R.id.frequency_spinner, 1) // RF
        waitUntil { a.row(0).text(R.id.select_cw_or_rf) == "RF" }
        val before = BleDeviceStandIn.written.size
        a.click(R.id.button_play)
        // The RF choice made while paused takes effect on resume, which writes a line containing
        // "#M 1".
        waitUntil { BleDeviceStandIn.written.drop(before).any { it.contains("#M 1") } }
    }

    @Test
    fun aStopFromPauseLetsTheRowsBeDraggedAgain() {
        val a = openChecked(row("Allergy", "00:10"), row("Bruise", "00:10", 3))
        a.click(R.id.button_play)
        waitUntil { BleDeviceStandIn.written.isNotEmpty() }
        a.click(R.id.button_pause)
        a.click(R.id.button_stop)
        a.click(R.id.button_to_main_menu) // back to the setting
        // After a stop and the return to the setting, rows can be reordered by long press again.
        assertTrue(a.FrequencyMoveItemHelper().isLongPressDragEnabled)
    }

    @Test
    fun onAShortListEachWaitingRowKeepsItsTickWhileScrolling() {
        val a = openChecked(*(1..6).map { row("Set $it", "00:10", it) }.toTypedArray())
        a.click(R.id.button_play)
        waitUntil { BleDeviceStandIn.written.isNotEmpty() }
        // a list one row high: rows scrolled away lend their views to the rows scrolled in
        val ticks = (0..5).map { i ->
            a.list.scrollToPosition(i); a.list.measure(0, 0); a.list.layout(0, 0, 1080, 60)
            shadowOf(getMainLooper()).idle()
            a.list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.check_item).visibility
        }
        assertEquals(listOf(View.GONE) + List(5) { View.VISIBLE }, ticks) // the playing row has none
    }

    @Test
    fun whenTheTimeRunsOutTheScreenFinishesAndItsButtonReturnsToHome() {
        val a = openChecked(row("Allergy", "00:10"))
        a.click(R.id.button_play)
        waitUntil { BleDeviceStandIn.written.isNotEmpty() }
        // Ten minutes plus two seconds of looper time covers the whole "00:10" row.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10).plusSeconds(2))
        waitUntil { a.text(R.id.text_progress) == a.getString(R.string.frequency_progress_complete_title) }
        a.click(R.id.button_to_main_menu)
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // The finished screen returns RESULT_OK with action "MYFREQ" to its caller.
        assertEquals("MYFREQ", shadowOf(a).resultIntent.getStringExtra("action"))
    }

    @Test
    fun moreThanThreeHoursInTotalIsRefused() {
        // 2 h + 1 h 10 min = 3 h 10 min, over three hours, so play shows the confirm_3_hr dialog
        // and nothing is written to the device.
        val a = openChecked(row("Allergy", "02:00"), row("Bruise", "01:10", 3))
        a.click(R.id.button_play)
        assertEquals(a.getString(R.string.confirm_3_hr),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.view_dialog_confirm_msg).text.toString())
        assertNotEquals(View.VISIBLE, a.findViewById<View>(R.id.button_pause).visibility)
        assertTrue(BleDeviceStandIn.written.isEmpty())
    }

    @Test
    fun aLostLinkPausesWithTheDisconnectedDialogAndItsReturnShowsTheReconnectedOne() {
        val a = openChecked(row("Allergy", "00:10"))
        a.click(R.id.button_play)
        waitUntil { BleDeviceStandIn.written.isNotEmpty() }
        BleDeviceStandIn.dropLink()
        shadowOf(getMainLooper()).idle()
        // Losing the link pauses playback, so play shows again, and the disconnected dialog
        // appears.
        assertTrue(a.supportFragmentManager.findFragmentByTag("DisConnectedDialog") != null)
        assertTrue(a.shown(R.id.button_play))
        // the service tries the device again every second; it is back in reach
        BleDeviceStandIn.comeBack()
        waitUntil { a.supportFragmentManager.findFragmentByTag("DialogReconnected") != null }
        assertTrue(a.supportFragmentManager.findFragmentByTag("DisConnectedDialog") == null)
    }

    @Test
    fun theScreenStaysOnUnlessTheSettingAllowsItToTurnOff() {
        // Reads only the FLAG_KEEP_SCREEN_ON bit of the window flags.
        val flags = { a: FrequencyActivity -> a.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON }
        assertNotEquals(0, flags(open("MY_FREQ-SWEEP")))
        // "RL-DISPLAY" true, as stored by the configuration screen's display-sleep-on radio, lets
        // the screen turn off.
        app.getSharedPreferences("RL-CONFIGURATION", Context.MODE_PRIVATE).edit().putBoolean("RL-DISPLAY", true).commit()
        assertEquals(0, flags(open("MY_FREQ-SWEEP")))
    }
}
