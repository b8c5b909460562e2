/*
 * Scans for BLE devices while the screen is resumed and lists each named device once. Tapping a
 * device stores its name and address in the view model, opens the disclaimer screen and finishes
 * this one. Scan results come in through mLeScanCallback, are moved to the UI thread and appended
 * to mLeDevices, which the list adapter reads directly. onResume starts a scan with a timed stop,
 * and onPause cancels that pending stop and stops the scan. onCreate must run first, because it
 * creates the handler and the Bluetooth adapter.
 */
package com.example.rifeprojectv2

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.ui.scan.VMScanDevice
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Device choice after the splash: lists the named BLE devices found by a scan of SCAN_PERIOD.
 * Picking one stores it as the current device and opens the disclaimer with it.
 */
class DeviceScanActivity : LocalizeAppCompatActivity() {

    private val viewModel: VMScanDevice by viewModel()
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var mHandler: Handler? = null
    /**
     * Backing list for the adapter. It is only changed on the UI thread, so the adapter and the
     * click handler always see the same list.
     */
    private val mLeDevices = ArrayList<BluetoothDevice>()

    /** Runs on a Bluetooth binder thread; devices without a name are not listed. */
    private val mLeScanCallback = BluetoothAdapter.LeScanCallback { device, _, _ ->
        runOnUiThread {
            // Devices keep advertising during a scan, so the same device is reported many times.
            // The contains check keeps it to one row.
            if (!device.name.isNullOrEmpty() && !mLeDevices.contains(device)) {
                mLeDevices.add(device)
                mLeDeviceListAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The adapter is declared after mLeScanCallback, but the callback reads it only when a result
     * arrives, which is after construction.
     */
    private val mLeDeviceListAdapter = object : BaseAdapter() {
        override fun getCount(): Int = mLeDevices.size
        override fun getItem(i: Int): Any = mLeDevices[i]
        override fun getItemId(i: Int): Long = i.toLong()

        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
            // A recycled row is reused when one is given, and only its two texts are replaced.
            val row = view ?: layoutInflater.inflate(R.layout.ble_config_activity_item, viewGroup, false)
            row.findViewById<TextView>(R.id.device_name).text = mLeDevices[i].name
            row.findViewById<TextView>(R.id.device_address).text = mLeDevices[i].address
            return row
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_scan)
        // This handler is created on the main thread, so the delayed stop also runs there and can
        // hide the progress bar.
        mHandler = Handler()
        mBluetoothAdapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

        findViewById<ListView>(R.id.device_scan_list).apply {
            adapter = mLeDeviceListAdapter
            // position indexes mLeDevices directly, because getCount returns that list's size.
            setOnItemClickListener { _, _, position, _ ->
                val device = mLeDevices[position]
                viewModel.setConnectDeviceName(device.name)
                viewModel.setConnectDeviceId(device.address)
                val intent = Intent(this@DeviceScanActivity, DisclaimerActivity::class.java)
                intent.putExtra(DisclaimerActivity.EXTRAS_DEVICE_NAME, device.name)
                intent.putExtra(DisclaimerActivity.EXTRAS_DEVICE_ADDRESS, device.address)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        scanLeDevice(true)
    }

    override fun onPause() {
        super.onPause()
        scanLeDevice(false)
    }

    private fun scanLeDevice(enable: Boolean) {
        if (enable) {
            // Each scan ends after SCAN_PERIOD, which also hides the progress bar.
            mHandler?.postDelayed({
                mBluetoothAdapter?.stopLeScan(mLeScanCallback)
                findViewById<ProgressBar>(R.id.device_scan_progress).visibility = View.GONE
            }, SCAN_PERIOD)
            mBluetoothAdapter?.startLeScan(mLeScanCallback)
        } else {
            // Drops the pending timed stop, so a stop left over from a paused scan cannot end a
            // later scan early.
            mHandler?.removeCallbacksAndMessages(null)
            mBluetoothAdapter?.stopLeScan(mLeScanCallback)
        }
    }

    companion object {
        // BLEConfigActivity and MainActivity ask to turn Bluetooth on with this code.
        val REQUEST_ENABLE_BT = 1
        /**
         * Scan length in milliseconds: 10000 ms is 10 seconds.
         */
        private val SCAN_PERIOD: Long = 10000
    }
}
