/*
 * Tests the search fragment and the favourites as the my-frequency screen opens them, using its
 * own setup. That setup registers the service binder, installs BleDeviceStandIn and seeds rows
 * into FQ_PLAYING before the activity starts. Helpers lay out the row list to reach view holders,
 * type into the search box and read result titles. idle(ms) advances the looper clock so delayed
 * posts, such as the letter-tab release, come due. Favourites go through MyFavoritesDataManager
 * under "ja", developer programs through DeveloperProgramDAO, and history through FrequencySetDAO,
 * all seeded before open. Each test ends on a row title, the stored favourites or the closed
 * search.
 */
package com.example.rifeprojectv2.ui.frequency

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.data.dao.DeveloperProgramDAO
import com.example.rifeprojectv2.data.dao.FrequencySetDAO
import com.example.rifeprojectv2.data.model.DeveloperProgramDataModel
import com.example.rifeprojectv2.data.model.LastPlayDataModel
import com.example.rifeprojectv2.data.model.LastSelectedFrequencyDataModel
import com.example.rifeprojectv2.service.PlaySelectedFrequencyService
import com.example.rifeprojectv2.ui.developer.DeveloperProgramActivity
import com.example.rifeprojectv2.ui.favorites.MyFavoritesDataManager
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.BleDeviceStandIn
import java.time.Duration

/** The search and the favourites as the my-frequency screen opens them (Japanese, the default language). */
@RunWith(RobolectricTestRunner::class)
class SearchFrequencyTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = Robolectric.buildService(PlaySelectedFrequencyService::class.java)
    private lateinit var a: FrequencyActivity
    private lateinit var controller: ActivityController<FrequencyActivity>

    @Before
    fun setUp() {
        BleDeviceStandIn.install(app)
        app.getSharedPreferences("RL-CONFIGURATION", Context.MODE_PRIVATE).edit()
            .putString("DEVICE_ADDRESS", BleDeviceStandIn.ADDRESS).commit()
        // A fresh service is created for every test and its binder handed to bindService.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlaySelectedFrequencyService::class.java), service.create().get().onBind(Intent()))
    }

    @After
    fun tearDown() {
        // Destroys the service, then stops Koin so the next test's application can start it again.
        service.destroy()
        stopKoin()
    }

    /**
     * idleFor moves the looper clock forward by ms and runs whatever comes due; with 0 it runs
     * only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun waitUntil(what: () -> Boolean) {
        // Deadline of 5000 ms of wall-clock time.
        val end = System.currentTimeMillis() + 5000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(10)
        }
    }

    private fun open(vararg saved: FrequencyItemPresentModel) {
        app.getSharedPreferences("FQ_PLAYING", Context.MODE_PRIVATE).edit().putString("data", Gson().toJson(saved)).commit()
        val intent = Intent(app, FrequencyActivity::class.java).putExtra("MY_FREQ-SWEEP", true)
        controller = Robolectric.buildActivity(FrequencyActivity::class.java, intent).setup()
        a = controller.get()
        // Waits until slot 0 has a bound holder, which means the rows have arrived.
        waitUntil { holder(0) != null }
    }

    private fun holder(i: Int): RecyclerView.ViewHolder? = a.findViewById<RecyclerView>(R.id.frequency_list).run {
        // Lays out at 1080x1920 and idles so the binding work posted by the layout runs before the
        // lookup.
        measure(0, 0); layout(0, 0, 1080, 1920); idle()
        findViewHolderForAdapterPosition(i)
    }

    /**
     * If the first lookup misses, this waits until the holder binds, then looks it up again.
     */
    private fun row(i: Int): View = holder(i).also { if (it == null) waitUntil { holder(i) != null } }.let { holder(i)!!.itemView }
    private fun title(i: Int) = holder(i)?.itemView?.findViewById<TextView>(R.id.super_sweep_title)?.text?.toString()
    /**
     * Null once the search has closed, which several tests assert.
     */
    private fun searchFragment() = a.supportFragmentManager.findFragmentByTag(SearchFrequencyFragment.TAG)

    /**
     * Defaults to slot 1, which is empty when only allergy is saved.
     */
    private fun search(row: Int = 1): View {
        row(row).findViewById<View>(R.id.super_sweep_title_bg).performClick()
        idle()
        return searchFragment()!!.requireView()
    }

    /**
     * setText fires the input's listener, and idle runs the filtering it posts.
     */
    private fun View.type(text: String) = findViewById<EditText>(R.id.search_input).setText(text).also { idle() }
    private fun View.result(i: Int) = findViewById<RecyclerView>(R.id.frequency_list).findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Reads every adapter item, so every result must be laid out for result to find it.
     */
    private fun View.titles() = (0 until findViewById<RecyclerView>(R.id.frequency_list).adapter!!.itemCount)
        .map { result(it).findViewById<TextView>(R.id.title).text.toString() }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private val allergy = FrequencyItemPresentModel(color = 0, title = "Allergy", dataReferenceID = 1)

    private fun developerProgram() = runBlocking {
        val f = List(20) { if (it < 2) 100f + it else -1f }
        GlobalContext.get().get<DeveloperProgramDAO>().insertOrUpdateDeveloperProgram(listOf(DeveloperProgramDataModel(3, "Morning",
            f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14], f[15], f[16], f[17], f[18], f[19])))
    }

    /**
     * Adds each id and name pair under "ja", then saves once.
     */
    private fun favourites(vararg items: Pair<Int, String>) = MyFavoritesDataManager().apply {
        initialize(app)
        items.forEach { addData("ja", it.first, it.second) }
        saveData("ja")
    }

    /**
     * Reads back the stored favourite ids in stored order.
     */
    private fun storedFavourites() = MyFavoritesDataManager().apply { initialize(app) }.getDataList("ja").map { it.id }

    /** The "OK" of the added overlay shows and closes it, back to the play table. */
    private fun closeTheAddedOverlay() {
        val ok = a.findViewById<Button>(R.id.confirmDialogLeftButton)
        assertTrue(ok.isShown)
        ok.performClick()
        // The overlay's container ends up GONE after OK.
        assertEquals(View.GONE, a.findViewById<View>(R.id.frequencyFavoritesFragmentContainer).visibility)
    }

    @Test
    fun textSearchListsTheMatchingNames() {
        open(allergy)
        val s = search()
        s.type("はな")
        assertEquals(listOf("鼻づまり", "鼻水"), s.titles())
        s.type("熱") // one kanji is enough
        assertEquals(listOf("発熱"), s.titles())
        s.type("か") // one kana is not
        assertEquals(listOf<String>(), s.titles())
        s.type("xyz")
        assertEquals(listOf<String>(), s.titles())
    }

    @Test
    fun aLetterTabListsItsEntriesAndTypingNarrowsWithinIt() {
        open(allergy)
        val s = search()
        val tabs = s.findViewById<RadioGroup>(R.id.search_tab_index)
        val letters = (0 until tabs.childCount).map { (tabs.getChildAt(it) as RadioButton).text.toString() }
        // Ten tabs, one per kana row, in this order.
        assertEquals("あかさたなはまやらわ".map { it.toString() }, letters)
        // Finds the tab by its label's position and clicks it.
        fun tap(letter: String) = tabs.getChildAt(letters.indexOf(letter)).performClick().also { idle() }

        tap("は")
        // The は tab lists six entries.
        assertEquals(listOf("発熱", "鼻づまり", "吐き気", "肌荒れ", "鼻水", "歯痛"), s.titles())
        tap("ら") // no entries: the list stays
        assertEquals(6, s.titles().size)
        tap("は")
        s.type("はな")
        assertEquals(listOf("鼻づまり", "鼻水"), s.titles())
        idle(2100) // typing paused: the letter is released
        // No tab is checked once the letter has been released.
        assertEquals(View.NO_ID, tabs.checkedRadioButtonId)
        tap("は")
        s.type("はな")
        s.findViewById<Button>(R.id.button_top_right_back).performClick() // closed before the letter is released
        // Advancing past the release time after the search has closed must not bring the search
        // back.
        idle(2100)
        assertNull(searchFragment())
    }

    @Test
    fun tappingAResultPutsItIntoTheRowAndClosesTheSearch() {
        open(allergy)
        val s = search()
        s.type("はな")
        // Result 1 of "はな" is 鼻水, which fills slot 1.
        s.result(1).findViewById<View>(R.id.image_container).performClick()
        waitUntil { title(1) == "鼻水" }
        assertNull(searchFragment())
    }

    @Test
    fun upToThreeTickedResultsAreComparedAndATappedColumnFillsTheRow() {
        open(allergy)
        val s = search()
        // Index 5 in あかさたなは is は.
        s.findViewById<RadioGroup>(R.id.search_tab_index).getChildAt(5).performClick() // は
        idle()
        (0..3).forEach { s.result(it).findViewById<CheckBox>(R.id.check_item).performClick() }
        // A fourth tick is refused, so at most three sets can be compared.
        assertFalse(s.result(3).findViewById<CheckBox>(R.id.check_item).isChecked)
        val button = s.findViewById<Button>(R.id.button_developer_program)
        // With ticks, the developer-program button becomes the check-frequency button.
        assertEquals(a.getString(R.string.frequency_search_check_frequency_button), button.text.toString())

        button.performClick()
        idle()
        // single() throws unless exactly one compare dialog is showing.
        val check = searchFragment()!!.childFragmentManager.fragments.filterIsInstance<ViewCheckFrequencyDialog>().single().requireView()
        assertEquals(listOf("発熱", "鼻づまり", "吐き気"), listOf(R.id.first_set_name, R.id.second_set_name, R.id.third_set_name).map { check.text(it) })
        val column = check.findViewById<View>(R.id.frequency_set_1)
        // Cells 1 and 5 show values, and cell 6 is blank.
        assertEquals(listOf("2.039", "14.271", ""), listOf(R.id.set__frequency_1, R.id.set__frequency_5, R.id.set__frequency_6).map { column.text(it) })
        // Tapping the second name takes 鼻づまり into slot 1 and closes the search.
        check.findViewById<View>(R.id.second_name_background).performClick()
        waitUntil { title(1) == "鼻づまり" }
        assertNull(searchFragment())
    }

    @Test
    fun theCompareDialogClosesWhenTheScreenIsRebuilt() {
        open(allergy)
        val s = search()
        s.type("はな")
        s.result(0).findViewById<CheckBox>(R.id.check_item).performClick()
        s.findViewById<Button>(R.id.button_developer_program).performClick()
        idle()
        controller.recreate() // e.g. a rotation: the dialogs come back without what they were given
        idle()
        val again = controller.get().supportFragmentManager.findFragmentByTag(SearchFrequencyFragment.TAG)!!
        // After the rebuild the search is back, but the compare dialog is not.
        assertTrue(again.childFragmentManager.fragments.none { it is ViewCheckFrequencyDialog })
    }

    @Test
    fun topThirtyListsTheMostSelectedSetsThatWerePlayed() {
        val dao = GlobalContext.get().get<FrequencySetDAO>()
        runBlocking {
            // Selections: 4 three times, 8 twice, 13 once; only 4 and 8 are played below.
            listOf(8, 4, 4, 13, 4, 8).forEach {
                // The stored object is JSON holding the id and the subkey.
                dao.insertLatestSelectedFrequency(LastSelectedFrequencyDataModel(dataReferenceID = it, obj = "{\"id\":$it,\"subkey\":$it}"))
            }
            listOf(4, 8).forEach { dao.insertLatestPlayItem(LastPlayDataModel(dataReferenceId = it, startTime = System.currentTimeMillis())) }
        }
        open(allergy)
        search().findViewById<Button>(R.id.button_top_30).performClick()
        idle()
        val top = searchFragment()!!.childFragmentManager.fragments.filterIsInstance<SearchFrequencyTopThirtyDialog>().single().requireView()
        waitUntil { top.findViewById<RecyclerView>(R.id.frequency_list).adapter?.itemCount == 2 }
        // Ordered by selection count, so 4 (3 selections) comes before 8 (2), and 13 is left out.
        assertEquals(listOf("風邪", "発熱"), top.titles()) // 歯痛 (13) was selected but never played
        top.result(1).findViewById<View>(R.id.image_container).performClick()
        waitUntil { title(1) == "発熱" }
        assertNull(searchFragment())
    }

    @Test
    fun aDeveloperProgramChosenFromTheSearchReachesTheRow() {
        developerProgram()
        open(allergy)
        val s = search()
        s.type("かぜ") // ticking and unticking gives the button its developer-program role back
        // One click ticks the result and the second unticks it.
        repeat(2) { s.result(0).findViewById<CheckBox>(R.id.check_item).performClick() }
        s.findViewById<Button>(R.id.button_developer_program).performClick()
        // Records the developer-program screen started for a result.
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(DeveloperProgramActivity::class.java.name, started.intent.component!!.className)
        assertTrue(started.intent.getBooleanExtra("MODE-SELECT", false))
        // The result comes back through the activity, which passes it on toward the search.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("MODE-SELECT-RESULT", intArrayOf(3)))
        waitUntil { title(1) == "Morning" }
    }

    @Test
    fun aFavouriteIsPickedInTheSearch() {
        // One favourite: id 8, named 発熱.
        favourites(8 to "発熱")
        open(allergy)
        val s = search()
        s.findViewById<Button>(R.id.button_choose_from_favorites).performClick()
        val container = s.findViewById<View>(R.id.searchFromFavoritesFragmentContainer)
        assertEquals(View.VISIBLE, container.visibility)
        container.findViewById<LinearLayout>(R.id.favoritesScrollViewLinearLayout).getChildAt(0).performClick()
        // Advances the clock 100 ms for the delayed work after the pick.
        idle(100)
        waitUntil { title(1) == "発熱" }
        assertNull(searchFragment())
    }

    @Test
    fun theCheckedRowIsAddedToFavouritesOnceAndADeveloperRowIsRefused() {
        developerProgram()
        // Slot 0 holds allergy and slot 1 holds developer program 3.
        open(allergy, FrequencyItemPresentModel(color = 0, title = "Morning", dataReferenceID = 3, dataReferenceType = ReferenceType.DEVELOPER))
        row(0).findViewById<CheckBox>(R.id.check_item).performClick()
        a.findViewById<Button>(R.id.button_add_to_favorites).performClick()
        idle()
        // The favourite is stored with reference 1 and the name shown on screen.
        assertEquals(1 to "アレルギー", MyFavoritesDataManager().apply { initialize(app) }.getDataList("ja")[0].let { it.id to it.name })
        closeTheAddedOverlay()

        a.findViewById<Button>(R.id.button_add_to_favorites).performClick()
        idle()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.frequencyMessageBoxContainer).visibility)
        // Adding the same reference again shows the message box with the already-exists text.
        assertEquals(a.getString(R.string.message_box_favorites_data_exists), a.window.decorView.text(R.id.messageBoxBody))
        a.findViewById<Button>(R.id.messageBoxMiddleButton).performClick()

        // Clicks row 0's box again and ticks the developer row.
        row(0).findViewById<CheckBox>(R.id.check_item).performClick()
        row(1).findViewById<CheckBox>(R.id.check_item).performClick()
        a.findViewById<Button>(R.id.button_add_to_favorites).performClick()
        assertEquals(a.getString(R.string.favorites_set_from_developer),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.view_dialog_confirm_msg).text.toString())
    }

    @Test
    fun aFullListOffersToReplaceAFavourite() {
        // 15 plus 5 gives 20 favourites, a full list.
        val full = (2..16) + (101..105)
        favourites(*full.map { it to "set $it" }.toTypedArray())
        open(allergy)
        row(0).findViewById<CheckBox>(R.id.check_item).performClick()
        a.findViewById<Button>(R.id.button_add_to_favorites).performClick()
        idle()
        assertEquals(a.getString(R.string.message_box_favorites_slot_full), a.window.decorView.text(R.id.messageBoxBody))
        // The left button goes on to choosing a slot to replace.
        a.findViewById<Button>(R.id.messageBoxLeftButton).performClick()
        idle()
        val slots = a.findViewById<LinearLayout>(R.id.favoritesScrollViewLinearLayout)
        // Child 5 holds id 7, the sixth of 2, 3, 4, 5, 6, 7.
        slots.getChildAt(5).performClick()
        a.findViewById<Button>(R.id.confirmDialogRightButton).apply { assertTrue(isShown) }.performClick()
        idle()
        // 7 is removed and 1 is appended at the end, so the new favourite does not take the
        // replaced slot's position.
        assertEquals(full.filter { it != 7 } + 1, storedFavourites())
        // Slot 19, the last of the twenty, shows the new favourite.
        assertEquals("アレルギー", slots.getChildAt(19).text(R.id.disease_box_text))
        closeTheAddedOverlay()
    }

    @Test
    fun japaneseWavesReadBeforeTheirCacheIsFilledAreJapanese() {
        // Search must still give Japanese titles while this cache is null.
        com.example.rifeprojectv2.util.JsonWavesData.jp = null // as before loadJSON filled it
        open(allergy)
        val s = search()
        s.type("はな")
        assertEquals(listOf("鼻づまり", "鼻水"), s.titles())
    }
}
