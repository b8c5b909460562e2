/*
 * Supplies a new ConfirmDeleteDeveloperSetDialog on every call, as a function object with no
 * arguments.
 */
package com.example.rifeprojectv2.ui.developer

import com.example.rifeprojectv2.ui.dialog.ConfirmDeleteDeveloperSetDialog

internal object ConfirmDeleteDialogFactory : () -> ConfirmDeleteDeveloperSetDialog {

    override fun invoke(): ConfirmDeleteDeveloperSetDialog {
        return ConfirmDeleteDeveloperSetDialog()
    }
}
