/*
 * Drives PlaySelectedFrequencyService through its Messenger as the frequency screen does, and
 * checks three outputs: the commands written to BleDeviceStandIn, the EventBus progress and detail
 * events, and the play history in FrequencySetDAO. setUp stores the device address, registers for
 * events, creates and binds the service, and sends message 96 before any test step. tearDown stops
 * play with state 4 before destroying the service. Play runs on other threads in real time while
 * the main looper is idled by hand, so checks poll with waitUntil.
 */
package com.example.rifeprojectv2.service

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.FrequencySet
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.data.dao.DeveloperProgramDAO
import com.example.rifeprojectv2.data.dao.FrequencySetDAO
import com.example.rifeprojectv2.data.model.DeveloperProgramDataModel
import com.example.rifeprojectv2.data.model.LastPlayDataModel
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.ui.frequency.model.bus.PlayFrequencyProgress
import com.example.rifeprojectv2.ui.frequency.model.bus.PlayFrequencyResultDetail
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubs.BleDeviceStandIn
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The service driven through its Messenger protocol (messages 96–99 as FrequencyActivity sends them). */
@RunWith(RobolectricTestRunner::class)
class PlaySelectedFrequencyServiceTest {
    private lateinit var app: Application
    private lateinit var controller: ServiceController<PlaySelectedFrequencyService>
    private lateinit var messenger: Messenger
    /**
     * Subscriber methods may be called from play threads, so a copy-on-write list lets the test
     * filter it while events are still being added.
     */
    private val events = CopyOnWriteArrayList<Any>()
    private val main get() = shadowOf(Looper.getMainLooper())
    private val written get() = BleDeviceStandIn.written

    @Subscribe fun on(e: PlayFrequencyProgress) { events += e }
    @Subscribe fun on(e: PlayFrequencyResultDetail) { events += e }

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        BleDeviceStandIn.install(app)
        prefs().edit().putString("DEVICE_ADDRESS", BleDeviceStandIn.ADDRESS).commit()
        EventBus.getDefault().register(this)
        controller = Robolectric.buildService(PlaySelectedFrequencyService::class.java).create()
        messenger = Messenger(controller.get().onBind(Intent()))
        send(96)
    }

    @After
    fun tearDown() {
        state(4)
        controller.destroy()
        EventBus.getDefault().unregister(this)
        stopKoin()
    }

    private fun prefs() = app.getSharedPreferences("RL-CONFIGURATION", Context.MODE_PRIVATE)

    private fun send(what: Int, extras: Bundle = Bundle()) {
        // Every message carries a replyTo messenger on the main looper, and the looper is idled
        // after sending so the service handles the message before the next step.
        messenger.send(Message.obtain(null, what).apply { data = extras; replyTo = Messenger(Handler(Looper.getMainLooper())) })
        main.idle()
    }

    /**
     * The PLAY-STATE values used here are 2 to play, 3 to pause, 4 to stop and 6 to ask for the
     * current progress again.
     */
    private fun state(s: Int) = send(98, Bundle().apply { putInt("PLAY-STATE", s) })

    /**
     * With at left at -1, a super sweep starts from its first step, 1000 Hz for id 1; at = 5
     * starts it at 1050 Hz instead.
     */
    private fun play(vararg rows: FrequencyItemPresentModel, at: Int = -1) = send(98, Bundle().apply {
        putInt("PLAY-STATE", 2); putInt("PLAY-ITEM-AT", at); putParcelableArrayList("PLAY-ITEM", arrayListOf(*rows))
    })

    /**
     * Only the settings given go into the bundle; position names the row the change is for, and -1
     * also reaches the device.
     */
    private fun config(volume: Int? = null, cwrf: String? = null, position: Int) = send(99, Bundle().apply {
        volume?.let { putInt("CONFIG-VOLUME", it) }; cwrf?.let { putString("CONFIG-CWRF", it) }; putInt("CONFIG-POSITION", position)
    })

    /**
     * Each row is checked and, unless overridden, plays CW at volume 10 for "00:01" from the local
     * W1 set. The time reads as hours:minutes, so "00:01" gives 60 seconds and "02:00" gives 7200.
     */
    private fun row(id: Int, mode: FrequencyMode, type: ReferenceType = ReferenceType.LOCAL, cwrf: CWRFMode = CWRFMode.CW,
                    volume: Int = 10, time: String = "00:01", set: FrequencySet = FrequencySet.W1) =
        FrequencyItemPresentModel(id = 0, color = 0, title = "Row $id", frequencyMode = mode, modeOfCWRF = cwrf, volume = volume,
            time = time, dataReferenceID = id, dataReferenceType = type, frequencySet = set, isChecked = true)

    /** Waits (real time: the play tasks run on coroutine and timer threads) until [ok] holds. */
    private fun waitUntil(ms: Long = 8000, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!ok()) {
            assertTrue("timed out; device got $written", System.currentTimeMillis() < end)
            main.idle(); Thread.sleep(20)
        }
    }

    /** The device received [commands] in this order (other writes may come between). */
    private fun waitForInOrder(vararg commands: String, ms: Long = 8000) = waitUntil(ms) {
        // A greedy subsequence match: each write advances at most one command, so [A, B] matches
        // the writes [A, X, B], and a repeated command needs as many matching writes.
        var i = 0
        written.forEach { if (i < commands.size && it == commands[i]) i++ }
        i == commands.size
    }

    private fun history(): List<LastPlayDataModel> =
        runBlocking { GlobalContext.get().get<FrequencySetDAO>().getAllLatestPlayingItem() }

    /**
     * Reads every broadcast the application has sent so far, so counts grow over the test rather
     * than reset.
     */
    private fun broadcasts(action: String) = shadowOf(app).broadcastIntents.filter { it.action == action }

    private fun developerProgram(id: Int, vararg kHz: Float) = runBlocking {
        // Missing positions are filled with -1, so developerProgram(101, 100f, 31.25f) stores 100
        // and 31.25 followed by eighteen -1 values.
        val f = List(20) { kHz.getOrElse(it) { -1f } }
        GlobalContext.get().get<DeveloperProgramDAO>().insertOrUpdateDeveloperProgram(listOf(DeveloperProgramDataModel(id, "P",
            f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14], f[15], f[16], f[17], f[18], f[19])))
    }

    @Test
    fun connectsToTheStoredDeviceAndBroadcastsTheLinkState() {
        // Creating the service in setUp already connected to the stored address, so one connect
        // broadcast and one discovery broadcast exist before the test acts.
        assertEquals(1, broadcasts(PlaySelectedFrequencyService.ACTION_GATT_CONNECTED).size)
        assertEquals(1, broadcasts(PlaySelectedFrequencyService.ACTION_GATT_SERVICES_DISCOVERED).size)
        BleDeviceStandIn.renewServices()
        BleDeviceStandIn.dropLink()
        main.idle()
        assertEquals(1, broadcasts(PlaySelectedFrequencyService.ACTION_GATT_DISCONNECTED).size)
        // The service retries the stored device once a second until the link is back
        BleDeviceStandIn.comeBack()
        waitUntil { broadcasts(PlaySelectedFrequencyService.ACTION_GATT_SERVICES_DISCOVERED).size == 2 }
        assertEquals(2, broadcasts(PlaySelectedFrequencyService.ACTION_GATT_CONNECTED).size)
        // Writes go to the command characteristic this discovery found, not the first one's
        config(cwrf = "RF", position = -1)
        val gatt = shadowOf(BleDeviceStandIn.device).bluetoothGatts.last()
        assertEquals("#M 1\r\n", gatt.services[4].characteristics[1].getStringValue(0))
    }

    @Test
    fun playingARunRowSendsItsHeaderReportsProgressAndWritesHistory() {
        // "Common cold" (subkey 4), W2 = 4.542 kHz = 4542 Hz -> 00 11BE; volume 10 -> (10-6)*64+384 = 0x280
        play(row(4, FrequencyMode.RUN, set = FrequencySet.W2))
        waitForInOrder("#M 3\r\n#V 280\r\n#F1 0011BE\r\n")
        waitUntil { history().singleOrNull()?.playStatus == "S" }
        // RUN rows record the played frequency in kHz, 4.542 for 4542 Hz, once the history status
        // turns to "S".
        assertEquals(4.542f, history().single().frequencySelected)
        assertTrue(events.contains(PlayFrequencyResultDetail(4.542f, -1f, -1f)))
        main.idleFor(Duration.ofSeconds(2))
        // After 2 seconds of looper time the progress is 2 of 60, with the maximum taken from the
        // one-minute time; the broadcast then carries PLAY-STATE 2.
        assertTrue(events.contains(PlayFrequencyProgress(2, 60)))
        assertEquals(2, broadcasts("PLAY-FREQUENCY-PROGRESS").last().getIntExtra("PLAY-STATE", 0))
        assertEquals("Playing...", shadowOf(controller.get()).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun pulseSweepEncodesRfVolumeAndFrequenciesAndAlternatesWithOutputOff() {
        developerProgram(101, 100f, 31.25f)
        play(row(101, FrequencyMode.PULSE_SWEEP, ReferenceType.DEVELOPER, CWRFMode.RF, volume = 16))
        // 100 kHz = 6 * 15625 + 6250 -> 06186A; 31.25 kHz = 2 * 15625 -> 020000; volume 16 -> 0x400
        waitForInOrder("#M 1\r\n#V 400\r\n#F1 06186A\r\n", "#M 0\r\n", "#F1 020000\r\n#M 1\r\n", "#M 0\r\n", "#F1 06186A\r\n#M 1\r\n")
        // Before the first step there are no neighbours: -1 ("---" on the screen), not 0
        assertTrue(events.contains(PlayFrequencyResultDetail(0f, -1f, -1f)))
        // Over the steps [100, 31.25], while 31.25 plays both neighbour fields hold 100, the only
        // other step. Between steps, "#M 0" turns the output off, and each new step sends its
        // frequency before "#M 1" turns RF back on. Volume 16 gives (16-6)*64+384 = 1024 = 0x400.
        assertTrue(events.contains(PlayFrequencyResultDetail(31.25f, 100f, 100f)))
    }

    @Test
    fun pulseSwitchesOutputOffAndOnAfterTheHeader() {
        play(row(1, FrequencyMode.PULSE)) // "Allergy" W1 = 1.061 kHz -> 000425
        // After the RUN-style header, the output alternates between off ("#M 0") and CW on ("#M
        // 3").
        waitForInOrder("#M 3\r\n#V 280\r\n#F1 000425\r\n", "#M 0\r\n", "#M 3\r\n", "#M 0\r\n", "#M 3\r\n")
    }

    @Test
    fun sweepSendsTheFrequencyEverySecond() {
        developerProgram(102, 100f, 31.25f)
        play(row(102, FrequencyMode.SWEEP, ReferenceType.DEVELOPER))
        // The first step's frequency is sent again on each of the following seconds.
        waitForInOrder("#M 3\r\n#V 280\r\n#F1 06186A\r\n", "#F1 06186A\r\n", "#F1 06186A\r\n")
    }

    @Test
    fun volumeAndCwRfChangesReachTheDeviceForTheRowPlaying() {
        config(cwrf = "RF", position = 0) // before play: no row 0 yet, nothing to change
        play(row(1, FrequencyMode.RUN), row(2, FrequencyMode.RUN))
        waitForInOrder("#M 3\r\n#V 280\r\n#F1 000425\r\n")
        // Volume 12 gives (12-6)*64+384 = 768 = 0x300; only the change for row 0, the row playing,
        // is written, so "#V 300" appears exactly once.
        config(volume = 12, position = 1)
        config(volume = 12, position = 0)
        config(cwrf = "RF", position = -1)
        waitForInOrder("#V 300\r\n", "#M 1\r\n")
        assertEquals(1, written.count { it == "#V 300\r\n" })
    }

    @Test
    fun pauseWritesHistoryAndResumeContinuesWithTheVolumeFadingBackIn() {
        val r = row(1, FrequencyMode.RUN)
        play(r)
        waitForInOrder("#M 3\r\n#V 280\r\n#F1 000425\r\n")
        waitUntil { history().singleOrNull()?.playStatus == "S" }
        main.idleFor(Duration.ofSeconds(5))
        // Pausing writes "#M 0" at once and sets the history entry to status "P", with a stop time
        // later than its start.
        state(3)
        assertEquals("#M 0\r\n", written.last())
        waitUntil { history().single().let { it.playStatus == "P" && it.stopTime > it.startTime } }
        // While paused, the change writes nothing. On resume the volume starts at 7 = 0x1c0 and
        // steps up by 64 per unit, through 0x200 and 0x240, back to the row's 10 = 0x280.
        config(volume = 7, position = 0) // FrequencyActivity sends the volume the row had before the change
        assertEquals("#M 0\r\n", written.last())
        events.clear()
        play(r)
        waitForInOrder("#M 3\r\n#V 1c0\r\n", "#V 200\r\n", "#V 240\r\n", "#V 280\r\n")
        // The resume sends no new frequency: the only "#F1" written is the one in the first
        // header.
        assertEquals(1, written.count { it.contains("#F1") })
        main.idleFor(Duration.ofSeconds(1))
        // Progress after the resume continues from the five seconds already played instead of
        // starting again.
        assertTrue(events.filterIsInstance<PlayFrequencyProgress>().all { it.currentProgress >= 5 })
        waitUntil { history().size == 2 }
    }

    @Test
    fun stopSwitchesOffWritesTheStopTimeAndIgnoresLaterPauses() {
        play(row(1, FrequencyMode.RUN))
        waitForInOrder("#M 3\r\n#V 280\r\n#F1 000425\r\n")
        waitUntil { history().singleOrNull()?.playStatus == "S" }
        state(4)
        assertEquals("#M 0\r\n", written.last())
        // Stop also ends the foreground state, and a pause sent after the stop writes nothing
        // more.
        assertTrue(shadowOf(controller.get()).isForegroundStopped)
        waitUntil { history().single().stopTime > 0 }
        val count = written.size
        state(3)
        assertEquals(count, written.size)
    }

    @Test
    fun finishSwitchesOffNotifiesAndMarksHistory() {
        prefs().edit().putBoolean("RL-TIMER", true).commit()
        play(row(1, FrequencyMode.RUN))
        waitForInOrder("#M 3\r\n#V 280\r\n#F1 000425\r\n")
        waitUntil { history().singleOrNull()?.playStatus == "S" }
        // "00:01" runs 60 seconds, so 61 seconds of looper time finish the row. That turns the
        // output off, broadcasts PLAY-STATE 5, posts a success notification and sets the history
        // status to "-". With RL-TIMER true, the notification stays out of the "silent" group.
        main.idleFor(Duration.ofSeconds(61))
        assertEquals("#M 0\r\n", written.last())
        assertEquals(5, broadcasts("PLAY-FREQUENCY-PROGRESS").last().getIntExtra("PLAY-STATE", 0))
        val nm = app.getSystemService(NotificationManager::class.java)
        val done = shadowOf(nm).getNotification(PlaySelectedFrequencyService.PLAY_FREQUENCY_SUCCESS_ID)
        assertEquals("Successful", done.extras.getString(Notification.EXTRA_TITLE))
        assertNotEquals("silent", done.group)
        waitUntil { history().single().playStatus == "-" }
        // The screen asks for progress on return: RL-TIMER off now gives a silent notification
        prefs().edit().putBoolean("RL-TIMER", false).commit()
        // State 6 rebuilds the success notification under the current RL-TIMER and posts the final
        // progress again, whose current value equals its maximum.
        state(6)
        assertEquals("silent", shadowOf(nm).getNotification(PlaySelectedFrequencyService.PLAY_FREQUENCY_SUCCESS_ID).group)
        events.filterIsInstance<PlayFrequencyProgress>().last().let { assertEquals(it.maxProgress, it.currentProgress) }
    }

    @Test
    fun superSweepOneStepsOnceASecondFromTheChosenFrequency() {
        // super_sweep_jp.json id 1: 1000, 1010, ... Hz; from position 5: 1050 Hz = 0x041A, then 1060 Hz = 0x0424
        play(row(1, FrequencyMode.SWEEP, ReferenceType.SUPER_SWEEP, time = "02:00"), at = 5)
        // The super sweep header sends the frequency first, then mode and volume, the reverse of
        // the other rows. The detail shows 1050 Hz as 1.05, with the next step, 1.06, in the
        // second field.
        waitForInOrder("#F1 00041A\r\n#M 3\r\n#V 280\r\n", "#F1 000424\r\n")
        assertTrue(events.contains(PlayFrequencyProgress(1, 7200)))
        assertTrue(events.contains(PlayFrequencyResultDetail(1.05f, 1.06f, -1f)))
        state(3)
        config(volume = 8, position = 0)
        val paused = written.size
        // Resumed at the same position with volume 8 = 0x200, it fades back to 0x280 and does not
        // resend its starting frequency.
        play(row(1, FrequencyMode.SWEEP, ReferenceType.SUPER_SWEEP, time = "02:00"), at = 5)
        waitUntil { written.drop(paused).containsAll(listOf("#M 3\r\n#V 200\r\n", "#V 280\r\n")) }
        assertTrue(written.drop(paused).none { it == "#F1 00041A\r\n" })
    }

    @Test
    fun rowsAfterASuperSweepWaitForItsEnd() {
        // id 1 from its start: 1000 Hz = 0x03E8, then 1010 Hz = 0x03F2; the RUN row would send #F1 0011BE
        play(row(1, FrequencyMode.SWEEP, ReferenceType.SUPER_SWEEP, time = "02:00"), row(4, FrequencyMode.RUN, set = FrequencySet.W2))
        waitForInOrder("#F1 0003E8\r\n#M 3\r\n#V 280\r\n", "#F1 0003F2\r\n")
        // While the super sweep runs, the following RUN row neither plays nor gets a history
        // entry.
        assertTrue(written.none { it.contains("0011BE") })
        assertEquals(1, history().size)
    }

    @Test
    fun superSweepTwoStartsWithFrequencyModeAndVolume() {
        // id 2: 300000, 450000, 600000 Hz ...; from position 2: 600000 Hz = 38 * 15625 + 6250 -> 26186A
        play(row(2, FrequencyMode.SWEEP, ReferenceType.SUPER_SWEEP, CWRFMode.RF, time = "02:00"), at = 2)
        waitForInOrder("#F1 26186A\r\n#M 1\r\n#V 280\r\n")
        // Super sweep history stores the frequency in Hz, 600000, whereas RUN rows store kHz.
        waitUntil { history().singleOrNull()?.frequencySelected == 600000f }
    }

    @Test
    fun pulseSweepResumedAfterAnotherRowStartsFromItsOwnBeginning() {
        val rows = arrayOf(row(1, FrequencyMode.RUN), row(1, FrequencyMode.PULSE_SWEEP))
        play(*rows)
        waitForInOrder("#M 3\r\n#V 280\r\n#F1 000425\r\n")
        main.idleFor(Duration.ofSeconds(60)) // the countdown: the first row's minute is used up
        state(3)
        var mark = written.size
        play(*rows)
        // The pulse sweep gets its whole minute: after its header, output off, then the next step
        waitUntil { written.drop(mark).any { it.startsWith("#F1") } }
        // After 59 more seconds, one second of the pulse sweep remains. On the third play it uses
        // that second without sending any frequency, and both rows end as finished.
        main.idleFor(Duration.ofSeconds(59))
        state(3)
        mark = written.size
        play(*rows)
        // Resumed with one second left: one step's time, then it ends and is marked finished
        waitUntil { history().count { it.playStatus == "-" } == 2 }
        assertTrue(written.drop(mark).none { it.startsWith("#F1") })
    }
}
