@file:JvmName("MainActivityKt")

package com.example.rifeprojectv2

/**
 * Cache key for the chosen language code, read and written through getCache and setCache.
 */
const val SELETED_LNG = "selected_lng"
