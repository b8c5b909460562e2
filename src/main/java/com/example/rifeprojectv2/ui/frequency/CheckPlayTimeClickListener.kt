/*
 * Shared single instance; any click, including a null view, changes nothing.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.View

// No-op click listener
internal object CheckPlayTimeClickListener: View.OnClickListener{
    override fun onClick(p0: View?) {}

}
