/*
 * Runs FrequencyActivity against a real PlaySelectedFrequencyService and plays one ticked row from
 * the screen. The test then waits until the device receives that row's commands and the screen
 * shows its frequency and progress. The service is built once and its binder is handed to
 * Robolectric, so the activity's bind gets that service. tearDown stops play through the same
 * binder before destroying the service and Koin.
 */
package com.example.rifeprojectv2.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.ui.frequency.FrequencyActivity
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.BleDeviceStandIn
import java.time.Duration

/** FrequencyActivity bound to the real service: a checked row played from the screen reaches the device. */
@RunWith(RobolectricTestRunner::class)
class PlayFromScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val main get() = shadowOf(Looper.getMainLooper())
    private val service = Robolectric.buildService(PlaySelectedFrequencyService::class.java)
    /**
     * Lazy, so the service is created on the first use of the binder, which both the bind setup
     * and tearDown go through.
     */
    private val binder by lazy { service.create().get().onBind(Intent())!! }

    @After
    fun tearDown() {
        // PLAY-STATE 4 stops play, so no play task is still running when the service is destroyed.
        Messenger(binder).send(Message.obtain(null, 98).apply { data = Bundle().apply { putInt("PLAY-STATE", 4) } })
        main.idle()
        service.destroy()
        stopKoin()
    }

    /**
     * Polls in real time for up to 8 seconds and idles the main looper between checks, since play
     * work runs off the test thread; the timeout message lists what the device received.
     */
    private fun waitUntil(ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!ok()) {
            assertTrue("timed out; device got ${BleDeviceStandIn.written}", System.currentTimeMillis() < end)
            main.idle(); Thread.sleep(20)
        }
    }

    @Test
    fun aCheckedRowPlayedFromTheScreenReachesTheDeviceAndItsFrequencyShows() {
        BleDeviceStandIn.install(app)
        app.getSharedPreferences("RL-CONFIGURATION", Context.MODE_PRIVATE).edit()
            .putString("DEVICE_ADDRESS", BleDeviceStandIn.ADDRESS).commit()
        val saved = FrequencyItemPresentModel(color = 0, title = "Allergy", dataReferenceID = 1, time = "00:10",
            frequencyMode = FrequencyMode.RUN)
        app.getSharedPreferences("FQ_PLAYING", Context.MODE_PRIVATE).edit().putString("data", Gson().toJson(listOf(saved))).commit()
        // FrequencyActivity only binds the service; Robolectric hands out the binder of the one built here
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlaySelectedFrequencyService::class.java), binder)

        val activity = Robolectric.buildActivity(FrequencyActivity::class.java,
            Intent(app, FrequencyActivity::class.java).putExtra("MY_FREQ-SWEEP", true)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.frequency_list)
        waitUntil { list.adapter?.itemCount == 6 }
        // RecyclerView creates view holders only during layout, and nothing lays it out here, so
        // it is measured and laid out by hand before the holder at position 0 is requested.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.check_item).performClick()
        main.idle()
        // The ticked row's volume 6 gives (6-6)*64+384 = 384 = 0x180 in the #V command.
        activity.findViewById<ImageView>(R.id.button_play).performClick()

        // Allergy W1 = 1.061 kHz -> 000425, CW, volume 6 -> 180
        waitUntil { BleDeviceStandIn.written.firstOrNull() == "#M 3\r\n#V 180\r\n#F1 000425\r\n" }
        // The next-frequency field shows "---", the text for a missing (-1) neighbour, since only
        // this row plays.
        waitUntil { activity.findViewById<TextView>(R.id.current_frequency).text.toString() == "1.061 kHz" }
        assertEquals("---", activity.findViewById<TextView>(R.id.next_frequency).text.toString())
        val bar = activity.findViewById<ProgressBar>(R.id.playing_progress_item_1)
        val before = bar.progress
        main.idleFor(Duration.ofSeconds(3))
        // The bar moves one step per second played, so three seconds of looper time add exactly 3.
        assertEquals(before + 3, bar.progress)
    }
}
