/*
 * Fixed lookup table from GATT UUID strings to readable names, filled once in the object's init
 * block and read through lookup.
 */
package com.example.rifeprojectv2

import java.util.HashMap

object SampleGattAttributes {

    var attributes = HashMap<String, String>()
    var HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb"
    var CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb"
    init {
        // Sample Services.
        attributes["6e400001-b5a3-f393-e0a9-e50e24dcca9e"] = "UART Service"
        // Sample Characteristics.
        attributes["6e400002-b5a3-f393-e0a9-e50e24dcca9e"] = "TX (Transmitter)"
        attributes["6e400003-b5a3-f393-e0a9-e50e24dcca9e"] = "RX (Receive)"
        attributes["0000180d-0000-1000-8000-00805f9b34fb"] = "Heart Rate Service"
        attributes["0000180a-0000-1000-8000-00805f9b34fb"] = "Device Information Service"
       attributes[HEART_RATE_MEASUREMENT] = "Heart Rate Measurement"
        attributes["00002a29-0000-1000-8000-00805f9b34fb"] = "Manufacturer Name String"
        attributes["19B10000-E8F2-537E-4F6C-D104768A1214"] = "ioTank"
    }

    /**
     * Returns the registered name or defaultName; keys must match exactly, so letter case counts,
     * and CLIENT_CHARACTERISTIC_CONFIG, which init does not add, yields defaultName.
     */
    fun lookup(uuid: String, defaultName: String): String {
        val name = attributes[uuid]
        return name ?: defaultName
    }
}
