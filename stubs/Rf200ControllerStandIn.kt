/*
 * STAND-IN for the RF-200 controller (a host these machines lack): the developer-program editor
 * asks it, when it opens in edit mode, to switch the RF-200 device to BLE pass-through and, on
 * success, to request the device's start-up data. No RF-200 device is present here, so
 * pass-through reports failure (false) and no start-up data is requested. It does none of the
 * app's own work.
 *
 * API: rf200Controller.enableBlePassThrough(act, isEnable)   calls isEnable(false)
 *      rf200Controller.getStartUpDataReq()                   does nothing
 *      Rf200ControllerStandIn.requests                       every call, in order, by name
 */
package stubs

import android.app.Activity

object Rf200ControllerStandIn {
    val requests = mutableListOf<String>()

    fun enableBlePassThrough(act: Activity, isEnable: (Boolean) -> Unit) {
        requests.add("enableBlePassThrough")
        isEnable(false)
    }

    fun getStartUpDataReq() {
        requests.add("getStartUpDataReq")
    }
}

val rf200Controller = Rf200ControllerStandIn
