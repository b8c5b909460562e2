/*
 * Walks the start-up chain one screen per test under Robolectric: splash, device scan, disclaimer
 * and home. Each test builds one activity and drives the main looper's clock by hand through idle.
 * It then checks which activity the screen asks for through the shadow's started-activity queues,
 * and what the screen wrote to the RL-CONFIGURATION preferences and the SELETED_LNG cache.
 * BleDeviceStandIn is installed before every test, and Koin is stopped after every test.
 */
package com.example.rifeprojectv2

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.example.rifeprojectv2.ui.calendar.CalendarActivity
import com.example.rifeprojectv2.ui.config.ConfigurationActivity
import com.example.rifeprojectv2.ui.frequency.FrequencyActivity
import com.example.rifeprojectv2.ui.home.HomeActivity
import com.example.rifeprojectv2.util.getCache
import com.example.rifeprojectv2.util.setCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.BleDeviceStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartChainTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("RL-CONFIGURATION", Context.MODE_PRIVATE)

    @Before
    fun setUp() = BleDeviceStandIn.install(app)

    @After
    fun tearDown() = stopKoin()

    /**
     * Advances the paused main looper by ms and runs every task due by then; the default of 0 runs
     * only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Each call removes the intent it returns from the queue, so a second call returns the next
     * start or null.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity
    /**
     * Idling after the click lets work that the click posted to the main looper run before the
     * test checks its effect.
     */
    private fun <T : View> Activity.click(id: Int) = findViewById<T>(id).performClick().also { idle() }

    @Test
    fun splashShowsSavedLanguageThenHidesOverlayAndOpensDeviceScan() {
        // With "en" saved, the splash text is English; with nothing saved, as in the next test, it
        // starts with "RIFE LIFE".
        setCache(SELETED_LNG, app, "en")
        val main = buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.findViewById<TextView>(R.id.msg).text.startsWith("Disclaimer"))
        val bg1 = main.findViewById<LinearLayout>(R.id.bg1)
        // At 1900 ms the overlay still shows and nothing was started; by 3000 ms in all it is gone
        // and the scan screen was opened, so the switch falls between the two.
        idle(1900)
        assertEquals(View.VISIBLE, bg1.visibility)
        assertNull(started(main))
        idle(1100)
        assertEquals(View.GONE, bg1.visibility)
        assertEquals(DeviceScanActivity::class.java.name, started(main).component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun splashWithBluetoothOffAsksToEnableAndGoesOnOnceItIsOn() {
        shadowOf(BleDeviceStandIn.adapter).setEnabled(false)
        val main = buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.findViewById<TextView>(R.id.msg).text.startsWith("RIFE LIFE"))
        idle(3000)
        // The for-result queue is read apart from the plain one, so the same enable request is
        // still next at started(main), and nothing else follows it.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        assertEquals(DeviceScanActivity.REQUEST_ENABLE_BT, request.requestCode)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started(main).action)
        assertNull(started(main))
        assertFalse(main.isFinishing) // waits for the answer
        shadowOf(BleDeviceStandIn.adapter).setEnabled(true)
        // The adapter is enabled before the result arrives, and on RESULT_OK the splash then goes
        // on to the scan screen and finishes.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(DeviceScanActivity::class.java.name, started(main).component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun scanListsNamedDevicesAndPickingOneStoresItAndOpensDisclaimer() {
        val scan = buildActivity(DeviceScanActivity::class.java).setup().get()
        // The extra device reported through each registered LE scan callback adds no row, so the
        // list still holds exactly one entry.
        BleDeviceStandIn.deliverScan()
        shadowOf(BleDeviceStandIn.adapter).leScanCallbacks.forEach {
            it.onLeScan(BleDeviceStandIn.adapter.getRemoteDevice("00:00:00:00:00:01"), 0, ByteArray(0))
        }
        idle()
        val list = scan.findViewById<ListView>(R.id.device_scan_list)
        assertEquals(1, list.adapter.count)
        // Picking the row stores the device name and address in RL-CONFIGURATION, passes the
        // address on to the disclaimer and finishes the scan screen.
        shadowOf(list).performItemClick(0)
        assertEquals(BleDeviceStandIn.NAME, prefs.getString("DEVICE_NAME", null))
        assertEquals(BleDeviceStandIn.ADDRESS, prefs.getString("DEVICE_ADDRESS", null))
        val next = started(scan)
        assertEquals(DisclaimerActivity::class.java.name, next.component!!.className)
        assertEquals(BleDeviceStandIn.ADDRESS, next.getStringExtra(DisclaimerActivity.EXTRAS_DEVICE_ADDRESS))
        assertTrue(scan.isFinishing)
    }

    @Test
    fun disclaimerTogglesLanguageAndApprovalOpensHome() {
        val intent = Intent(app, DisclaimerActivity::class.java)
            .putExtra(DisclaimerActivity.EXTRAS_DEVICE_NAME, BleDeviceStandIn.NAME)
            .putExtra(DisclaimerActivity.EXTRAS_DEVICE_ADDRESS, BleDeviceStandIn.ADDRESS)
        val d = buildActivity(DisclaimerActivity::class.java, intent).setup().get()
        val message = d.findViewById<TextView>(R.id.message)
        assertTrue(message.text.startsWith("RIFE LIFE"))
        // The language button saves the choice in two places: "en" under RL-LANGUAGE and "en" in
        // the SELETED_LNG cache.
        d.click<Button>(R.id.button3)
        assertTrue(message.text.startsWith("Disclaimer"))
        assertEquals("Approve", d.findViewById<Button>(R.id.button).text)
        assertEquals("en", prefs.getString("RL-LANGUAGE", null))
        assertEquals("en", getCache(SELETED_LNG, app))

        d.click<Button>(R.id.button)
        var dialog = d.supportFragmentManager.findFragmentByTag("APPROVAL-DIALOG")!!
        assertEquals("Really Approve?", dialog.requireView().findViewById<TextView>(R.id.message).text)
        // The negative button only dismisses the dialog, and the disclaimer stays open, so
        // pressing approve again opens a fresh dialog.
        dialog.requireView().findViewById<View>(R.id.negative_button).performClick()
        idle()
        assertNull(d.supportFragmentManager.findFragmentByTag("APPROVAL-DIALOG"))
        assertFalse(d.isFinishing)

        d.click<Button>(R.id.button)
        dialog = d.supportFragmentManager.findFragmentByTag("APPROVAL-DIALOG")!!
        // Confirming starts home with the language and the device name as extras, then finishes
        // the disclaimer.
        dialog.requireView().findViewById<View>(R.id.positive_button).performClick()
        val home = started(d)
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals("en", home.getStringExtra("LANGUAGE"))
        assertEquals(BleDeviceStandIn.NAME, home.getStringExtra(DisclaimerActivity.EXTRAS_DEVICE_NAME))
        assertTrue(d.isFinishing)
    }

    @Test
    fun homeShowsLabelsTogglesLanguageAndOpensEachScreen() {
        prefs.edit().putString("RL-LANGUAGE", "en").commit()
        val home = buildActivity(HomeActivity::class.java).setup().get()
        idle()
        val title = home.findViewById<TextView>(R.id.home_page_title)
        assertEquals("V1.0.2", home.findViewById<TextView>(R.id.home_version).text)
        assertEquals("Main Menu", title.text)
        // The toggle swaps the title to Japanese and stores two different codes for that language:
        // "ja" under RL-LANGUAGE but "jp" in the SELETED_LNG cache.
        home.click<ImageView>(R.id.change_language_button)
        assertEquals("メインメニュー", title.text)
        assertEquals("ja", prefs.getString("RL-LANGUAGE", null))
        assertEquals("jp", getCache(SELETED_LNG, app))

        home.click<LinearLayout>(R.id.my_frequency_button)
        // Both sweep screens are opened for a result, so they are read from the for-result queue,
        // here with request code 101 and the MY_FREQ-SWEEP flag.
        val myFreq = shadowOf(home).nextStartedActivityForResult
        assertEquals(FrequencyActivity::class.java.name, myFreq.intent.component!!.className)
        assertEquals(101, myFreq.requestCode)
        assertTrue(myFreq.intent.getBooleanExtra("MY_FREQ-SWEEP", false))
        home.click<LinearLayout>(R.id.super_sweep_button)
        val sweep = shadowOf(home).nextStartedActivityForResult.intent
        assertTrue(sweep.getBooleanExtra("SUPER-SWEEP", false))
        // Returning RESULT_OK with action "SUPER" makes home open the super sweep screen again
        // with the same flag.
        shadowOf(home).receiveResult(sweep, Activity.RESULT_OK, Intent().putExtra("action", "SUPER"))
        assertTrue(shadowOf(home).nextStartedActivityForResult.intent.getBooleanExtra("SUPER-SWEEP", false))

        home.click<LinearLayout>(R.id.calendar_button)
        assertEquals(CalendarActivity::class.java.name, started(home).component!!.className)
        home.click<LinearLayout>(R.id.config_button)
        assertEquals(ConfigurationActivity::class.java.name, started(home).component!!.className)
        // Going back to the disclaimer starts it and finishes home.
        home.click<View>(R.id.back_to_disclaimer_button)
        assertEquals(DisclaimerActivity::class.java.name, started(home).component!!.className)
        assertTrue(home.isFinishing)
    }
}
