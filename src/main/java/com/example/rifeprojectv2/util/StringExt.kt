/*
 * Logs the receiver at debug level under the given tag, prefixed with FAIR-.
 */
package com.example.rifeprojectv2.util

import android.util.Log

fun String.debug(tag: String = "DEBUG") {
    Log.d("FAIR-" + tag, this)
}
