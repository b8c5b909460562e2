/*
 * Robolectric tests for DeveloperProgramActivity, an editor of ten numbered sets that each hold a
 * name and twenty frequency slots, stored through the Koin-provided DeveloperProgramDAO. store()
 * seeds rows and row() reads them back. Views of a set are reached by tag, with the column tag set
 * - 1 and the slot tag "freq_n", or by resource ids built from the set number. Loading and saving
 * finish asynchronously, so every check on stored or loaded data polls with waitUntil, which
 * advances the main looper and sleeps in turns. open() returns only once the view model holds its
 * first load, so tests can read the columns straight away.
 */
package com.example.rifeprojectv2.ui.developer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.data.dao.DeveloperProgramDAO
import com.example.rifeprojectv2.data.model.DeveloperProgramDataModel
import com.example.rifeprojectv2.ui.custom.DeveloperProgramColumn
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper.getMainLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeveloperProgramActivityTest {

    @After
    fun tearDown() = stopKoin()

    /**
     * A getter, so each access asks the current Koin context; tearDown stops Koin after every
     * test.
     */
    private val dao get() = GlobalContext.get().get<DeveloperProgramDAO>()

    /**
     * Pads the given frequencies to twenty with -1f, the value an unused slot holds: store(3,
     * "Morning", 100f, 101.5f) stores 100 and 101.5 in slots 1 and 2 and -1 in slots 3 to 20.
     */
    private fun store(id: Int, name: String, vararg freqs: Float) = runBlocking {
        val f = List(20) { freqs.getOrElse(it) { -1f } }
        dao.insertOrUpdateDeveloperProgram(listOf(DeveloperProgramDataModel(id, name, f[0], f[1], f[2], f[3], f[4],
            f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14], f[15], f[16], f[17], f[18], f[19])))
    }

    /**
     * Nullable: there is no row for an id that was never stored, hence the ?. in the conditions
     * below.
     */
    private fun row(id: Int) = runBlocking { dao.getDeveloperProgramFromId(id) }

    /**
     * Up to 400 rounds of 10 ms main-looper time plus a 5 ms real sleep (about 4 s of looper time
     * and 2 s of wall time), returning as soon as the condition holds; otherwise the test fails,
     * naming what it waited for.
     */
    private fun waitUntil(what: String, cond: () -> Boolean) {
        repeat(400) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10))
            if (cond()) return
            Thread.sleep(5)
        }
        fail("timed out waiting for $what")
    }

    /** Opens the screen as its callers do and waits for the 100 ms start-up and the first load. */
    private fun open(selectMode: Boolean? = null): DeveloperProgramActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DeveloperProgramActivity::class.java)
        // With no argument the extra stays absent, which is how the screen is opened in edit mode.
        selectMode?.let { intent.putExtra("MODE-SELECT", it) }
        val act = Robolectric.buildActivity(DeveloperProgramActivity::class.java, intent).setup().get()
        waitUntil("the sets to load") { act.viewModel.developerProgram.value != null }
        return act
    }

    /**
     * Column tags are zero-based, so set 1 carries tag 0.
     */
    private fun Activity.column(set: Int) =
        findViewById<LinearLayout>(R.id.dev_set_ll).findViewWithTag<DeveloperProgramColumn>(set - 1)

    private fun Activity.freq(set: Int, slot: Int) = column(set).findViewWithTag<EditText>("freq_$slot")
    /**
     * Looks up ids such as "set_3_name" by name at run time, since the number is part of the id.
     */
    private fun Activity.name(set: Int) = findViewById<EditText>(resources.getIdentifier("set_${set}_name", "id", packageName))
    private fun Activity.view(set: Int, part: String) = findViewById<View>(resources.getIdentifier("set_${set}_$part", "id", packageName))
    private fun Activity.button(id: Int) = findViewById<Button>(id)
    private fun Activity.guide() = findViewById<TextView>(R.id.message).text.toString()

    @Test
    fun editorShowsTheTenSetsFromTheDatabase() {
        store(3, "Morning", 100f, 101.5f)
        val act = open()
        // Ten columns are built whether or not rows exist in the database.
        assertEquals(10, act.findViewById<LinearLayout>(R.id.dev_set_ll).childCount)
        assertEquals("${act.getString(R.string.developer_program_set_title)} 10", (act.view(10, "title") as TextView).text.toString())
        assertEquals("Morning", act.name(3).text.toString())
        // Message 5 appears when at least one set holds a frequency; with none stored, message 6
        // appears instead (next test).
        assertEquals(act.getString(R.string.guide_developer_message_5), act.guide())
        // Stored values are shown with three decimals, and the -1 of an unused slot is shown as an
        // empty field.
        assertEquals("100.000", act.freq(3, 1).text.toString())
        assertEquals("101.500", act.freq(3, 2).text.toString())
        assertEquals("", act.freq(3, 3).text.toString())
        assertEquals("", act.name(1).text.toString())
        assertEquals("", act.freq(1, 1).text.toString())
    }

    @Test
    fun registeringANewProgramStoresItAndShowsItAfterReopening() {
        val act = open()
        assertTrue((1..10).all { act.name(it).text.isEmpty() })
        assertEquals(act.getString(R.string.guide_developer_message_6), act.guide())   // no set holds a frequency
        act.view(2, "name_holder").performClick()
        assertTrue(act.name(2).hasFocus())
        assertEquals(act.getString(R.string.guide_developer_message_8), act.guide())   // an empty set asks for a name
        act.name(2).setText("Evening program 12345")           // 21 characters; Japanese allows 16
        act.freq(2, 1).setText("528")
        act.freq(2, 2).setText("741.25")
        // Register becomes enabled once the set has a name and its filled slots have no gap.
        assertTrue(act.button(R.id.button_register_set).isEnabled)
        act.button(R.id.button_register_set).performClick()
        // The 21-character name is cut to its first 16 characters, "Evening program " with the
        // trailing space, before it is stored.
        waitUntil("row 2 to be saved") { row(2)?.name == "Evening program " }
        assertEquals(741.25f, row(2)!!.frequency_2)
        // A new set leads to the "regis" action container, while an edit of an existing set leads
        // to the "save" container (next test).
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.action_button_container_regis).visibility)
        act.button(R.id.button_back_to_config_1).performClick()
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.action_button_container).visibility)

        // A second activity loads from the database, so this checks the stored row rather than the
        // first screen's fields.
        val again = open()
        assertEquals("Evening program ", again.name(2).text.toString())
        assertEquals("741.250", again.freq(2, 2).text.toString())
    }

    @Test
    fun editingAProgramOverwritesItsRow() {
        store(3, "Morning", 100f, 101f)
        val act = open()
        act.view(3, "name_holder").performClick()
        act.freq(3, 2).requestFocus()
        act.freq(3, 2).setText("202.5")
        act.name(3).setText("Night")
        act.button(R.id.button_register_set).performClick()
        waitUntil("row 3 to be updated") { row(3)?.name == "Night" }
        // Slot 1 was not touched, so the overwrite keeps its 100 while slot 2 takes the new 202.5.
        assertEquals(100f, row(3)!!.frequency_1)
        assertEquals(202.5f, row(3)!!.frequency_2)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.action_button_container_save).visibility)
    }

    @Test
    fun deletingAfterConfirmResetsTheRowAndPrunesThePlayList() {
        store(3, "Morning", 100f, 101f)
        // Two entries point at developer set 3 and one at a LOCAL entry with the same id; only
        // entries with both the DEVELOPER type and id 3 may be dropped.
        val playing = arrayListOf(
            FrequencyItemPresentModel(id = 1, color = 0, title = "Morning", dataReferenceID = 3, dataReferenceType = ReferenceType.DEVELOPER),
            FrequencyItemPresentModel(id = 2, color = 0, title = "Local", dataReferenceID = 3, dataReferenceType = ReferenceType.LOCAL),
            FrequencyItemPresentModel(id = 3, color = 0, title = "Morning", dataReferenceID = 3, dataReferenceType = ReferenceType.DEVELOPER))
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FQ_PLAYING", Context.MODE_PRIVATE)
        prefs.edit().putString("data", Gson().toJson(playing)).commit()

        val act = open()
        act.view(3, "name_holder").performClick()
        act.button(R.id.button_delete_set).performClick()
        // Lets the posted dialog fragment be added before it is looked up by tag.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
        val dialog = act.supportFragmentManager.findFragmentByTag("CONFIRM-DELETE") as DialogFragment
        assertEquals(act.getString(R.string.developer_delete_message_dialog, 3),
            dialog.requireView().findViewById<TextView>(R.id.message).text.toString())
        assertEquals("Morning", row(3)!!.name)                  // nothing is deleted before the confirm
        // In this dialog the negative button confirms the delete.
        dialog.requireView().findViewById<AppCompatButton>(R.id.negative_button).performClick()

        waitUntil("row 3 to be reset") { row(3)?.name == "" }
        // The row is reset rather than removed: its name becomes empty and its slots go back to
        // -1.
        assertEquals(-1f, row(3)!!.frequency_1)
        val left: List<FrequencyItemPresentModel> = Gson().fromJson(prefs.getString("data", null),
            object : TypeToken<ArrayList<FrequencyItemPresentModel>>() {}.type)
        // Of the three played entries only "Local" with id 2 is left.
        assertEquals(listOf("Local" to 1), left.map { it.title to it.id })
        waitUntil("the cleared set to show") { act.name(3).text.isEmpty() }
    }

    @Test
    fun inputRulesDecideWhatTheColumnTakesAndWhenRegisterIsEnabled() {
        val act = open()
        act.view(1, "name_holder").performClick()
        val register = act.button(R.id.button_register_set)

        // Unsigned decimals with at most three decimals, typed key by key.
        val f1 = act.freq(1, 1)
        "-12.3456".forEach { f1.text.append(it.toString()) }
        // Typed key by key, the minus sign and the fourth decimal are refused, leaving "12.345".
        assertEquals("12.345", f1.text.toString())
        assertFalse("a frequency without a name", register.isEnabled)
        act.name(1).setText("A")
        assertTrue(register.isEnabled)
        act.freq(1, 3).setText("300")                           // slot 2 left empty
        // Slot 3 filled while slot 2 is empty disables Register until slot 2 is filled.
        assertFalse("a gap before a filled slot", register.isEnabled)
        act.freq(1, 2).setText("200")
        assertTrue(register.isEnabled)

        // Enter in an empty slot with nothing after it finishes the column (shouldDone).
        act.freq(1, 4).requestFocus()
        // Slots 1 to 3 are filled and slot 4 is empty with nothing after it, so Enter here clears
        // the focus and shows guide message 2.
        act.freq(1, 4).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertFalse(act.freq(1, 4).hasFocus())
        assertEquals(act.getString(R.string.guide_developer_message_2),
            act.findViewById<TextView>(R.id.message).text.toString())
    }

    @Test
    fun selectModeReturnsTheIdOfANamedSetOnly() {
        store(3, "Morning", 100f)
        val act = open(selectMode = true)
        // In select mode the register button is gone, so nothing can be edited.
        assertEquals(View.GONE, act.button(R.id.button_register_set).visibility)
        act.view(1, "title").performClick()
        assertFalse("an unnamed set can't be picked", act.isFinishing)
        act.name(3).performClick()
        assertTrue(act.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        // The picked set number comes back as a one-element int array under "MODE-SELECT-RESULT".
        assertArrayEquals(intArrayOf(3), shadowOf(act).resultIntent.getIntArrayExtra("MODE-SELECT-RESULT"))
    }

    @Test
    fun backReturnsOk() {
        val act = open()
        act.button(R.id.button_back_to_home).performClick()
        assertTrue(act.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
    }

    @Test
    fun aSetNameIsTextForTheKeyboardWhichOffersDone() {
        // onCreateInputConnection fills the EditorInfo from the name field's input type and IME
        // options.
        val ime = android.view.inputmethod.EditorInfo().also { open().name(1).onCreateInputConnection(it) }
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, ime.inputType and android.text.InputType.TYPE_MASK_CLASS)
        // NO_ENTER_ACTION must be clear, or the keyboard would show a plain Enter key instead of
        // Done.
        assertEquals(0, ime.imeOptions and android.view.inputmethod.EditorInfo.IME_FLAG_NO_ENTER_ACTION)
        assertEquals(android.view.inputmethod.EditorInfo.IME_ACTION_DONE, ime.imeOptions and android.view.inputmethod.EditorInfo.IME_MASK_ACTION)
    }
}
