/*
 * Shared single instance whose onClick ignores the clicked view, even null.
 */
package com.example.rifeprojectv2.ui.frequency

import android.view.View

// No-op click listener
internal object AddToFavoritesClickListener: View.OnClickListener {
    override fun onClick(p0: View?) {

    }
}
