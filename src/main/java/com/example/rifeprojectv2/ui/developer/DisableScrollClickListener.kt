/*
 * A click listener whose handler does nothing, so every click is ignored.
 */
package com.example.rifeprojectv2.ui.developer

import android.view.View

internal object DisableScrollClickListener : View.OnClickListener {
    override fun onClick(v: View) = Unit
}
