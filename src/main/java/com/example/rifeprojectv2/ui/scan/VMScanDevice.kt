/*
 * Passes the chosen device's name and ID straight to the scan use case and holds no state of its
 * own.
 */
package com.example.rifeprojectv2.ui.scan

import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.business.scan.ScanDeviceUseCase

class VMScanDevice(private val usecase: ScanDeviceUseCase): BaseViewModel() {

    fun setConnectDeviceName(name: String){
        usecase.setConnectDeviceName(name)
    }

    fun setConnectDeviceId(id: String){
        usecase.setConnectDeviceId(id)
    }
}
