/*
 * Maps each supported language to its two-letter code string.
 */
package com.valtarex.demo_8.view.constant

enum class RLLanguage(val value: String) {
    JAPANESE("ja"), ENGLISH("en")
}
