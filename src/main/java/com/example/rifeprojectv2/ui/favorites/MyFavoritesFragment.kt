package com.example.rifeprojectv2.ui.favorites

/**
 * Argument bundle keys, private so they are visible only in this file.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
