/*
 * Callback for a dialog's two buttons; each method receives the dialog that was clicked.
 */
package com.example.rifeprojectv2.ui.dialog

import androidx.fragment.app.DialogFragment

interface OnDialogButtonClickListener {
  fun onNegativeButtonClick(dialog: DialogFragment)
  fun onPositiveButtonClick(dialog: DialogFragment)
}
