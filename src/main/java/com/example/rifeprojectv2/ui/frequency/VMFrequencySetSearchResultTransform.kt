package com.example.rifeprojectv2.ui.frequency

/**
 * Identity transform applied to each search result string.
 */
internal val searchResultTransform: (String) -> CharSequence = { value: String -> value }
