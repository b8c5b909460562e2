/*
 * Drives the backup-recovery screen and reports results through LiveData. It loads a JSON backup
 * file from app-specific external storage, then describes, restores or deletes it.
 * getDataFromBackupFile must run first, since getRecoveryMessage and startRecovery read the file
 * and the model it posts. Restoring and deleting also act on the favorites manager and on the
 * play-queue copy kept in the FQ_PLAYING_BU preferences.
 */
package com.example.rifeprojectv2.ui.recovery

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.business.recovery.RecoveryUseCase
import com.example.rifeprojectv2.data.model.BackupDataModel
import com.example.rifeprojectv2.ui.favorites.MyFavoritesDataManager
import com.google.gson.Gson

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

class VMRecovery(private val usecase: RecoveryUseCase) : BaseViewModel() {

    private val _recoveryTitle = MutableLiveData<String>()
    val recoveryTitle: LiveData<String> = _recoveryTitle

    private val _recoveryMessage = MutableLiveData<String>()
    val recoveryMessage: LiveData<String> = _recoveryMessage

    private val _recoveryStatus = MutableLiveData<Boolean>()
    val recoveryStatus: LiveData<Boolean> = _recoveryStatus

    private val _deleteRecoveryStatus = MutableLiveData<Boolean>()
    val deleteRecoveryStatus: LiveData<Boolean> = _deleteRecoveryStatus

    private val _backupFile = MutableLiveData<File>()
    val backupFile: LiveData<File> = _backupFile

    private val _backupRaw = MutableLiveData<BackupDataModel>()
    val backupRaw:LiveData< BackupDataModel> = _backupRaw

    /**
     * Reads the values getDataFromBackupFile posted, so those posts must have been delivered
     * before this runs; the text goes to recoveryTitle.
     */
    fun getRecoveryMessage(context: Context) {
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        // Converts bytes to megabytes with two decimals, e.g. 1572864 bytes gives 1.5 and so
        // "1.50"; with no posted file the size is "0.00".
        val size= _backupFile.value?.let { "%.2f".format((it.length() / (1024f)) / (1024f)) } ?: "0.00"
        if (((_backupFile.value?.exists()) == true)){
            // A missing model or date falls back to 0, which formats as the epoch in the device's
            // time zone.
            val millisecond = _backupRaw.value?.createdDate ?: 0L
            _recoveryTitle.postValue(context.resources.getString(R.string.recovery_data_message, sdf.format(Date(millisecond)) ,size))
        }
        else{
            _recoveryTitle.postValue(context.resources.getString(R.string.recovery_data_message_none))
        }
    }

    /**
     * Restores favorites and the play queue synchronously, then hands the parsed backup to the use
     * case in a coroutine; status and message are posted only after recoveryData returns.
     */
    fun startRecovery(context: Context) {
        val manager = MyFavoritesDataManager()
        manager.initialize(context, true)
        manager.restoreData()
        val bufferPref = context.getSharedPreferences("FQ_PLAYING_BU", Context.MODE_PRIVATE)
        val backupQueue = bufferPref.getString("data", null)
        // With no saved queue, the current FQ_PLAYING data is left as it is.
        if(backupQueue != null){
            val pref = context.getSharedPreferences("FQ_PLAYING", Context.MODE_PRIVATE)
            pref.edit().apply {
                putString("data", backupQueue)
                apply()
            }
        }
        viewModelScope.launch {
            // Passes null if parsing failed or getDataFromBackupFile has not posted yet.
            usecase.recoveryData(_backupRaw.value)
            _recoveryStatus.postValue(true)
            _recoveryMessage.postValue(context.resources.getString(R.string.recovery_current_backup_data_message))
        }
    }

    fun deleteRecovery(context: Context) {
        val manager = MyFavoritesDataManager()
        manager.initialize(context)
        manager.deleteBackup()
        val bufferPref = context.getSharedPreferences("FQ_PLAYING_BU", Context.MODE_PRIVATE)
        bufferPref.edit().apply {
            // Putting null removes the key, so a later startRecovery finds no queue to copy.
            putString("data", null)
            apply()
        }

        // Any language other than en formats the timestamp with the Japanese locale.
        val language = if (getLanguage()=="en") getLanguage() else "ja"
        val calendar = Calendar.getInstance()
        val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale(language))
        val externalFilesDir = context.getExternalFilesDir("RIFELIFE/backup")
        val settingFile = File(externalFilesDir, "rifelife_backup.txt")
        if (settingFile.exists()) {
            settingFile.delete()
        }

        // Deleting data also switches off the timer and display-sleep settings.
        this.setConfigAlarm(false)
        this.setConfigDisplaySleep(false)
        val saveDate = formatter.format(calendar.time)
        _deleteRecoveryStatus.postValue(true)
        val message = if(getLanguage()=="en") "The data has been deleted." else "データを削除しました。"
        _recoveryMessage.postValue("${saveDate}\n${message}")
    }
    fun getDataFromBackupFile(context: Context){
        val externalFilesDir = context.getExternalFilesDir("RIFELIFE/backup")
        val settingFile = File(externalFilesDir, "rifelife_backup.txt")
        // A missing file becomes "{}", which Gson turns into an empty model rather than null.
        val string = if (settingFile.exists()){
            settingFile.inputStream().use { it.readBytes() }.toString(Charsets.UTF_8)
        }
        else{
            "{}"
        }
        // A cut file, which Gson rejects, gives null as an empty file does.
        val backupData = runCatching { Gson().fromJson(string, BackupDataModel::class.java) }.getOrNull()
        _backupRaw.postValue(backupData)
        // The File is posted even when it does not exist, so getRecoveryMessage can call exists()
        // on it.
        _backupFile.postValue(settingFile)
    }

    private fun setConfigAlarm(alarm:Boolean){
        val editPref = sharedPreferences.edit()
        editPref?.putBoolean("RL-TIMER", alarm)?.apply()
    }

    private fun setConfigDisplaySleep(autoSleep:Boolean){
        val editPref = sharedPreferences.edit()
        editPref?.putBoolean("RL-DISPLAY", autoSleep)?.apply()
    }
}
