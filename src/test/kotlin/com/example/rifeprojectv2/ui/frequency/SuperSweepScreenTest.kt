/*
 * Drives the super-sweep screen under Robolectric and checks both what it shows and the command
 * strings that BleDeviceStandIn records. Each test opens the screen with open(), then taps views
 * and polls with sent() or waitUntil, because loading and sending finish on other threads.
 * BleDeviceStandIn.written keeps every earlier command, so a check that must ignore older writes
 * first notes the list size.
 */
package com.example.rifeprojectv2.ui.frequency

import android.app.Activity
import android.view.View
import android.widget.ListView
import com.example.rifeprojectv2.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.BleDeviceStandIn

/** The super-sweep screen: sweeps from assets/super_sweep_jp.json, the app's default language. */
@RunWith(RobolectricTestRunner::class)
class SuperSweepScreenTest : FrequencyScreenTestBase() {

    /**
     * Waits until the start label reads 1,000 Hz, the first sweep's start, so the rows and labels
     * are loaded before a test touches them.
     */
    private fun open() = open("SUPER-SWEEP").also { a -> waitUntil { a.text(R.id.start_freq_tv) == "1,000 Hz" } }

    /**
     * Matches a substring anywhere in the writes so far. It passes on a command that also carries
     * other parts, and it does not check order.
     */
    private fun sent(command: String) = waitUntil { BleDeviceStandIn.written.any { it.contains(command) } }

    @Test
    fun opensWithTheTwoSweepsTheirModeVolumeAndTwoHours() {
        val a = open()
        assertEquals(2, a.list.adapter!!.itemCount)
        assertEquals(listOf("CWスーパースイープ", "CW", "6", "02:00"), a.row(0).run {
            listOf(text(R.id.super_sweep_title), text(R.id.select_cw_or_rf), text(R.id.select_volume), text(R.id.select_time)) })
        assertEquals(listOf("RFスーパースイープ", "RF"), a.row(1).run { listOf(text(R.id.super_sweep_title), text(R.id.select_cw_or_rf)) })
    }

    @Test
    fun tappingASweepChoosesItAndPlayStartsIt() {
        val a = open()
        a.row(1).findViewById<View>(R.id.super_sweep_title_bg).performClick()
        waitUntil { a.text(R.id.start_freq_tv) == "300,000 Hz" }
        a.click(R.id.button_play)
        sent("#F1 130C35") // 300 000 Hz, then RF on
        // The frequency and the mode switch must travel in the same written string, not as
        // separate writes.
        assertTrue(BleDeviceStandIn.written.first { it.contains("#F1 130C35") }.contains("#M 1"))
        a.row(0).findViewById<View>(R.id.super_sweep_title_bg).performClick() // not while playing
        assertEquals("300,000 Hz", a.text(R.id.start_freq_tv))
    }

    @Test
    fun theChosenStartFrequencyIsWhereThePlayBegins() {
        val a = open()
        a.click(R.id.start_freq_tv)
        // Tapping the label starts the picker for a result. The test takes that request from the
        // shadow and builds a real StartFrequencyActivity from the same intent.
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(START_FREQ_SELECTOR, request.requestCode)
        val picker = Robolectric.buildActivity(StartFrequencyActivity::class.java, request.intent).setup().get()
        val list = picker.findViewById<ListView>(R.id.start_frequency_activity_lv)
        // Picker rows step by 10 Hz from 1,000. Row 1 is 1,010, so clicking row 5 picks 1,050.
        assertEquals("      1,010   Hz", list.adapter.getItem(1))
        shadowOf(list).performItemClick(5)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertEquals("      1,050   Hz", a.text(R.id.start_freq_tv))
        a.click(R.id.button_play)
        sent("#F1 00041A") // 1 050 Hz
        sent("#F1 000424") // 1 060 Hz a second later
    }

    @Test
    fun theSweepPlaysPausesResumesAndStops() {
        val a = open()
        a.click(R.id.button_play)
        sent("#M 3") // CW on with the first step
        sent("#F1 0003F2") // 1 010 Hz a second later
        a.click(R.id.button_pause)
        sent("#M 0")
        assertEquals(a.getString(R.string.super_sweep_pausing_page_subtitle), a.text(R.id.page_sub_title))
        // Earlier writes already contain frequency commands, so only writes after this count show
        // that play resumed.
        val before = BleDeviceStandIn.written.size
        a.click(R.id.button_play)
        waitUntil { BleDeviceStandIn.written.drop(before).any { it.contains("#F1") } }
        assertEquals(a.getString(R.string.super_sweep_playing_page_subtitle), a.text(R.id.page_sub_title))
        a.click(R.id.button_stop)
        // After stop, the menu button offers the way back to the super sweep, and the progress
        // text shows the stop string.
        assertEquals(a.getString(R.string.frequency_search_back_to_super_sweep_button), a.text(R.id.button_to_main_menu))
        assertEquals(a.getString(R.string.app_stop), a.text(R.id.text_progress))
    }

    @Test
    fun aVolumePickedOnTheChosenSweepIsPlayedAndAgainAfterStopAndBack() {
        val a = open()
        // Opens the volume dialog on one row, picks a spinner index and waits until that row shows
        // the value. The spinner counts down from 16, so index 6 gives 10 and index 8 gives 8.
        fun pickVolume(row: Int, index: Int, shown: String) {
            a.row(row).findViewById<View>(R.id.select_volume).performClick()
            a.dialog("FREQUENCY-MODE-DIALOG").pick(R.id.frequency_spinner, index) // 16, 15, …
            waitUntil { a.row(row).text(R.id.select_volume) == shown }
        }
        pickVolume(0, 6, "10")
        a.click(R.id.button_play)
        sent("#F1 0003E8") // 1 000 Hz
        sent("#V 280")
        a.click(R.id.button_stop)
        a.click(R.id.button_to_main_menu) // back to the super sweep
        waitUntil { a.text(R.id.start_freq_tv) == "1,000 Hz" }
        // Stopping and going back does not clear written, so the second play is judged only on
        // writes after this count.
        val before = BleDeviceStandIn.written.size
        a.row(1).findViewById<View>(R.id.super_sweep_title_bg).performClick() // the RF sweep
        waitUntil { a.text(R.id.start_freq_tv) == "300,000 Hz" }
        pickVolume(1, 8, "8")
        a.click(R.id.button_play)
        // The RF start and the volume command for 8 must both be sent, which shows that the newly
        // picked volume is played rather than the earlier 10.
        waitUntil { BleDeviceStandIn.written.drop(before).run { any { it.contains("#F1 130C35") } && any { it.contains("#V 200") } } }
    }
}
