package com.example.rifeprojectv2.ui.calendar

/**
 * Package-level mutable counter that starts at zero.
 */
var hc :Int=0
