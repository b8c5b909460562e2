/*
 * Shows the outcome of a backup. The launching intent's extras are passed to the view model, which
 * builds the title text, and the cancel button closes the screen.
 */
package com.example.rifeprojectv2.ui.backup

import android.graphics.Typeface
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.rifeprojectv2.R
import org.koin.androidx.viewmodel.ext.android.viewModel

@Suppress("PrivatePropertyName")
class BackupResultActivity : AppCompatActivity() {
    /**
     * Shared with BackupActivity, which puts the date as a Long in epoch milliseconds and the size
     * as a Long in bytes.
     */
    companion object{
        const val BACKUP_FILE_SIZE_KEY = "FILE-SIZE"
        const val BACKUP_FILE_DATE_KEY = "FILE-DATE"
    }
    private val viewModel by viewModel<VMBackup>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.re_activity_backup_result)
        initialAction()
        // The launching intent's extras hold FILE-DATE and FILE-SIZE; the intent is kept when the
        // screen is recreated, while a restored state bundle lacks those keys.
        initialView(intent.extras)
    }
    private fun initialAction(){
        findViewById<Button>(R.id.button_cancel)
            .setOnClickListener { finish() }
    }
    private fun initialView(bundle: Bundle?){
        findViewById<TextView>(R.id.backup_title)
            .setText(viewModel.getResultMessage(this,bundle))
        // Keeps the view's current typeface and only makes it bold.
        findViewById<TextView>(R.id.message).setTypeface(findViewById<TextView>(R.id.message).typeface, Typeface.BOLD)
    }
}
