/*
 * Bluetooth device record pairing a changeable name with a fixed address.
 */
package com.example.rifeprojectv2.ui.ble.model

data class MyBluetoothDevice(
    var name: String,
    val address: String
)
