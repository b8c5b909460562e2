/*
 * Enum with exactly two constants, LEFT and RIGHT, naming a swipe direction.
 */
package com.example.rifeprojectv2.custom

enum class SWIPE {
    LEFT,
    RIGHT
}
