/*
 * Play status codes: "-" finished, "S" not finished, "P" paused.
 */
package com.example.rifeprojectv2.constant

enum class PlayStatus(val value: String) {
    FINISH("-"), NOT_FINISH("S"), PAUSE("P")
}
