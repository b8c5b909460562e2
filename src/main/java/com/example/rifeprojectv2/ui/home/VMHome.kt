/*
 * Keeps the device name and address from the home screen's launch extras; a null bundle leaves
 * both unchanged and a missing key yields an empty string.
 */
package com.example.rifeprojectv2.ui.home

import android.os.Bundle
import com.example.rifeprojectv2.base.BaseViewModel

class VMHome : BaseViewModel() {

    var deviceName: String = ""
        private set

    var deviceAddress: String = ""
        private set

    fun extractData(bundle: Bundle?) {
        bundle?.let {
            deviceName = bundle.getString("DEVICE_NAME") ?: ""
            deviceAddress = bundle.getString("DEVICE_ADDRESS") ?: ""
        }
    }
}
