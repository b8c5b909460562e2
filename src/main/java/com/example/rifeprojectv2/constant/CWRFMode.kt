/*
 * Two modes, CW and RF, each with a matching string value.
 */
package com.example.rifeprojectv2.constant

enum class CWRFMode(val value: String) {
    CW("CW"), RF("RF")
}
