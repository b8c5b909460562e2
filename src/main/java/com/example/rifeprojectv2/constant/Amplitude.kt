/*
 * Amplitude options, each carrying its sign symbol as a string.
 */
package com.example.rifeprojectv2.constant

enum class Amplitude(val value: String) {
    PLUS_MINUS("±"), PLUS("+")
}
