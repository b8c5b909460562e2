package com.example.rifeprojectv2.ui.frequency

/**
 * Signals a change with no payload, so receivers must read the state themselves.
 */
interface OnGuideChange {
    fun onChange()
}
