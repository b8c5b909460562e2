/*
 * Callback that reports a selected developer program by its integer id.
 */
package com.example.rifeprojectv2.ui.frequency

interface OnDeveloperProgramSelect {
    fun onDeveloperProgramSelected(id: Int)
}
