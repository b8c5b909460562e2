/*
 * Moves a Calendar in place to its day's midnight and returns the same instance.
 */
package com.example.rifeprojectv2.util

import java.util.Calendar

/**
 * Calendar 日付初期化
 */
fun Calendar.resetDay(): Calendar {
    this.set(Calendar.HOUR_OF_DAY, 0)
    this.set(Calendar.MINUTE, 0)
    this.set(Calendar.SECOND, 0)
    this.set(Calendar.MILLISECOND, 0)
    return this
}
