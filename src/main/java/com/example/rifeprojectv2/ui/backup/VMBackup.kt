/*
 * Writes one JSON backup file to the app's external files directory, reads it back for a
 * confirmation message, and formats the messages around it. createBackupFile first runs the
 * favorites backup and copies the "FQ_PLAYING" preference into "FQ_PLAYING_BU". It then serializes
 * the BackupDataModel with Gson to a temporary file, renames that over the old backup, and posts
 * the File, or null, to backupResult. getMessageForConfirmDialog finds and reads that same file
 * through backupFileExist and getDataFromBackupFile. loadBackupData posts the use case's data to
 * backupData, and getResultMessage formats a date and size passed in Bundle extras.
 */
package com.example.rifeprojectv2.ui.backup

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.business.backup.BackupUseCase
import com.example.rifeprojectv2.data.model.BackupDataModel
import com.example.rifeprojectv2.ui.favorites.MyFavoritesDataManager
import com.google.gson.Gson
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VMBackup(private val usecase: BackupUseCase) : BaseViewModel() {
    /**
     * Gets the written File after a successful rename, or null when an IOException is caught;
     * postValue lets the caller run this off the main thread.
     */
    private val _backupResult = MutableLiveData<File?>()
    val backupResult: LiveData<File?> = _backupResult

    fun createBackupFile(context: Context, backupData: BackupDataModel) {

        try {
            val favoritesManager = MyFavoritesDataManager()
            // initialize runs before backUpData on the same new manager.
            favoritesManager.initialize(context)
            favoritesManager.backUpData()

            val existSharedPreference = context.getSharedPreferences("FQ_PLAYING", Context.MODE_PRIVATE)
            val existData = existSharedPreference.getString("data",null)
            // Only a stored, non-null value is copied; with no value, the old "FQ_PLAYING_BU"
            // entry is left as it is.
            existData?.let {
                val preference = context.getSharedPreferences("FQ_PLAYING_BU", Context.MODE_PRIVATE).edit()
                preference.putString("data",it)
                preference.apply()
            }

            val externalFileDirectory =
                context.getExternalFilesDir("RIFELIFE/backup")
            if (externalFileDirectory?.exists() != true) {
                externalFileDirectory?.mkdirs()
            }
            val fileName = "rifelife_backup.txt"
            val file = File(externalFileDirectory, fileName)
            // The new backup is written to a temporary file first, so a failed write leaves the
            // previous backup in place.
            val tempFile = File(externalFileDirectory, "$fileName.tmp")

            val fos = FileOutputStream(tempFile)
            try {
                val out = OutputStreamWriter(fos)
                out.write(Gson().toJson(backupData))
                out.flush()
                // The sync pushes the bytes to the device before the rename, so the renamed file
                // holds the whole JSON.
                fos.fd.sync()
                out.close()
            } finally {
                // Closes the stream even when a write throws; after out.close has closed it, this
                // second close does nothing.
                fos.close()
            }
            // Only one backup file is kept, so the written backup replaces the previous one.
            if (file.exists()) {
                file.delete()
            }
            // renameTo reports failure by returning false, so it is turned into an IOException
            // that the catch below handles.
            if (!tempFile.renameTo(file)) throw IOException("Cannot rename $tempFile")
            _backupResult.postValue(file)
        } catch (e: IOException) {
            Log.e("Exception", "File write failed: $e")
            _backupResult.postValue(null)
        }
    }

    fun getMessageForConfirmDialog(context: Context): String {
        // The pattern gives year/month/day and 24-hour time in the device's locale.
        val defaultFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        // When a backup exists, the message shows both the current time and the backup's
        // createdDate, read as epoch milliseconds.
        // An empty or cut backup file, which Gson reads as null or rejects, counts as no backup.
        val backupData = if (backupFileExist(context)) runCatching {
            val dataFromBackupFile =
                getDataFromBackupFile(context)
            Gson()
                .fromJson(dataFromBackupFile, BackupDataModel::class.java)
        }.getOrNull() else null
        return if (backupData != null) {
            val firstPart = context.resources.getString(
                R.string.record_and_backup_exist_dialog_message,
                defaultFormat.format(Date()),
                defaultFormat.format(Date(backupData.createdDate))
            )
            // Both branches add the second message after a blank line.
            firstPart
                .plus("\n\n")
                .plus(context.resources.getString(R.string.record_and_backup_not_exist_dialog_message))
        } else {
            val strings =
                context.resources.getString(
                    R.string.record_and_backup_exist_dialog_no_backup_message,
                    defaultFormat.format(Date())
                ) +
                        "\n\n" +
                        "${context.resources.getString(R.string.record_and_backup_not_exist_dialog_message)}\n            "
            // The last line holds only spaces, so trimIndent drops it; this also removes any
            // indent that all non-blank lines share.
            return strings.trimIndent()
        }
    }
    /**
     * Holds the latest data posted by loadBackupData.
     */
    private val _backupData = MutableLiveData<BackupDataModel>()
    val backupData: LiveData<BackupDataModel>
        get() = _backupData
    fun loadBackupData() {
        // The use case's result is posted from the coroutine, so observers see it once the call
        // returns.
        viewModelScope.launch {
            val data = usecase.getDataFromLocalDatabase()
            _backupData.postValue(data)
        }
    }
    /**
     * Besides checking, this creates the backup directory when it is missing.
     */
    private fun backupFileExist(context: Context): Boolean {
        val externalFileDirectory =
            context.getExternalFilesDir("RIFELIFE/backup")
        if (externalFileDirectory?.exists() != true) {
            externalFileDirectory?.mkdirs()
        }
        val fileName = "rifelife_backup.txt"
        val file = File(externalFileDirectory, fileName)
        return file.exists()
    }

    private fun getDataFromBackupFile(context: Context): String {
        val externalFileDirectory = context.getExternalFilesDir("RIFELIFE/backup")
        val fileName = "rifelife_backup.txt"
        val file = File(externalFileDirectory, fileName)
        return if (file.exists()) {
            // Reads the whole file at once and decodes it as UTF-8; use closes the stream.
            FileInputStream(file).use { it.readBytes() }.toString(Charsets.UTF_8)
        } else {
            ""
        }
    }

    fun getResultMessage(context: Context, extras: Bundle?): String {
        val defaultFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        // A null Bundle or a missing key gives 0, so the time shown is the epoch start.
        val fileDate = extras?.getLong(BackupResultActivity.BACKUP_FILE_DATE_KEY) ?: 0
        val fileSize = extras?.getLong(BackupResultActivity.BACKUP_FILE_SIZE_KEY) ?: 0
        val timestamp = defaultFormat.format(Date(fileDate))
        return context.resources.getString(
            R.string.record_and_backup_current_backup_data_file_message,
            timestamp,
            fileSize.toFloat().div(1024f).div(1024f)
        )
    }
}
