/*
 * Lets the user pick a Bluetooth LE device, either from a saved "my devices" list or from a timed
 * LE scan, and hands the chosen name and address back as the activity result. State is shared
 * through the SharedPreferences file "RL-CONFIGURATION": DEVICE_NAME and DEVICE_ADDRESS hold the
 * latest connected device, and MY_DEVICE_LIST holds a Gson JSON array of saved devices. onCreate
 * decides demo mode from the stored name and, outside it, builds the saved rows, the Handler and
 * the adapter that onResume needs before it starts a scan. Picking a device stores it as latest,
 * finishes (which stops the scan) and starts a fresh instance.
 */
package com.example.rifeprojectv2.ui.ble

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.example.rifeprojectv2.DeviceScanActivity
import com.example.rifeprojectv2.DisclaimerActivity
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.ui.ble.model.MyBluetoothDevice
import com.example.rifeprojectv2.util.alphaClick
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class BLEConfigActivity : LocalizeAppCompatActivity() {

    /// bluetooth Adapter and response ////////////////////////////////////////////////////////////
    private var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * Set true when a scan starts and false when it is stopped, either directly or by the posted
     * timeout.
     */
    private var mScanning: Boolean = false
    /**
     * Created in onCreate only outside demo mode; while it is null, scanLeDevice posts no timeout
     * and the scan is not stopped automatically.
     */
    private var mHandler: Handler? = null

    /**
     * Results arrive off the main thread, so the work hops to the UI thread, where the ListView
     * reads the adapter's list. Devices without a name, and devices whose address is already in
     * the saved list, are not offered again.
     */
    private val mLeScanCallback = BluetoothAdapter.LeScanCallback { device, _, _ ->
        this.runOnUiThread {
            if (device.name != null) {
                if (device.name.isNotEmpty()) {
                    var isExist: Boolean = false
                    // Each scan result re-reads and re-parses MY_DEVICE_LIST from preferences.
                    for (temp in getMyDevicesList()) {
                        if (temp.address == device.address) {
                            isExist = true
                            break
                        }
                    }
                    if (!isExist) {
                        mLeDeviceListAdapter?.addDevice(device)
                        mLeDeviceListAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /// Adapter for holding devices found through scanning
    private var mLeDeviceListAdapter: LeDeviceListAdapter? = null
    /**
     * Backs the scan ListView; row positions index mLeDevices directly, which the item-click
     * listener relies on through getDevice.
     */
    private inner class LeDeviceListAdapter : BaseAdapter() {
        private val mLeDevices: ArrayList<BluetoothDevice> = ArrayList()
        private val mInflator: LayoutInflater = this@BLEConfigActivity.layoutInflater

        /**
         * BluetoothDevice.equals compares addresses, so repeated advertisements from one device
         * add a single entry.
         */
        fun addDevice(device: BluetoothDevice) {
            if (!mLeDevices.contains(device)) {
                mLeDevices.add(device)
            }
        }

        fun getDevice(position: Int): BluetoothDevice {
            return mLeDevices[position]
        }

        fun clear() {
            mLeDevices.clear()
        }

        override fun getCount(): Int {
            return mLeDevices.size
        }

        override fun getItem(i: Int): Any {
            return mLeDevices[i]
        }

        /**
         * The position doubles as the id; no stable ids are kept.
         */
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        /**
         * Recycles rows: a freshly inflated row gets a ViewHolder stored in its tag, and a
         * recycled row reuses that holder instead of calling findViewById again.
         */
        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
            val viewHolder: ViewHolder
            var view = view
            // General ListView optimization code.
            if (view == null) {
                view = mInflator.inflate(R.layout.ble_config_activity_item, null)
                viewHolder = ViewHolder()
                viewHolder.deviceName = view.findViewById(R.id.device_name)
                viewHolder.deviceAddress = view.findViewById(R.id.device_address)
                view.tag = viewHolder
            } else {
                viewHolder = view.tag as ViewHolder
            }

            val device = mLeDevices[i]
            val deviceName = device.name
            if (deviceName != null && deviceName.isNotEmpty()) {
                viewHolder.deviceName?.text = deviceName
                viewHolder.deviceAddress?.text = device.address
            } else {
                // Unnamed devices are hidden rather than removed, so positions still line up with
                // mLeDevices.
                view!!.visibility = View.GONE
            }
            return view!!
        }
    }

    /**
     * Caches the two text views of one inflated row.
     */
    class ViewHolder {
        var deviceName: TextView? = null
        var deviceAddress: TextView? = null
    }

    /// Permission request /////////////////////////////////////////////////////////////////////////
    private val permissionRequestCoarseLocation = 456

    /**
     * Receives the answer to the location request made in onCreate; grantResults[0] belongs to the
     * single permission asked.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when(requestCode) {
            permissionRequestCoarseLocation -> {
                // An interrupted request, e.g. one asked again while the first is open, has no result.
                if (grantResults.isEmpty()) return
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "coarse location permission granted")
                } else {
                    // Only informs the user; scanning still goes ahead in onResume.
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Functionality limited")
                    builder.setMessage("Since location access has not been granted, this app will not be able to discover beacons when in the background.")
                    builder.setPositiveButton(android.R.string.ok, null)
                    builder.setOnDismissListener { }
                    builder.show()
                }
            }
        }
    }

    var x: Int = 0

    /**
     * Runs on every return to the foreground. A new adapter is created each time, so the scan list
     * starts empty and a new scan begins. Nothing happens in demo mode or when onCreate found no
     * adapter. If Bluetooth is off, the system enable prompt is launched, but the scan call below
     * still runs at once.
     */
    override fun onResume() {
        super.onResume()

        if (!isDemoMode) {
            if (mBluetoothAdapter != null) {
                if (!mBluetoothAdapter!!.isEnabled) {
                    if (!mBluetoothAdapter!!.isEnabled) {
                        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        startActivityForResult(enableBtIntent, DeviceScanActivity.REQUEST_ENABLE_BT)
                    }
                }
                mLeDeviceListAdapter = LeDeviceListAdapter()
                val listView: ListView = findViewById(R.id.ble_config_activity_list)
                listView.adapter = mLeDeviceListAdapter
                scanLeDevice(true)
            }
        }
    }

    /**
     * Declining the Bluetooth enable prompt closes this screen; other results go to the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish()
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * With true, a stop is posted SCAN_PERIOD (10000 ms) later, which also hides the progress bar,
     * and the scan then starts. With false, the scan stops immediately. Both branches rebuild the
     * options menu afterwards.
     */
    private fun scanLeDevice(enable: Boolean) {
        if (enable) {
            mHandler?.postDelayed({
                mScanning = false
                mBluetoothAdapter?.stopLeScan(mLeScanCallback)
                findViewById<ProgressBar>(R.id.ble_config_activity_scan)?.visibility = View.GONE
            }, SCAN_PERIOD)

            mScanning = true
            mBluetoothAdapter?.startLeScan(mLeScanCallback)
        } else {
            mScanning = false
            mBluetoothAdapter?.stopLeScan(mLeScanCallback)
        }
        invalidateOptionsMenu()
    }

    /// For configuration /////////////////////////////////////////////////////////////////////////
    private val lastConnectDeviceAddress by lazy { getLatestConnectDeviceAddress() }
    /**
     * Both lazy values are read from preferences on first use and then kept for the life of this
     * instance, so later writes by setConnectDeviceDetailToSharePreferences are not seen here.
     */
    private val lastConnectDeviceName by lazy { getLatestConnectDeviceName() }
    /**
     * Set in onCreate; true when the stored latest device name is "DEMO".
     */
    var isDemoMode: Boolean = false

    /**
     * apply() writes asynchronously, so the values reach disk after this returns.
     */
    fun setConnectDeviceDetailToSharePreferences(deviceName: String, deviceAddress: String) {
        val sharedPref = getSharedPreferences("RL-CONFIGURATION", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putString("DEVICE_NAME", deviceName)
        editor.putString("DEVICE_ADDRESS", deviceAddress)
        editor.apply()
    }

    /**
     * "RL-NONE" marks that no device has ever been stored.
     */
    private fun getLatestConnectDeviceAddress(): String {
        val sharedPref = getSharedPreferences("RL-CONFIGURATION", Context.MODE_PRIVATE)
        return sharedPref.getString("DEVICE_ADDRESS", "RL-NONE") ?: "RL-NONE"
    }

    private fun getLatestConnectDeviceName(): String {
        val sharedPref = getSharedPreferences("RL-CONFIGURATION", Context.MODE_PRIVATE)
        return sharedPref.getString("DEVICE_NAME", "RL-NONE") ?: "RL-NONE"
    }

    /**
     * Returns the saved devices, excluding any named "DEMO". If nothing is stored or the JSON
     * fails to parse, the latest connected device (when there is one) is written into the list and
     * returned. That way the next call finds a non-empty list.
     */
    fun getMyDevicesList(): ArrayList<MyBluetoothDevice> {
        val devices = ArrayList<MyBluetoothDevice>()
        val sharedPref = getSharedPreferences("RL-CONFIGURATION", Context.MODE_PRIVATE)
        sharedPref.getString("MY_DEVICE_LIST", null)?.let {
            try {
                val gson = Gson()
                // The anonymous TypeToken subclass keeps the generic List element type, which Gson
                // needs to build MyBluetoothDevice objects.
                val listType = object : TypeToken<List<MyBluetoothDevice>>() {}.type
                devices.addAll(gson.fromJson(it, listType))
            } catch (_: Exception) {}
        }
        // With nothing saved, or unparseable JSON, the last connected device is stored and
        // returned. On first run there is none ("RL-NONE"), so the list stays empty.
        if (devices.isEmpty() && lastConnectDeviceAddress != "RL-NONE") {
            addToMyDevicesList(MyBluetoothDevice(lastConnectDeviceName, lastConnectDeviceAddress))
            devices.add(MyBluetoothDevice(lastConnectDeviceName, lastConnectDeviceAddress))
        }
        // Only the returned copy is filtered; stored "DEMO" entries stay in preferences.
        val noDemoDevices = ArrayList<MyBluetoothDevice>()
        for (temp in devices) {
            if (temp.name != "DEMO") {
                noDemoDevices.add(temp)
            }
        }
        return noDemoDevices
    }

    /**
     * Adds or updates a device by address and rewrites the whole JSON list. For example, a stored
     * [{name "X", address A}] plus {name "Y", address A} becomes [{name "Y", address A}]. If
     * parsing fails, the list restarts from just the new device and overwrites what was stored.
     */
    private fun addToMyDevicesList(myBluetoothDevice: MyBluetoothDevice) {
        val devices = ArrayList<MyBluetoothDevice>()
        val sharedPref = getSharedPreferences("RL-CONFIGURATION", Context.MODE_PRIVATE)
        sharedPref.getString("MY_DEVICE_LIST", null)?.let {
            try {
                val gson = Gson()
                val listType = object : TypeToken<List<MyBluetoothDevice>>() {}.type
                devices.addAll(gson.fromJson(it, listType))
            } catch (_: Exception) {}
        }
        var isContain: Boolean = false
        for (temp in devices) {
            if (temp.address == myBluetoothDevice.address) {
                isContain = true
                temp.name = myBluetoothDevice.name
                break
            }
        }
        if (!isContain) {
            devices.add(myBluetoothDevice)
        }
        val editor = sharedPref.edit()
        editor.putString("MY_DEVICE_LIST", Gson().toJson(devices))
        editor.apply()
    }

    /**
     * Clears and rebuilds the saved-device rows; the row whose address matches the latest
     * connected address shows the connected icon.
     */
    private fun setMyDevices() {
        val myLinearLayout:LinearLayout? = findViewById(R.id.ble_config_activity_my_list)
        myLinearLayout?.let {
            it.removeAllViews()

            for (i in getMyDevicesList()) {
                val row: View = this.layoutInflater.inflate(R.layout.ble_config_activity_item, null)
                row?.let {
                    it.findViewById<TextView>(R.id.device_name)?.text = i.name
                    it.findViewById<TextView>(R.id.device_address)?.text = i.address
                    if (i.address == lastConnectDeviceAddress) {
                        it.findViewById<ImageView>(R.id.device_connected).visibility = View.VISIBLE
                    }
                    // Same selection path as a scan row, except the device is not re-added, since
                    // it is already saved.
                    row.setOnClickListener {
                        val resultIntent = Intent()
                        resultIntent.putExtra(DisclaimerActivity.EXTRAS_DEVICE_NAME, i.name)
                        resultIntent.putExtra(DisclaimerActivity.EXTRAS_DEVICE_ADDRESS, i.address)
                        setResult(Activity.RESULT_OK, resultIntent)
                        setConnectDeviceDetailToSharePreferences(i.name, i.address)
                        finish()
                        // A new instance starts after finish, so it rereads the lazy preferences
                        // and shows the new connected mark.
                        startActivity(Intent(this@BLEConfigActivity, BLEConfigActivity::class.java))
                    }
                    myLinearLayout.addView(row)
                }
            }
        }
    }

    /// Main ///////////////////////////////////////////////////////////////////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ble_config_activity)

        /// get mode
        isDemoMode = lastConnectDeviceName == "DEMO"

        if (!isDemoMode) {
            /// set my devices
            setMyDevices()

            // Created on the main thread, so the scan timeout runs there too.
            mHandler = Handler()
            /// Check location privilege
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), permissionRequestCoarseLocation)
            // The permission request above shows asynchronously, so this check sees the state from
            // before the user answers and can show this dialog alongside the request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("This app needs location access")
                    builder.setMessage("Please grant location access so this app can detect beacons.")
                    builder.setPositiveButton(android.R.string.ok, null)
                    builder.setOnDismissListener { }
                    builder.show()
                }
            }

            /// Check BLE support
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show()
                finish()
            }
            /// Initializes a Bluetooth adapter.
            val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            mBluetoothAdapter = bluetoothManager.adapter
            /// Checks if Bluetooth is supported on the device.
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show()
                finish()
                return
            }

            /// Listener
            findViewById<ListView>(R.id.ble_config_activity_list)?.setOnItemClickListener {_, _, position, _ ->
                val device = mLeDeviceListAdapter?.getDevice(position)
                if (device != null) {
                    val resultIntent = Intent()
                    resultIntent.putExtra(DisclaimerActivity.EXTRAS_DEVICE_NAME, device.name)
                    resultIntent.putExtra(DisclaimerActivity.EXTRAS_DEVICE_ADDRESS, device.address)
                    setResult(Activity.RESULT_OK, resultIntent)
                    setConnectDeviceDetailToSharePreferences(device.name, device.address)
                    // Saves the scanned device so later scans hide it and the saved list shows it.
                    addToMyDevicesList(MyBluetoothDevice(device.name, device.address))
                    finish()
                    startActivity(Intent(this@BLEConfigActivity, BLEConfigActivity::class.java))
                }
            }

        } else {
            /// hide progress bar
            findViewById<ProgressBar>(R.id.ble_config_activity_scan)?.visibility = View.GONE
        }

        /// Back button - main menu
        findViewById<Button>(R.id.button_to_main_menu)?.alphaClick()?.setOnClickListener {
            finish()
        }
    }

    /**
     * Every exit that goes through finish stops the scan and empties the adapter, including a
     * selection just before the relaunch.
     */
    override fun finish() {
        /// Stop BLE scan
        scanLeDevice(false)
        mLeDeviceListAdapter?.clear()
        super.finish()
    }

    companion object {
        /**
         * Compared in onActivityResult to recognise the Bluetooth enable prompt's result.
         */
        val REQUEST_ENABLE_BT = 1
        // Stops scanning after 10 seconds.
        private val SCAN_PERIOD: Long = 10000

        private val PERMISSION_REQUEST_COARSE_LOCATION = 1
    }
}
