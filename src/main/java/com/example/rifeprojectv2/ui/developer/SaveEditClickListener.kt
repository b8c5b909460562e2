/*
 * Leaves the activity's edit mode on click. It restores scrolling, hides the hold header and save
 * buttons, shows the normal action buttons, clears the edit flag and the current selection, then
 * reloads the developer program.
 */
package com.example.rifeprojectv2.ui.developer

import android.view.View
import android.widget.LinearLayout

import com.example.rifeprojectv2.R

class SaveEditClickListener(private val activity: DeveloperProgramActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        with(activity) {
            enableScroll()
            // The header's listener is removed before hiding it, and the safe calls skip any view
            // absent from the layout.
            findViewById<LinearLayout>(R.id.view_hold_header)?.setOnClickListener(null)
            findViewById<LinearLayout>(R.id.view_hold_header)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.action_button_container_save)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.action_button_container)?.visibility = View.VISIBLE
            isEditting = false
            viewModel.clearCurrentSelectedIndex()
            viewModel.loadDeveloperProgram()
        }
    }
}
