/*
 * Runs the backup screen. The backup card checks storage write permission and then shows a confirm
 * dialog, and that dialog's negative button, which carries the backup text, asks the view model to
 * load backup data. The backupData observer passes each value to createBackupFile, and the
 * backupResult observer registers the file with the media scanner and opens BackupResultActivity
 * with its date and size. A separate path, taken on a CREATE_BACKUP_REQUEST_CODE result, zips a
 * file from the app's external files directory into a temporary archive on a worker thread and
 * copies it to the returned Uri.
 */
package com.example.rifeprojectv2.ui.backup

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.dialog.ConfirmBackupDialog
import com.example.rifeprojectv2.ui.dialog.GuideMessageDialog
import com.example.rifeprojectv2.ui.dialog.OnDialogButtonClickListener
import com.example.rifeprojectv2.ui.recovery.RecoveryActivity
import com.example.rifeprojectv2.util.alphaClick
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.koin.androidx.viewmodel.ext.android.viewModel

class BackupActivity : LocalizeAppCompatActivity(), OnDialogButtonClickListener {

    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare request codes, so
     * it reacts to any permission result.
     */
    private val REQUEST_PERMISSION_CODE = 1253
    private val viewModel by viewModel<VMBackup>()// ViewModel for BackupActivity
    private val CREATE_BACKUP_REQUEST_CODE = 1  // Integer constant to identify	the requests
    private val PICK_RESTORE_FILE_REQUEST_CODE =2  // Integer constant to identify	the requests
    private val DATABASE_FILE_NAME = "my_database.db"  // database name constant
    private val SHARED_PREFS_BACKUP_FILE_NAME ="shared_prefs_backup.txt"  // backup_file_name constant
    /**
     * Built once on first use; every show first sets the message again, so the text reflects the
     * view model's current data.
     */
    private val confirmBackupDialog by lazy {
        ConfirmBackupDialog().apply {
            setMessage(viewModel.getMessageForConfirmDialog(this@BackupActivity))
            setPositiveButtonText(this@BackupActivity.getString(R.string.record_and_backup_cancel_button))
            setNegativeButtonText(this@BackupActivity.getString(R.string.record_and_backup_backup_button))
            setMessageGravity(Gravity.LEFT)
        }
    }
    private val guideMessageDialog by lazy {GuideMessageDialog()}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.re_activity_backup)
        initialAction()
        initialObserver()
    }

    /**
     * Records the guide as shown every time the screen stops, even if no backup was made.
     */
    override fun onStop() {
        viewModel.setGuideInBackupIsShowed()
        super.onStop()}

    /**
     * The positive button carries the cancel text, so it only closes the dialog.
     */
    override fun onPositiveButtonClick(dialog: DialogFragment) {
        confirmBackupDialog.dismiss()
    }

    /**
     * Loading data fires the backupData observer, which creates the backup file; the dialog closes
     * right after the request starts.
     */
    override fun onNegativeButtonClick(dialog: DialogFragment) {
        viewModel.loadBackupData()
        confirmBackupDialog.dismiss()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only granted entries are kept, so the dialog shows only when every requested permission
        // was granted: one permission and one grant gives 1 == 1, while an empty grant array from
        // a cancelled request gives 0 != 1 and nothing shows.
        val result = ArrayList<Int>().apply {
            grantResults.forEach { granted ->
                if(granted == PackageManager.PERMISSION_GRANTED) {
                    add(granted)
                }
            }
        }
        if(result.size == permissions.size) {
            confirmBackupDialog.also { it.setMessage(viewModel.getMessageForConfirmDialog(this)) }.show(
                supportFragmentManager,
                "CONFIRM-BACKUP"
            )
        }
    }

    private fun initialAction() {
        findViewById<CardView>(R.id.button_backup).setOnClickListener {
            // When checkPermission returns false it has already started a request, and the dialog
            // then comes from onRequestPermissionsResult instead.
            if(checkPermission())
                confirmBackupDialog.also { it.setMessage(viewModel.getMessageForConfirmDialog(this)) }.show(
                    supportFragmentManager,
                    "CONFIRM-BACKUP"
                )

        }
        findViewById<CardView>(R.id.button_delete).setOnClickListener {
            startActivity(Intent(this, RecoveryActivity::class.java))
        }
        findViewById<Button>(R.id.button_to_main_menu)
            .alphaClick().setOnClickListener { finish() }
        // The guide view is looked up by id each time it is used, here and in onResume; no
        // reference is kept.
        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
            .setGuideButton(
                this,
                findViewById(R.id.guide_icon),
                R.drawable.g1,
                R.drawable.g2,
                true)
        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
            .show(getString(R.string.guide_backup_message_1))
    }

    private fun initialObserver(){
        // Null results are ignored; for a file, scanning makes it visible to other apps before the
        // result screen opens.
        viewModel.backupResult.observe(this) { backupFile ->
            backupFile?.also { file ->
                MediaScannerConnection.scanFile(this,
                    arrayOf(file.absolutePath),
                    null,
                    null)
                startActivity(Intent(this,
                    BackupResultActivity::class.java).apply {
                    // Epoch milliseconds as a Long; the current time is used when no backup data
                    // has been loaded.
                    val date = viewModel.backupData.value?.createdDate ?: Date().time
                    // Size in bytes; File.length returns 0 if the file does not exist.
                    val size = file.length()
                    putExtra(BackupResultActivity.BACKUP_FILE_DATE_KEY,date)
                    putExtra(BackupResultActivity.BACKUP_FILE_SIZE_KEY,size)
                })}}
        // Every new value creates a backup file, so each successful load leads to one file and one
        // result screen.
        viewModel.backupData.observe(this){
            viewModel.createBackupFile(this, it)
        }
    }


    private fun checkPermission(): Boolean {
        var permissionGranted = true
        // Below API 23 the permission is granted at install time, so true is returned without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_PERMISSION_CODE)
                permissionGranted = false
            }
        }
        return permissionGranted
    }
    override fun onResume() {
        super.onResume()
        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).checkGuide()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != RESULT_OK)// If the user DIDN'T say "OK", then ignore the result.
            return

        when (requestCode) {
            CREATE_BACKUP_REQUEST_CODE -> {
                // A missing Uri ends in the early return of backupDatabaseOnSeparateThread.
                val saveToThisUri = data?.data
                backupDatabaseOnSeparateThread(saveToThisUri)
            }
        }
    }

    private fun backupDatabaseOnSeparateThread(backupFileUri: Uri?) {
        if (backupFileUri == null) return
        // Both locals are touched only inside the worker thread.
        var zipped = false
        val pathList = ArrayList<File>()
        val t = Thread {
            try {
                // getExternalFilesDir may return null when storage is unavailable; path!! then
                // throws, the catch ends the thread, and nothing is copied.
                val path = this.getExternalFilesDir("RIFELIFE/backup")
                val backupFile = File(path, "rifelife_backup.txt")
                pathList.add(backupFile)
                // Archives the single text file as temp.dtt in the same directory; false skips the
                // copy.
                zipped =  zip(pathList, path!!.path, "temp.dtt")
                if(zipped){
                    val file = File(path, "temp.dtt")
                    val tempFileUri = Uri.fromFile(file)
                    val inputStream = contentResolver.openInputStream(tempFileUri)
                    // The input stream is closed here if the target cannot be opened.
                    val outputStream = try { contentResolver.openOutputStream(backupFileUri) } catch (e: Exception) { inputStream?.close(); throw e }
                    val copied = copyFileUsingStreams(inputStream, outputStream)
                    // The temporary archive is deleted only after a complete copy; otherwise it
                    // stays in the directory.
                    if(copied) file.delete()
                }
            } catch (e: Exception) { return@Thread }
            finally{
                // Runs on success and failure, but only schedules deletion for when the VM exits
                // rather than deleting now.
                pathList.forEach{ it.deleteOnExit() }
            }
        }
        t.isDaemon = false
        t.start()
    }
    /**
     * Writes each file as one entry and returns false on any exception after the finally blocks
     * have closed the streams; a partial archive may then remain at the path.
     */
    fun zip(filesBeingZipped: List<File>, zipDirectory: String,zipFileName: String): Boolean {
        try {
            // The same 80000 bytes sizes both the read array and the BufferedInputStream.
            val buffer = 80000
            val zipFilePath = "$zipDirectory/$zipFileName"
            // FileOutputStream replaces any existing file with this name.
            val dest: OutputStream = FileOutputStream(zipFilePath)
            val out = ZipOutputStream(
                BufferedOutputStream(dest)
            )
            val data =
                ByteArray(buffer)
            // The streams are closed in the finally blocks, also when a file cannot be opened or read.
            try {
                for (i in filesBeingZipped.indices) {
                    val fi = FileInputStream(filesBeingZipped[i])
                    val origin = BufferedInputStream(fi, buffer)
                    try {
                        // entries are stored by file name only, without the directory part
                        val entry = ZipEntry(
                            filesBeingZipped[i].path.substring(
                                filesBeingZipped[i].path.lastIndexOf("/") + 1
                            )
                        )
                        out.putNextEntry(entry)
                        var count: Int
                        // read returns -1 at end of file; a 200000-byte file is written as chunks
                        // of 80000, 80000 and 40000 bytes.
                        while (origin.read(data, 0, buffer).also { count = it } != -1) { out.write(data, 0, count) }
                    } finally {
                        origin.close()
                    }
                }
            } finally {
                // Closing the ZipOutputStream finishes the archive and closes the underlying file
                // stream.
                out.close()
            }

        } catch (e: Exception) { return false }
        return true
    }
    /**
     * Read and write errors, including a null stream hitting !!, become false, but an IOException
     * thrown while closing in the finally block still propagates, as the annotation declares to
     * Java callers.
     */
    @Throws(IOException::class)
    fun copyFileUsingStreams(inputStream: InputStream?, outputStream: OutputStream?): Boolean {
        var completed = false
        try {
            val buffer = ByteArray(1024)
            var len: Int
            // Stops when read returns 0 or -1; the result is true only after this loop ends
            // normally.
            while (inputStream!!.read(buffer).also { len = it } > 0) outputStream!!.write(buffer, 0, len)
            completed = true
        } catch (e: Exception) { return false }
        finally {
            try {
                inputStream?.close()
            } finally { outputStream?.close() }
        }
        return completed
    }

    }
