/*
 * Mutable holder pairing an alphabet string with an integer index.
 */
package com.example.rifeprojectv2.ui.frequency

data class SearchIndex (
    var alphabet: String,
    var index: Int
)
