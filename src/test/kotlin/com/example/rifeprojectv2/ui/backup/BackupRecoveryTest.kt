/*
 * Robolectric tests that drive the backup and recovery screens end to end against the app's real
 * DAOs, shared preferences and a backup file in external storage. Each test seeds whatever stores
 * it needs, and most of them do so through seed. Tests that need a backup call backUp, which
 * grants the storage permission, confirms the dialog and waits until the result screen is started.
 * Other tests open RecoveryActivity and follow the intent it starts into the detail or delete
 * screen. The DAOs are looked up from the current Koin context each time they are used, and
 * tearDown stops Koin, so no test keeps objects from an earlier test's context.
 */
package com.example.rifeprojectv2.ui.backup

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.data.dao.DeveloperProgramDAO
import com.example.rifeprojectv2.data.dao.FrequencySetDAO
import com.example.rifeprojectv2.data.model.BackupDataModel
import com.example.rifeprojectv2.data.model.DeveloperProgramDataModel
import com.example.rifeprojectv2.data.model.FrequencyItemDataModel
import com.example.rifeprojectv2.data.model.LastPlayDataModel
import com.example.rifeprojectv2.data.model.LastSelectedFrequencyDataModel
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.dialog.ConfirmBackupDialog
import com.example.rifeprojectv2.ui.favorites.MyFavoritesDataManager
import com.example.rifeprojectv2.ui.recovery.DeleteRecoveryActivity
import com.example.rifeprojectv2.ui.recovery.RecoveryActivity
import com.example.rifeprojectv2.ui.recovery.RecoveryDetailActivity
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class BackupRecoveryTest {
    /**
     * Shared preferences, the favourites manager and the backup file all resolve against this one
     * application object.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the path is rebuilt on each use. This is the single file that the backup writes
     * and that recovery and delete read.
     */
    private val file get() = File(app.getExternalFilesDir("RIFELIFE/backup"), "rifelife_backup.txt")
    /**
     * A getter so each access asks the Koin context that is live at that moment instead of one
     * captured when the test instance was built.
     */
    private val pDao get() = GlobalContext.get().get<DeveloperProgramDAO>()
    private val fDao get() = GlobalContext.get().get<FrequencySetDAO>()
    /**
     * Minute precision, as the screens show it. It uses the default locale, so the expected
     * strings follow the same locale as the app.
     */
    private val fmt = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())

    @After
    fun tearDown() = stopKoin()

    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)
    /**
     * Every program built here has id 3, so a later insertOrUpdate with another name overwrites
     * the same row. The recovery test reads it back with getDeveloperProgramFromId(3).
     */
    private fun program(name: String) = DeveloperProgramDataModel(3, name, 100f, 200f, -1f, -1f, -1f, -1f, -1f,
        -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f)

    /**
     * This polls for up to 500 rounds. Each round runs the queued main-looper tasks and then
     * checks the condition, and sleeps 10 ms when it is still false so work on other threads can
     * finish. That is about 5 seconds of sleeping before it fails.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(500) { shadowOf(getMainLooper()).idle(); if (done()) return; Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    private fun <T : Activity> open(c: Class<T>, intent: Intent? = null) =
        Robolectric.buildActivity(c, intent).setup().get()

    private fun <T : Activity> T.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The dialog appears only after the queued fragment transaction runs, so the looper is idled
     * first. If no fragment has that tag, the cast throws and the test fails.
     */
    private fun confirmDialog(a: BackupActivity): ConfirmBackupDialog {
        a.findViewById<CardView>(R.id.button_backup).performClick()
        shadowOf(getMainLooper()).idle()
        return a.supportFragmentManager.findFragmentByTag("CONFIRM-BACKUP") as ConfirmBackupDialog
    }

    /** The dialogs show the current minute: accept the minute before or after reading the text. */
    private fun assertShownNow(expected: (String) -> String, shown: () -> String) {
        // Example: the clock reads 12:59 before and 13:00 after. A dialog built at either minute
        // still passes because both formatted times are tried.
        val before = fmt.format(Date()); val text = shown(); val after = fmt.format(Date())
        assertTrue(text, text == expected(before) || text == expected(after))
    }

    private fun ConfirmBackupDialog.message() = requireView().findViewById<AppCompatTextView>(R.id.message).text.toString()

    /** Opens the backup screen, confirms a backup and returns the intent of the result screen. */
    private fun backUp(a: BackupActivity = open(BackupActivity::class.java)): Intent {
        // Without this grant the click asks for the permission and shows no dialog, as
        // backupWaitsForTheStoragePermission checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // In this dialog the negative button starts the backup. The positive button closes it
        // without writing, as the first test shows.
        confirmDialog(a).requireView().findViewById<View>(R.id.negative_button).performClick()
        var started: Intent? = null
        // The result screen may be started only after later looper rounds, so this polls.
        // nextStartedActivity removes the intent it returns, which is why it is kept in started.
        waitFor { started = shadowOf(a).nextStartedActivity; started != null }
        return started!!
    }

    /**
     * This puts one recognisable value into each store the backup covers: the program table, three
     * frequency tables, the FQ_PLAYING queue and the "ja" favourites.
     */
    private fun seed() = runBlocking {
        pDao.insertOrUpdateDeveloperProgram(listOf(program("Morning")))
        fDao.insertOrUpdateSelectedFrequency(listOf(FrequencyItemDataModel(id = 1, color = 2, title = "Cold")))
        fDao.insertOrUpdatePlayingFrequency(listOf(LastPlayDataModel(frequencyName = "Played", startTime = 1000L)))
        fDao.insertOrUpdateLastSelectedFrequency(listOf(LastSelectedFrequencyDataModel(title = "Chosen")))
        prefs("FQ_PLAYING").edit().putString("data", "[\"queue\"]").commit()
        MyFavoritesDataManager().apply { initialize(app); addData("ja", 42, "Flu"); saveData("ja") }
    }

    @Test
    fun backupWritesTheDatabaseToTheFileAndShowsItsDateAndSize() {
        seed()
        val a = open(BackupActivity::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        lateinit var dialog: ConfirmBackupDialog
        // With no file present, the message carries only the current minute, followed by the fixed
        // second paragraph.
        assertShownNow({ a.getString(R.string.record_and_backup_exist_dialog_no_backup_message, it) + "\n\n" +
            a.getString(R.string.record_and_backup_not_exist_dialog_message) }) { confirmDialog(a).also { dialog = it }.message() }
        // Declining leaves no file, which shows that the write happens only through the negative
        // button.
        dialog.requireView().findViewById<View>(R.id.positive_button).performClick()
        shadowOf(getMainLooper()).idle()
        assertFalse(file.exists())

        // This reuses the same activity, so a second confirm dialog is opened on it.
        val result = backUp(a)
        val saved = Gson().fromJson(file.readText(), BackupDataModel::class.java)
        assertEquals("Morning", saved.developerPrograms.single().name)
        assertEquals("Cold", saved.frequencySet.single().title)
        assertEquals("Played", saved.lastPlayItems.single().frequencyName)
        assertEquals("Chosen", saved.lastSelectedItem.single().title)
        // createdDate is stamped at write time, so it must be within a minute of now.
        assertTrue(System.currentTimeMillis() - saved.createdDate < 60_000)
        // The backup copies the queue and the favourites into preference files whose names end in
        // _BU, next to the database dump in the file.
        assertEquals("[\"queue\"]", prefs("FQ_PLAYING_BU").getString("data", null))
        assertTrue(prefs("MY_FAVORITES_BU").getString("ja", "")!!.contains("Flu"))

        assertEquals(BackupResultActivity::class.java.name, result.component!!.className)
        // The result screen gets the date and size from these extras, not by reading the file
        // again.
        assertEquals(saved.createdDate, result.getLongExtra("FILE-DATE", 0))
        assertEquals(file.length(), result.getLongExtra("FILE-SIZE", 0))
        val shown = Robolectric.buildActivity(BackupResultActivity::class.java, result).setup()
        // The size is shown in megabytes. For example, 2,097,152 bytes / 1024 / 1024 = 2.0.
        val message = shown.get().getString(R.string.record_and_backup_current_backup_data_file_message,
            fmt.format(Date(saved.createdDate)), file.length() / 1024f / 1024f)
        assertEquals(message, shown.get().text(R.id.backup_title))
        // After recreate the title is built again from the same intent extras and must match.
        assertEquals(message, shown.recreate().get().text(R.id.backup_title)) // e.g. after a rotation
    }

    @Test
    fun aSecondBackupReplacesTheFirstAndTheNextDialogShowsItsDate() {
        file.parentFile!!.mkdirs()
        // This is a pre-existing backup with a known date and a single "Old" program, which the
        // next backup has to overwrite.
        file.writeText(Gson().toJson(BackupDataModel(createdDate = 1577934000000L, developerPrograms = listOf(program("Old")))))
        runBlocking { pDao.insertOrUpdateDeveloperProgram(listOf(program("New"))) }
        val a = open(BackupActivity::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val dialog = confirmDialog(a)
        // When a file exists, the dialog quotes that file's date.
        assertTrue(dialog.message().contains(fmt.format(Date(1577934000000L))))
        dialog.requireView().findViewById<View>(R.id.negative_button).performClick()
        waitFor { shadowOf(a).nextStartedActivity != null }

        val saved = Gson().fromJson(file.readText(), BackupDataModel::class.java)
        assertEquals("New", saved.developerPrograms.single().name)
        // After the second backup, the message pairs the current minute with the new file's date,
        // not the old one.
        assertShownNow({ a.getString(R.string.record_and_backup_exist_dialog_message, it, fmt.format(Date(saved.createdDate))) +
            "\n\n" + a.getString(R.string.record_and_backup_not_exist_dialog_message) }) { confirmDialog(a).message() }
    }

    @Test
    fun anEmptyOrCutBackupFileCountsAsNoBackup() {
        file.parentFile!!.mkdirs()
        // An empty file has to give the same no-backup message as a missing one.
        file.writeText("")
        val a = open(BackupActivity::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val noBackup = { now: String -> a.getString(R.string.record_and_backup_exist_dialog_no_backup_message, now) + "\n\n" +
            a.getString(R.string.record_and_backup_not_exist_dialog_message) }
        lateinit var dialog: ConfirmBackupDialog
        assertShownNow(noBackup) { confirmDialog(a).also { dialog = it }.message() }
        dialog.requireView().findViewById<View>(R.id.positive_button).performClick()
        shadowOf(getMainLooper()).idle()

        // Dropping the last five characters leaves JSON that does not parse.
        file.writeText(Gson().toJson(BackupDataModel(createdDate = 1577934000000L)).dropLast(5))
        assertShownNow(noBackup) { confirmDialog(a).message() }
        val recovery = open(RecoveryActivity::class.java)
        shadowOf(getMainLooper()).idle()
        // The recovery screen still opens and shows some title for a file that does not parse.
        assertTrue(recovery.text(R.id.backup_title).isNotEmpty())
    }

    @Test
    fun backupWaitsForTheStoragePermission() {
        val a = open(BackupActivity::class.java)
        a.findViewById<CardView>(R.id.button_backup).performClick()
        shadowOf(getMainLooper()).idle()
        assertNull(a.supportFragmentManager.findFragmentByTag("CONFIRM-BACKUP"))
        val asked = shadowOf(a).lastRequestedPermission
        // The activity asks for exactly one permission before it shows any dialog.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions.single())

        // A denial keeps the dialog away. The grant that follows, with the same request code,
        // brings it up.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(getMainLooper()).idle()
        assertNull(a.supportFragmentManager.findFragmentByTag("CONFIRM-BACKUP"))
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(getMainLooper()).idle()
        assertTrue(a.supportFragmentManager.findFragmentByTag("CONFIRM-BACKUP")!!.isAdded)
    }

    @Test
    fun recoveryScreenTellsWhetherABackupExistsWithItsDateAndSize() {
        // The controller is kept so the screen can be paused and resumed after the file appears.
        val controller = Robolectric.buildActivity(RecoveryActivity::class.java).setup()
        val a = controller.get()
        assertEquals(a.getString(R.string.recovery_data_message_none), a.text(R.id.backup_title))

        file.parentFile!!.mkdirs()
        file.writeText(Gson().toJson(BackupDataModel(createdDate = 1577934000000L)))
        // A resume reads the file again, so the title changes from the none message to the
        // date-and-size message.
        controller.pause().resume()
        shadowOf(getMainLooper()).idle()
        // This is two decimals in the default locale, the same formatting the screen is expected
        // to use.
        val size = "%.2f".format(file.length() / 1024f / 1024f)
        assertEquals(a.getString(R.string.recovery_data_message, fmt.format(Date(1577934000000L)), size), a.text(R.id.backup_title))
    }

    @Test
    fun recoverPutsTheBackedUpRowsFavouritesAndQueueBack() {
        seed()
        backUp()
        // Every seeded store is changed or emptied after the backup, so each assertion below can
        // only pass through recovery.
        runBlocking {
            pDao.insertOrUpdateDeveloperProgram(listOf(program("Changed")))
            fDao.deleteAllPlayingItem()
            fDao.deleteAllLatestSelectedFrequency()
            fDao.deleteAllSelectedFrequencySet()
        }
        prefs("FQ_PLAYING").edit().putString("data", "[]").commit()
        MyFavoritesDataManager().apply { initialize(app); deleteFavorite() }

        val hub = open(RecoveryActivity::class.java)
        hub.findViewById<Button>(R.id.button_recover).performClick()
        // The hub starts the detail screen for a result. The test builds that screen itself from
        // the requested intent.
        val request = shadowOf(hub).nextStartedActivityForResult
        val detail = open(RecoveryDetailActivity::class.java, request.intent)
        detail.findViewById<Button>(R.id.button_recover).performClick()
        // The recover button is hidden once recovery has finished, which marks the end of the
        // background work.
        waitFor { detail.findViewById<Button>(R.id.button_recover).visibility == View.INVISIBLE }

        runBlocking {
            assertEquals("Morning", pDao.getDeveloperProgramFromId(3)!!.name)
            assertEquals("Played", fDao.getAllLatestPlayingItem().single().frequencyName)
            assertEquals("Chosen", fDao.getAllLatestSelectFrequencyItem().single().title)
        }
        assertEquals("Cold", fDao.getSelectedFrequencySet()!!.single().title)
        assertEquals("[\"queue\"]", prefs("FQ_PLAYING").getString("data", null))
        assertEquals(42, MyFavoritesDataManager().apply { initialize(app) }.getDataList("ja")[0].id)
        assertEquals(detail.getString(R.string.recovery_current_backup_data_message), detail.text(R.id.message))
        // The detail screen reports RESULT_OK, and handing that result back to the hub makes the
        // hub finish.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        shadowOf(hub).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(hub.isFinishing)
    }

    @Test
    fun deleteRemovesTheFileAndTheBackupCopies() {
        file.parentFile!!.mkdirs()
        file.writeText(Gson().toJson(BackupDataModel(createdDate = 1577934000000L)))
        prefs("FQ_PLAYING_BU").edit().putString("data", "[\"queue\"]").commit()
        prefs("MY_FAVORITES_BU").edit().putString("ja", "[]").commit()
        // Both flags start as true so the asserts below can see that delete wrote false. They read
        // with a default of true, so only a stored false passes.
        prefs("RL-CONFIGURATION").edit().putBoolean("RL-TIMER", true).putBoolean("RL-DISPLAY", true).commit()

        val hub = open(RecoveryActivity::class.java)
        hub.findViewById<Button>(R.id.button_delete).performClick()
        val d = open(DeleteRecoveryActivity::class.java, shadowOf(hub).nextStartedActivityForResult.intent)
        d.findViewById<Button>(R.id.button_delete).performClick()
        shadowOf(getMainLooper()).idle()

        assertFalse(file.exists())
        assertFalse(prefs("FQ_PLAYING_BU").contains("data"))
        assertTrue(prefs("MY_FAVORITES_BU").all.isEmpty())
        assertFalse(prefs("RL-CONFIGURATION").getBoolean("RL-TIMER", true))
        assertFalse(prefs("RL-CONFIGURATION").getBoolean("RL-DISPLAY", true))
        assertEquals(d.getString(R.string.delete_recovery_success_message), d.text(R.id.backup_title))
        // The message keeps its earlier text and ends with a fixed completion line.
        assertTrue(d.text(R.id.message).endsWith("\nデータを削除しました。"))
        // The delete button is hidden after a delete, so it cannot run twice.
        assertEquals(View.INVISIBLE, d.findViewById<Button>(R.id.button_delete).visibility)
        // A fresh recovery screen no longer finds a backup.
        val after = open(RecoveryActivity::class.java)
        assertEquals(after.getString(R.string.recovery_data_message_none), after.text(R.id.backup_title))
    }

    @Test
    fun guideMessagesShowOnBothScreensAndTheIconTogglesThem() {
        val recovery = Robolectric.buildActivity(RecoveryActivity::class.java).setup()
        val rGuide = recovery.get().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
        assertEquals(View.VISIBLE, rGuide.visibility)
        assertEquals(recovery.get().getString(R.string.guide_recovery_message_1), rGuide.currentMessage)
        recovery.get().findViewById<ImageView>(R.id.guide_icon).performClick()
        assertEquals(View.GONE, rGuide.visibility)
        // Stopping the screen persists the guide as off. Reading with a default of true means only
        // a stored false passes.
        recovery.pause().stop()
        assertFalse(prefs("RL-CONFIGURATION").getBoolean("GUIDE-RECOVERY", true))

        // The backup screen turns the guide on again each time it opens.
        val backup = Robolectric.buildActivity(BackupActivity::class.java).setup()
        // The backup screen shows its first guide message even though a guide was just switched
        // off on the recovery screen.
        val bGuide = backup.get().findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
        assertEquals(View.VISIBLE, bGuide.visibility)
        assertEquals(backup.get().getString(R.string.guide_backup_message_1), bGuide.currentMessage)
        backup.pause().stop()
        // Stopping the backup screen also stores its own guide flag as false.
        assertFalse(prefs("RL-CONFIGURATION").getBoolean("GUIDE-BACKUP", true))
    }
}
