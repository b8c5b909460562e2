/*
 * Robolectric tests for the favourites manager screen, MyFavoritesContainer, whose fragment shows
 * a fixed number of slots filled from the favourites of the current language. seed() writes
 * favourites through MyFavoritesDataManager into the "MY_FAVORITES" preferences, keyed by language
 * code, before the screen is opened, so the screen reads them while it starts. open() returns the
 * activity together with the root view of its fragment, and the helpers read rows and the count
 * header from that view. The tests cover filling an empty slot from the search, deleting with two
 * confirmations, keeping a separate list per language, and comparing ticked favourites.
 */
package com.example.rifeprojectv2.ui.favorites

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.ui.frequency.SearchFrequencyFragment
import com.example.rifeprojectv2.ui.frequency.ViewCheckFrequencyDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Configuration → favourites manager (MyFavoritesContainer, Edit mode). */
@RunWith(RobolectricTestRunner::class)
class MyFavoritesManagerTest {

    @After
    fun tearDown() = stopKoin()

    /**
     * With the default 0 ms this runs only the main-looper tasks already due; larger values also
     * advance delayed ones.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Each pair is an id and a title added for the given language; saveData then persists that
     * language's list so a new screen sees it.
     */
    private fun seed(language: String, vararg items: Pair<Int, String>) = MyFavoritesDataManager().run {
        initialize(RuntimeEnvironment.getApplication())
        items.forEach { addData(language, it.first, it.second) }
        saveData(language)
    }

    private fun open(): Pair<MyFavoritesContainer, View> {
        val activity = Robolectric.buildActivity(MyFavoritesContainer::class.java).setup().get()
        idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.myFavoritesContainerFragment)!!
        return activity to fragment.requireView()
    }

    private fun rows(view: View) = view.findViewById<LinearLayout>(R.id.favoritesScrollViewLinearLayout)
    private fun rowText(view: View, i: Int) = rows(view).getChildAt(i).findViewById<TextView>(R.id.disease_box_text).text.toString()
    private fun subHeader(view: View) = view.findViewById<TextView>(R.id.favoritesSubHeaderText).text.toString()

    @Test
    fun emptySlotOpensTheSearchAndThePickFillsTheSlot() {
        val (activity, view) = open()
        // Every slot gets a row, empty ones included, and the header counts only filled ones
        // against the maximum of 20.
        assertEquals(MyFavoritesDataManager().MAX_ITEMS, rows(view).childCount)
        assertEquals("0/20セット", subHeader(view))

        rows(view).getChildAt(0).performClick()
        idle()
        // The cast fails the test if tapping the empty slot did not open the search under this
        // tag.
        val search = activity.supportFragmentManager.findFragmentByTag("SEARCH-FREQUENCY") as SearchFrequencyFragment
        val searchView = search.requireView()
        // The manager's search only checks frequencies: favourites, top 30 and developer program are hidden.
        assertEquals(View.INVISIBLE, searchView.findViewById<Button>(R.id.button_top_30).visibility)
        // Typing the query filters the list down to a single match, which is then picked by
        // tapping its image.
        searchView.findViewById<EditText>(R.id.search_input).setText("かぜ")
        idle()
        val list = searchView.findViewById<RecyclerView>(R.id.frequency_list)
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.image_container).performClick()
        idle()

        // Picking closes the search, fills slot 0 and saves at once, so the stored JSON already
        // holds id 4 and the title.
        assertNull(activity.supportFragmentManager.findFragmentByTag("SEARCH-FREQUENCY"))
        assertEquals("風邪", rowText(view, 0))
        assertEquals("1/20セット", subHeader(view))
        val stored = activity.getSharedPreferences("MY_FAVORITES", Context.MODE_PRIVATE).getString("ja", "")!!
        assertTrue(stored, stored.contains("\"id\":4") && stored.contains("風邪"))
    }

    @Test
    fun deletingAFavouriteMovesTheLaterOnesUp() {
        seed("ja", 4 to "風邪", 8 to "発熱")
        val (activity, view) = open()
        assertEquals("2/20セット", subHeader(view))

        // Tapping a filled row shows the confirm frame; the right button goes on to a second
        // question whose left button confirms the delete.
        rows(view).getChildAt(0).performClick()
        val frame = view.findViewById<View>(R.id.favoritesConfirmFrame)
        assertEquals(View.VISIBLE, frame.visibility)
        activity.findViewById<Button>(R.id.confirmDialogRightButton).apply { assertTrue(isShown) }.performClick()
        idle()
        val ok = activity.findViewById<Button>(R.id.confirmDialogLeftButton)
        assertTrue(ok.isShown)
        ok.performClick()
        assertEquals(View.GONE, frame.visibility)
        rows(view).getChildAt(0).performClick() // the list takes taps again
        assertEquals(View.VISIBLE, frame.visibility)

        assertEquals("発熱", rowText(view, 0))
        assertEquals("", rowText(view, 1))
        assertEquals("1/20セット", subHeader(view))
        val fresh = MyFavoritesDataManager().apply { initialize(activity) }
        // A new manager reads the saved list: the later favourite moved to slot 0, and slot 1
        // holds the empty marker -1.
        assertEquals(listOf(8, -1), fresh.getDataList("ja").take(2).map { it.id })
    }

    @Test
    fun eachLanguageHasItsOwnList() {
        seed("ja", 4 to "風邪")
        RuntimeEnvironment.getApplication().getSharedPreferences("RL-CONFIGURATION", Context.MODE_PRIVATE)
            .edit().putString("RL-LANGUAGE", "en").commit()
        val (_, view) = open()
        assertEquals("0/20sets", subHeader(view))
        assertEquals("", rowText(view, 0))
    }

    @Test
    fun upToThreeTickedFavouritesAreCompared() {
        seed("ja", 4 to "風邪", 8 to "発熱", 1 to "アレルギー", 3 to "青あざ")
        val (activity, view) = open()
        fun tick(i: Int) = rows(view).getChildAt(i).findViewById<CheckBox>(R.id.disease_box_checkbox).apply { performClick() }
        // An empty slot cannot be ticked.
        assertFalse(tick(4).isChecked) // an empty slot
        (0..2).forEach { tick(it) }
        // With three already ticked, a fourth tick is refused, so at most three sets reach the
        // comparison.
        assertFalse(tick(3).isChecked)
        val button = view.findViewById<Button>(R.id.favoritesFooterRightButton)
        assertEquals(View.VISIBLE, button.visibility)

        button.performClick()
        idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.myFavoritesContainerFragment)!!
        val dialog = fragment.childFragmentManager.fragments.filterIsInstance<ViewCheckFrequencyDialog>().single().requireView()
        assertEquals(listOf("風邪", "発熱", "アレルギー"), listOf(R.id.first_set_name, R.id.second_set_name, R.id.third_set_name)
            .map { dialog.findViewById<TextView>(it).text.toString() })
        val column = dialog.findViewById<View>(R.id.frequency_set_1)
        // The first column shows the first ticked set with three decimals, and an unused sixth
        // slot is blank.
        assertEquals(listOf("2.564", "16.554", ""), listOf(R.id.set__frequency_1, R.id.set__frequency_5, R.id.set__frequency_6)
            .map { column.findViewById<TextView>(it).text.toString() })
        assertEquals("OK", dialog.findViewById<Button>(R.id.button_back_to_home).text.toString())
    }
}
