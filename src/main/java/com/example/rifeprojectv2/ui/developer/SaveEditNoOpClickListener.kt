/*
 * A singleton click listener whose onClick ignores every click it receives.
 */
package com.example.rifeprojectv2.ui.developer

import android.view.View

object SaveEditNoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {}
}
