/*
 * Mutable holder pairing an alphabet string with a minimum and maximum index.
 */
package com.example.rifeprojectv2.ui.frequency

data class SearchRange(var alphabet: String, var minIndex: Int, var maxIndex: Int)
