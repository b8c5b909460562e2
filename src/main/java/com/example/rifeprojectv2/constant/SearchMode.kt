/*
 * Two search modes, text or tab, with no attached data.
 */
package com.example.rifeprojectv2.constant

enum class SearchMode {
    TEXT, TAB
}
