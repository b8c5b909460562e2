/*
 * Robolectric tests for BLEConfigActivity, the screen that lists saved Bluetooth devices, scans
 * for new ones and returns the picked device. Saved devices live in RL-CONFIGURATION as a JSON
 * list under MY_DEVICE_LIST, and DEVICE_NAME and DEVICE_ADDRESS hold the current device.
 * BleDeviceStandIn is installed before each test, and its deliverScan, ADDRESS, NAME and adapter
 * members drive the scan. The tests cover picking a device, skipping devices that are already
 * saved, Bluetooth being switched off and a missing BLE feature.
 */
package com.example.rifeprojectv2.ui.ble

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.example.rifeprojectv2.DisclaimerActivity
import com.example.rifeprojectv2.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.BleDeviceStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BLEConfigActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the same preference file the activity reads and writes, so seeding it here sets what
     * the screen starts with.
     */
    private val prefs = app.getSharedPreferences("RL-CONFIGURATION", Context.MODE_PRIVATE)

    @Before
    fun setUp() = BleDeviceStandIn.install(app)

    @After
    fun tearDown() = stopKoin()

    private fun open() = buildActivity(BLEConfigActivity::class.java).setup().get()

    @Test
    fun savedDevicesListedLastMarkedAndPickedScanJoinsSavedList() {
        // Two devices are saved and the first is the current one, so exactly one row should carry
        // the connected mark.
        prefs.edit().putString("DEVICE_NAME", "Old").putString("DEVICE_ADDRESS", "AA:AA:AA:AA:AA:AA")
            .putString("MY_DEVICE_LIST", """[{"name":"Old","address":"AA:AA:AA:AA:AA:AA"},{"name":"Other","address":"BB:BB:BB:BB:BB:BB"}]""")
            .commit()
        val ble = open()
        val saved = ble.findViewById<LinearLayout>(R.id.ble_config_activity_my_list)
        assertEquals(2, saved.childCount)
        assertEquals("Old", saved.getChildAt(0).findViewById<TextView>(R.id.device_name).text)
        assertEquals(View.VISIBLE, saved.getChildAt(0).findViewById<View>(R.id.device_connected).visibility)
        // Only the row whose address matches DEVICE_ADDRESS shows the connected mark. The other
        // saved row hides it.
        assertEquals(View.GONE, saved.getChildAt(1).findViewById<View>(R.id.device_connected).visibility)

        BleDeviceStandIn.deliverScan()
        // Ten seconds of simulated time lets delayed main-thread tasks run, after which the scan
        // indicator is gone.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(View.GONE, ble.findViewById<View>(R.id.ble_config_activity_scan).visibility)
        val list = ble.findViewById<ListView>(R.id.ble_config_activity_list)
        assertEquals(1, list.adapter.count)
        // Picking the scanned device stores it as current, adds it to the saved list, returns its
        // name with RESULT_OK, finishes the activity and starts the screen again.
        shadowOf(list).performItemClick(0)
        assertEquals(BleDeviceStandIn.ADDRESS, prefs.getString("DEVICE_ADDRESS", null))
        assertTrue(prefs.getString("MY_DEVICE_LIST", "")!!.contains(BleDeviceStandIn.ADDRESS))
        assertEquals(Activity.RESULT_OK, shadowOf(ble).resultCode)
        assertEquals(BleDeviceStandIn.NAME, shadowOf(ble).resultIntent.getStringExtra(DisclaimerActivity.EXTRAS_DEVICE_NAME))
        assertTrue(ble.isFinishing)
        assertEquals(BLEConfigActivity::class.java.name, shadowOf(ble).nextStartedActivity.component!!.className)
    }

    @Test
    fun firstRunListsNoSavedDeviceAndScannedDeviceAlreadySavedIsNotListedAgain() {
        val ble = open()
        assertEquals(0, ble.findViewById<LinearLayout>(R.id.ble_config_activity_my_list).childCount)
        // A first run shows no saved rows and writes no empty list.
        assertFalse(prefs.contains("MY_DEVICE_LIST"))

        // The scanned address is already saved under another name, so the scan result has to be
        // filtered out.
        prefs.edit().putString("MY_DEVICE_LIST", """[{"name":"X","address":"${BleDeviceStandIn.ADDRESS}"}]""").commit()
        val again = open()
        BleDeviceStandIn.deliverScan()
        shadowOf(getMainLooper()).idle()
        assertEquals(0, again.findViewById<ListView>(R.id.ble_config_activity_list).adapter.count)
    }

    @Test
    fun bluetoothOffAndEnableDeclinedCloses() {
        // With the adapter off, opening the screen asks for Bluetooth to be enabled.
        shadowOf(BleDeviceStandIn.adapter).setEnabled(false)
        val ble = open()
        val request = shadowOf(ble).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        // Declining that request closes the screen.
        shadowOf(ble).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null)
        assertTrue(ble.isFinishing)
    }

    @Test
    fun withoutBleSupportToastsAndCloses() {
        // With no BLE feature the screen shows a toast and finishes during setup.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false)
        val ble = open()
        assertEquals(ble.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast())
        assertTrue(ble.isFinishing)
    }
}
