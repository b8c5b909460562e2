/*
 * Saves the chosen device's name and id to shared preferences under keys from RLConstant, each
 * setter applying its own edit.
 */
package com.example.rifeprojectv2.business.scan

import android.content.SharedPreferences
import com.example.rifeprojectv2.constant.RLConstant

class ScanDeviceUseCase(
    private val sharedPreferences: SharedPreferences
){

    fun setConnectDeviceName(name: String) {
        sharedPreferences.edit()
            .putString(RLConstant.EXTRAS_DEVICE_NAME, name)
            .apply()
    }

    /**
     * The id is stored under the address key, so readers of EXTRAS_DEVICE_ADDRESS get this value.
     */
    fun setConnectDeviceId(id: String) {
        sharedPreferences.edit()
            .putString(RLConstant.EXTRAS_DEVICE_ADDRESS, id)
            .apply()
    }

}
