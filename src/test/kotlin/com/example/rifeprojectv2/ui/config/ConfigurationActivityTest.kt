/*
 * Robolectric tests drive ConfigurationActivity with real clicks and check three things: the
 * "RL-CONFIGURATION" shared preferences, the rows behind the Koin-provided DAOs, and the
 * activities it starts. Each test opens the screen through open(), which runs setup() and drains
 * the main looper. Every click helper also drains the looper, so posted work and dialog fragments
 * exist before the next assertion. The two-step reset is reached through the fragment tags
 * "CONFIRM-RESET" and "WARNING-RESET". tearDown stops Koin so each test begins with an empty
 * global Koin context.
 */
package com.example.rifeprojectv2.ui.config

import android.app.Activity
import android.content.Context
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.data.dao.DeveloperProgramDAO
import com.example.rifeprojectv2.data.dao.FrequencySetDAO
import com.example.rifeprojectv2.data.model.DeveloperProgramDataModel
import com.example.rifeprojectv2.data.model.LastSelectedFrequencyDataModel
import com.example.rifeprojectv2.ui.backup.BackupActivity
import com.example.rifeprojectv2.ui.ble.BLEConfigActivity
import com.example.rifeprojectv2.ui.developer.DeveloperProgramActivity
import com.example.rifeprojectv2.ui.favorites.MyFavoritesContainer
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
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfigurationActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same preference file the activity reads its settings from; seeding it before open()
     * decides which radio buttons start checked.
     */
    private val prefs = app.getSharedPreferences("RL-CONFIGURATION", Context.MODE_PRIVATE)

    @After
    fun tearDown() = stopKoin()

    /**
     * Drains the main looper after setup() so work the activity posts while starting has run
     * before a test looks at its views.
     */
    private fun open() = buildActivity(ConfigurationActivity::class.java).setup().get().also { idle() }
    private fun idle() = shadowOf(getMainLooper()).idle()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    /**
     * The !! and requireView() make a dialog that is not shown, or has no view yet, fail the test
     * at once instead of clicking nothing.
     */
    private fun ConfigurationActivity.dialogButton(tag: String, id: Int) =
        supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById<View>(id).performClick().also { idle() }

    @Test
    fun radiosShowSavedSettingsAndStoreChangesWithLabelsInLanguage() {
        // commit() rather than apply() writes the values before the activity reads them during
        // setup().
        prefs.edit().putBoolean("RL-TIMER", true).putString("RL-LANGUAGE", "en").commit()
        val config = open()
        assertTrue(config.findViewById<RadioButton>(R.id.alarm_timer_on).isChecked)
        // Nothing stored under "RL-DISPLAY", so the off radio is the default; clicking
        // display_sleep_on then stores true.
        assertTrue(config.findViewById<RadioButton>(R.id.display_sleep_off).isChecked)
        assertEquals("Timer Alarm", config.findViewById<TextView>(R.id.alarm_timer_title).text)
        config.click(R.id.display_sleep_on)
        config.click(R.id.alarm_timer_off)
        assertTrue(prefs.getBoolean("RL-DISPLAY", false))
        assertFalse(prefs.getBoolean("RL-TIMER", true))
    }

    /**
     * Trace: the first round cancels at the question (positive button), the second confirms it
     * (negative) but cancels the warning (positive), and only the third, negative on both, wipes
     * everything and closes the screen.
     */
    @Test
    fun resetAfterTwoConfirmationsWipesDataAndCancelChangesNothing() = runBlocking {
        val koin = GlobalContext.get()
        // One value fills all twenty frequency fields of the seeded program row.
        val f = 1f
        koin.get<DeveloperProgramDAO>().insertOrUpdateDeveloperProgram(listOf(DeveloperProgramDataModel(1, "P",
            f, f, f, f, f, f, f, f, f, f, f, f, f, f, f, f, f, f, f, f)))
        koin.get<FrequencySetDAO>().insertLatestSelectedFrequency(LastSelectedFrequencyDataModel(title = "T"))
        // Each store seeded here is one the final reset must empty: the play list, the favourites,
        // the settings and both tables.
        app.getSharedPreferences("FQ_PLAYING", 0).edit().putString("data", "[]").commit()
        app.getSharedPreferences("MY_FAVORITES", 0).edit().putString("ja", "[]").commit()
        prefs.edit().putBoolean("RL-TIMER", true).commit()
        val config = open()

        config.click(R.id.button_reset)
        config.dialogButton("CONFIRM-RESET", R.id.positive_button)
        config.click(R.id.button_reset)
        config.dialogButton("CONFIRM-RESET", R.id.negative_button)
        config.dialogButton("WARNING-RESET", R.id.positive_button)
        assertTrue(prefs.getBoolean("RL-TIMER", false))
        assertEquals("[]", app.getSharedPreferences("FQ_PLAYING", 0).getString("data", null))
        assertFalse(config.isFinishing)

        config.click(R.id.button_reset)
        config.dialogButton("CONFIRM-RESET", R.id.negative_button)
        config.dialogButton("WARNING-RESET", R.id.negative_button)
        // The wipe finishes the activity only after work off the main thread, so this polls for up
        // to 50 × 100 ms of real time, draining the looper each round.
        for (i in 1..50) if (!config.isFinishing) { Thread.sleep(100); idle() }
        assertTrue(config.isFinishing)
        assertFalse(prefs.getBoolean("RL-TIMER", true))
        assertNull(app.getSharedPreferences("FQ_PLAYING", 0).getString("data", null))
        assertTrue(app.getSharedPreferences("MY_FAVORITES", 0).all.isEmpty())
        assertNull(koin.get<DeveloperProgramDAO>().getDeveloperProgramFromId(1))
        assertTrue(koin.get<FrequencySetDAO>().getAllLatestSelectFrequencyItem().isEmpty())
    }

    @Test
    fun buttonsOpenTheirScreensAndDeveloperProgramResultClosesConfiguration() {
        val config = open()
        listOf(R.id.button_backup to BackupActivity::class, R.id.button_favorites_manager to MyFavoritesContainer::class,
            R.id.button_ble to BLEConfigActivity::class).forEach { (id, screen) ->
            config.click(id)
            // nextStartedActivity takes the oldest started intent off the queue, so each round
            // sees the screen its own click opened.
            assertEquals(screen.java.name, shadowOf(config).nextStartedActivity.component!!.className)
        }
        config.click(R.id.button_developer_program)
        val dev = shadowOf(config).nextStartedActivityForResult
        assertEquals(DeveloperProgramActivity::class.java.name, dev.intent.component!!.className)
        // The activity must start the developer screen for a result with this request code.
        assertEquals(3232, dev.requestCode)
        assertFalse(config.isFinishing)
        // Delivering RESULT_OK for that request is what closes the configuration screen; before
        // it, the screen stays open.
        shadowOf(config).receiveResult(dev.intent, Activity.RESULT_OK, null)
        assertTrue(config.isFinishing)
    }

    @Test
    fun backToMainMenuCloses() {
        val config = open()
        config.click(R.id.button_to_main_menu)
        assertTrue(config.isFinishing)
    }

    @Test
    fun theResetQuestionsKeepTheirTextsThroughARotation() {
        val controller = buildActivity(ConfigurationActivity::class.java).setup()
        controller.get().click(R.id.button_reset)
        controller.recreate() // e.g. a rotation while the question is shown
        idle()
        val question = controller.get().supportFragmentManager.findFragmentByTag("CONFIRM-RESET")!!.requireView()
        assertTrue(question.findViewById<TextView>(R.id.message).text.startsWith("全ての個人データをリセットします"))
        // The question swaps the usual roles: the positive button cancels and the negative button
        // performs the reset, which is why the tests above confirm with negative_button.
        assertEquals("キャンセル", question.findViewById<TextView>(R.id.positive_button).text)
        assertEquals("リセットする", question.findViewById<TextView>(R.id.negative_button).text)
        controller.get().dialogButton("CONFIRM-RESET", R.id.negative_button)
        controller.recreate()
        idle()
        val warning = controller.get().supportFragmentManager.findFragmentByTag("WARNING-RESET")!!.requireView()
        // After the second recreate the warning dialog must still show its reset button and label,
        // not just the dialog itself.
        assertEquals(View.VISIBLE, warning.findViewById<View>(R.id.negative_button).visibility)
        assertEquals("リセットする", warning.findViewById<TextView>(R.id.negative_button).text)
    }
}
