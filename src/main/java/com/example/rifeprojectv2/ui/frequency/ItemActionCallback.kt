/*
 * Row action callbacks; each one takes the item position except onVolClick.
 */
package com.example.rifeprojectv2.ui.frequency

interface ItemActionCallback {
    fun onTimerClick(position: Int)
    fun onCWRFClick(position: Int)
    fun onVolumeClick(position: Int)
    fun onFrequencyModeClick(position: Int)
    fun onVolClick()
}
