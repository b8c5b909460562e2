/*
 * Watches an EditText's keys for the release of Enter while the field is empty. When the column's
 * data reports that this position should finish, it sets the column's clearFocus flag and calls
 * onEditing with true as the last argument. It passes DONE for a new column and DONE_EDIT for an
 * existing one. It always returns false, so the EditText still handles every key itself.
 */
package com.example.rifeprojectv2.ui.custom

import android.view.KeyEvent
import android.view.View
import android.widget.EditText

internal class FreqKeyListener(private val column: DeveloperProgramColumn, private val et: EditText, private val position: Int) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_ENTER -> {
                if (event.action == KeyEvent.ACTION_UP) {
                    if (et.text.isEmpty()) {
                        // A null data object counts the same as false, so nothing happens.
                        if (column.data?.shouldDone(position) == true) {
                            if (column.isNew) {
                                column.clearFocus = true
                                column.onEditing?.invoke(DeveloperProgramColumn.EditingOf.DONE, column.isNew, true)
                            }else {
                                column.clearFocus = true
                                column.onEditing?.invoke(DeveloperProgramColumn.EditingOf.DONE_EDIT, column.isNew, true)
                            }
                        }
                    }
                }
            }
        }
        return false
    }

}
