/*
 * STAND-IN for the Bluetooth LE frequency device the app drives (a host these machines lack).
 * It plays that device under Robolectric's Bluetooth shadows, for the start command and the tests;
 * it does none of the app's own work.
 *
 * API (call install first, once the Robolectric Application exists):
 *   BleDeviceStandIn.install(app)  Bluetooth adapter on, BLE feature and Bluetooth/location
 *                                  permissions granted, one device NAME at ADDRESS; clears `written`
 *   BleDeviceStandIn.deliverScan() reports the device to every LE scan the app has running
 *                                  (the LeScanCallbacks registered with the adapter)
 *   BleDeviceStandIn.written       every command string the app wrote to the device, in order
 *   BleDeviceStandIn.dropLink()    the device goes out of reach (GATT reports disconnected); a
 *                                  reconnect the app tries meanwhile waits until comeBack()
 *   BleDeviceStandIn.comeBack()    the device is in reach again and answers a waiting reconnect
 *   BleDeviceStandIn.renewServices() the next service discovery offers newly built service and
 *                                  characteristic objects, as a real stack does on each discovery
 *
 * When the app connects (BluetoothDevice.connectGatt) the device reports "connected" through the
 * app's BluetoothGattCallback, posted on the main looper as the real stack calls back later, and
 * discoverServices offers five services: the 2nd characteristic of the 5th is the command
 * characteristic that PlaySelectedFrequencyService.sendDataToConnectedDevice writes to.
 */
package stubs

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

object BleDeviceStandIn {
    const val NAME = "RL-STAND-IN"
    const val ADDRESS = "00:11:22:33:44:55"

    private val commands = CopyOnWriteArrayList<String>()
    @Volatile private var inReach = true
    @Volatile private var waitingReconnect: (() -> Unit)? = null
    val written: List<String> get() = commands

    lateinit var adapter: BluetoothAdapter
        private set
    lateinit var device: BluetoothDevice
        private set

    fun install(app: Application) {
        commands.clear()
        inReach = true
        waitingReconnect = null
        adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        // The adapter hands out this same instance for ADDRESS from now on (getRemoteDevice).
        device = adapter.getRemoteDevice(ADDRESS)
        shadowOf(device).setName(NAME)
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val shadowGatt = shadowOf(gatt)
            shadowGatt.setGattCallback(Recorder(shadowGatt.gattCallback))
            services().forEach(shadowGatt::addDiscoverableService)
            Handler(Looper.getMainLooper()).post { shadowGatt.notifyConnection(ADDRESS) }
        }
    }

    fun deliverScan() {
        shadowOf(adapter).leScanCallbacks.toList().forEach { it.onLeScan(device, -50, ByteArray(0)) }
    }

    fun dropLink() {
        inReach = false
        shadowOf(device).bluetoothGatts.lastOrNull()?.let { shadowOf(it).notifyDisconnection(ADDRESS) }
    }

    fun comeBack() {
        inReach = true
        waitingReconnect?.let { Handler(Looper.getMainLooper()).post(it) }
        waitingReconnect = null
    }

    fun renewServices() {
        val gatt = shadowOf(device).bluetoothGatts.last()
        gatt.services.toList().forEach(shadowOf(gatt)::removeDiscoverableService)
        services().forEach(shadowOf(gatt)::addDiscoverableService)
    }

    /** Records what reaches the command characteristic, then hands every event to the app's callback. */
    private class Recorder(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            val report = { app.onConnectionStateChange(gatt, status, newState) }
            if (newState == BluetoothProfile.STATE_CONNECTED && !inReach) waitingReconnect = report else report()
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

        override fun onCharacteristicWrite(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            commands += String(c.value ?: ByteArray(0), Charsets.UTF_8)
            app.onCharacteristicWrite(gatt, c, status)
        }

        @Deprecated("API 33") override fun onCharacteristicRead(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) =
            app.onCharacteristicRead(gatt, c, status)

        @Deprecated("API 33") override fun onCharacteristicChanged(gatt: BluetoothGatt, c: BluetoothGattCharacteristic) =
            app.onCharacteristicChanged(gatt, c)

        override fun onDescriptorWrite(gatt: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) =
            app.onDescriptorWrite(gatt, d, status)
    }

    /** The shadow keeps discoverable services in a HashSet: small distinct hash codes keep this order. */
    private class OrderedService(uuid: String, private val order: Int) :
        BluetoothGattService(UUID.fromString(uuid), SERVICE_TYPE_PRIMARY) {
        override fun hashCode() = order
    }

    private fun services(): List<BluetoothGattService> {
        val uart = OrderedService("6e400001-b5a3-f393-e0a9-e50e24dcca9e", 4)
        uart.addCharacteristic(BluetoothGattCharacteristic(
            UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ))
        uart.addCharacteristic(BluetoothGattCharacteristic( // the command characteristic
            UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"),
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE))
        return listOf(
            OrderedService("00001800-0000-1000-8000-00805f9b34fb", 0), // generic access
            OrderedService("00001801-0000-1000-8000-00805f9b34fb", 1), // generic attribute
            OrderedService("0000180a-0000-1000-8000-00805f9b34fb", 2), // device information
            OrderedService("0000180f-0000-1000-8000-00805f9b34fb", 3), // battery
            uart
        )
    }
}
