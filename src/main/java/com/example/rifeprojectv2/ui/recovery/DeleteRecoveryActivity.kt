/*
 * Shows the current backup's title and message and lets the user delete it through VMRecovery.
 * onCreate asks the view model to load the backup data. When backupFile emits, its observer
 * requests the recovery message, and the recoveryTitle and recoveryMessage observers write the
 * results into the layout. Pressing delete calls deleteRecovery, and a true deleteRecoveryStatus
 * switches the screen to a success state where only the cancel button, relabelled OK, is left.
 */
package com.example.rifeprojectv2.ui.recovery

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import com.example.rifeprojectv2.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class DeleteRecoveryActivity : AppCompatActivity() {
    private val viewModel : VMRecovery by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.re_activity_recovery_delete)

        initialValue()
        initialView()
        initialAction()
        initialObserver()
    }

    private fun initialView() {
        // Re-applies the view's current typeface with bold style, so the font family from the
        // layout is kept.
        findViewById<TextView>(R.id.message).setTypeface(findViewById<TextView>(R.id.message).typeface, Typeface.BOLD)
    }

    private fun initialValue() {
        viewModel.getDataFromBackupFile(this)
    }

    private fun initialAction() {
        findViewById<Button>(R.id.button_delete).setOnClickListener { viewModel.deleteRecovery(this) }

        // Cancel reports RESULT_OK rather than RESULT_CANCELED, so RecoveryActivity finishes as
        // well whether or not a delete happened.
        findViewById<Button>(R.id.button_cancel).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun initialObserver() {
        viewModel.backupFile.observe(this@DeleteRecoveryActivity, Observer {
            viewModel.getRecoveryMessage(this)
        })

        viewModel.recoveryTitle.observe(this@DeleteRecoveryActivity, Observer { title ->
           findViewById<TextView>(R.id.backup_title).text = title
        })

        viewModel.recoveryMessage.observe(this@DeleteRecoveryActivity, Observer { message ->
            findViewById<TextView>(R.id.message).text = message
        })

        // Only a true value changes the screen; on false the delete button stays enabled and can
        // be pressed again.
        viewModel.deleteRecoveryStatus.observe(this@DeleteRecoveryActivity, Observer { isValid ->
            if (isValid) {
                findViewById<TextView>(R.id.backup_title).text = getString(R.string.delete_recovery_success_message)
                // The cancel handler still sets RESULT_OK and finishes, so OK closes this screen
                // and the one that opened it.
                findViewById<Button>(R.id.button_cancel).text = "OK"
                findViewById<Button>(R.id.button_delete).isEnabled = false
                findViewById<Button>(R.id.button_delete).isClickable = false
                findViewById<Button>(R.id.button_delete).visibility = View.INVISIBLE
                findViewById<CardView>(R.id.message_container).setCardBackgroundColor(Color.WHITE)
            }
        })
    }
}
