/*
 * Confirmation screen for restoring the backup: it loads the backup data through VMRecovery, shows
 * its title and message, and calls startRecovery when recover is pressed. As in the other recovery
 * screens, a backupFile emission triggers getRecoveryMessage, whose output reaches the title and
 * message views. A true recoveryStatus switches to a finished state and sets RESULT_OK, which
 * makes RecoveryActivity close once this screen ends.
 */
package com.example.rifeprojectv2.ui.recovery

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.example.rifeprojectv2.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class RecoveryDetailActivity : AppCompatActivity() {
    /**
     * The Koin viewModel() delegate scopes this VMRecovery to this activity, so its state is
     * separate from the instance in RecoveryActivity.
     */
    private val viewModel : VMRecovery by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.re_activity_recovery_detail)

        initialValue()
        initialAction()
        initialObserver()
    }

    private fun initialValue() {
        viewModel.getDataFromBackupFile(this)
    }

    private fun initialAction() {
        findViewById<Button>(R.id.button_recover).setOnClickListener { viewModel.startRecovery(this) }
        // If a recovery already succeeded, the earlier RESULT_OK still applies when this finishes;
        // otherwise the result stays at its default.
        findViewById<Button>(R.id.button_cancel).setOnClickListener { finish() }
    }

    private fun initialObserver() {
        viewModel.recoveryTitle.observe(this@RecoveryDetailActivity, Observer { title ->
            findViewById<TextView>(R.id.backup_title).text = title
        })

        viewModel.recoveryMessage.observe(this@RecoveryDetailActivity, Observer { message ->
            findViewById<TextView>(R.id.message).text = message
        })

        viewModel.recoveryStatus.observe(this@RecoveryDetailActivity, Observer { status ->
            if (status) {
                findViewById<Button>(R.id.button_cancel).text = "OK"
                findViewById<Button>(R.id.button_recover).isEnabled = false
                findViewById<Button>(R.id.button_recover).isClickable = false
                findViewById<Button>(R.id.button_recover).visibility = View.INVISIBLE
                // Setting the result does not close the screen; the user still presses the
                // relabelled OK button to finish.
                setResult(Activity.RESULT_OK)
            }
        })

        viewModel.backupFile.observe(this@RecoveryDetailActivity, Observer {
            viewModel.getRecoveryMessage(this)
        })

        viewModel.backupRaw.observe(this@RecoveryDetailActivity, Observer { recoveryRawText ->

        })
    }
}
