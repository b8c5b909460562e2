/*
 * Entry screen for an existing backup: it shows the backup title and opens the recover and delete
 * screens as separate activities for a result. getDataFromBackupFile runs in both onCreate and
 * onResume, so coming back from a child screen reloads the data. Each backupFile emission then
 * triggers getRecoveryMessage, whose title is shown through recoveryTitle. When either child
 * returns RESULT_OK this screen finishes too, and onStop reports to the view model that the guide
 * was shown.
 */
package com.example.rifeprojectv2.ui.recovery

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.dialog.GuideMessageDialog
import org.koin.androidx.viewmodel.ext.android.viewModel

class RecoveryActivity : LocalizeAppCompatActivity() {
    private val viewModel: VMRecovery by viewModel()
    /**
     * Request code for the delete screen; the recover screen uses 9900, and onActivityResult tells
     * the two apart by these values.
     */
    private val DELETE_REQUEST_CODE = 3312
    private val guideMessageDialog by lazy {GuideMessageDialog()}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.re_activity_recovery_main)
        initialValue()
        initialAction()
        initialObserver()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other result, such as the default RESULT_CANCELED after a back press in a child,
        // leaves this screen open.
        if (requestCode == DELETE_REQUEST_CODE && resultCode == RESULT_OK){
            finish()
        } else if (requestCode == 9900 && resultCode == RESULT_OK){
            finish()
        }
    }

    override fun onStop() {
        // Runs on every stop, not only when the screen finishes, so simply leaving the screen also
        // marks the guide as shown.
        viewModel.setGuideInRecoveryIsShowed()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // onResume also follows onCreate, so on first start the data load is requested twice.
        initialValue()
    }

    private fun initialValue() {
        viewModel.getDataFromBackupFile(this)
    }

    private fun initialAction() {
        findViewById<Button>(R.id.button_back).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.button_recover).setOnClickListener{
            startActivityForResult(Intent(this, RecoveryDetailActivity::class.java), 9900)
        }

        findViewById<Button>(R.id.button_delete).setOnClickListener {
            startActivityForResult(Intent(this, DeleteRecoveryActivity::class.java), DELETE_REQUEST_CODE)
        }

        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
            .setGuideButton(this, findViewById<ImageView>(R.id.guide_icon), R.drawable.g1, R.drawable.g2)

        // The guide message is shown on every creation of the screen.
        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
            .show(getString(R.string.guide_recovery_message_1))
    }

    private fun initialObserver() {
        viewModel.recoveryTitle.observe(this@RecoveryActivity, Observer { title ->
           findViewById<TextView>(R.id.backup_title).text = title
        })

        // The emitted file is not used here; it only triggers the message request, and this screen
        // observes the title but not recoveryMessage.
        viewModel.backupFile.observe(this@RecoveryActivity, Observer { recoveryFile ->
            viewModel.getRecoveryMessage(this)
        })

        viewModel.backupRaw.observe(this@RecoveryActivity, Observer { recoveryRawText ->
        })
    }
}
