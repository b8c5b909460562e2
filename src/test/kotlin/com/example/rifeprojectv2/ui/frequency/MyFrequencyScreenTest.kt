/*
 * Tests FrequencyActivity opened with the "MY_FREQ-SWEEP" extra, which shows six slots. Each test
 * seeds saved rows through open, then drives row taps, pickers, the shared
 * "FREQUENCY-MODE-DIALOG", drag and drop and the guide. It checks what shows on screen, what the
 * view model holds and what FrequencySetDAO stores. Developer programs are inserted through the
 * Koin-provided DeveloperProgramDAO before the screen opens. Saved rows carry English titles, and
 * the screen shows them in Japanese.
 */
package com.example.rifeprojectv2.ui.frequency

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.data.dao.DeveloperProgramDAO
import com.example.rifeprojectv2.data.dao.FrequencySetDAO
import com.example.rifeprojectv2.data.model.DeveloperProgramDataModel
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.ui.frequency.model.SearchResultPresenterItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The my-frequency screen. */
@RunWith(RobolectricTestRunner::class)
class MyFrequencyScreenTest : FrequencyScreenTestBase() {

    /**
     * Wraps the base open with the mode extra and waits for exactly six rows, not merely the first
     * one.
     */
    private fun open(vararg saved: FrequencyItemPresentModel) =
        open("MY_FREQ-SWEEP", *saved).also { a -> waitUntil { a.list.adapter?.itemCount == 6 } }

    private fun FrequencyActivity.guide() = findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)

    /**
     * Saved row for reference 1 with a 00:40 time, volume 12 and RF mode; its saved colour is 0.
     */
    private val allergy = FrequencyItemPresentModel(color = 0, title = "Allergy", dataReferenceID = 1, time = "00:40",
        volume = 12, modeOfCWRF = CWRFMode.RF)
    /**
     * Saved row for reference 3 with every other field left at its default.
     */
    private val bruise = FrequencyItemPresentModel(color = 0, title = "Bruise", dataReferenceID = 3)

    @Test
    fun opensSixRowsAndRestoresTheLastEditedRows() {
        val a = open(allergy)
        val first = a.row(0)
        assertEquals("アレルギー", first.text(R.id.super_sweep_title)) // the app's default language is Japanese
        assertEquals("00:40", first.text(R.id.select_time))
        assertEquals("12", first.text(R.id.select_volume))
        assertEquals("RF", first.text(R.id.select_cw_or_rf))
        // The slot shows #6699ff even though the saved row holds colour 0.
        assertEquals(Color.parseColor("#6699ff"), (first.findViewById<View>(R.id.super_sweep_title_bg).background as ColorDrawable).color)
        // Slots with no saved row show an empty title.
        assertEquals("", a.row(1).text(R.id.super_sweep_title))
        controller.recreate() // e.g. a rotation: the screen keeps its mode
        assertTrue(controller.get().viewModel.isMyFrequencyMode)
    }

    @Test
    fun aRowTakesADiseaseSetOrADeveloperProgramPickedInTheSearch() {
        // Twenty frequency slots: 100f and 101f in the first two, -1f in the other eighteen.
        val slots = List(20) { if (it < 2) 100f + it else -1f }
        runBlocking {
            GlobalContext.get().get<DeveloperProgramDAO>().insertOrUpdateDeveloperProgram(listOf(DeveloperProgramDataModel(3,
                "Morning", slots[0], slots[1], slots[2], slots[3], slots[4], slots[5], slots[6], slots[7], slots[8], slots[9],
                slots[10], slots[11], slots[12], slots[13], slots[14], slots[15], slots[16], slots[17], slots[18], slots[19])))
        }
        val a = open(allergy)
        // Tapping an empty slot's title background opens the search under the tag
        // "SEARCH-FREQUENCY".
        a.row(1).findViewById<View>(R.id.super_sweep_title_bg).performClick()
        shadowOf(getMainLooper()).idle()
        // a click in the search's result list
        (a.supportFragmentManager.findFragmentByTag("SEARCH-FREQUENCY") as SearchFrequencyFragment)
            .onClickedItem(0, SearchResultPresenterItem(id = 4, dataReferenceType = ReferenceType.LOCAL))
        waitUntil { a.title(1) == "風邪" }

        a.row(2).findViewById<View>(R.id.super_sweep_title_bg).performClick()
        shadowOf(getMainLooper()).idle()
        // the developer-program screen answers the search with request 3423
        (a.supportFragmentManager.findFragmentByTag("SEARCH-FREQUENCY") as SearchFrequencyFragment)
            .onActivityResult(3423, android.app.Activity.RESULT_OK, Intent().putExtra("MODE-SELECT-RESULT", intArrayOf(3)))
        waitUntil { a.title(2) == "Morning" }
    }

    @Test
    fun eachEditOfARowLandsInTheViewModelAndIsSavedWhenTheScreenPauses() {
        val a = open(allergy)
        a.row(0).findViewById<View>(R.id.select_time).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // Picker values are indices into the displayed lists: hour 1 is "01" and minute 3 is "30",
        // hence 01:30.
        picker.findViewById<NumberPicker>(R.id.hour_picker).value = 1
        picker.findViewById<NumberPicker>(R.id.minute_picker).value = 3
        picker.findViewById<Button>(R.id.confirm_button).performClick()
        assertEquals("01:30", a.row(0).text(R.id.select_time))

        a.row(0).findViewById<View>(R.id.select_volume).performClick()
        // Volume, CW/RF and mode each open this same dialog tag.
        a.dialog("FREQUENCY-MODE-DIALOG").pick(R.id.frequency_spinner, 6) // 16, 15, … : "10"
        waitUntil { a.row(0).text(R.id.select_volume) == "10" }

        a.row(0).findViewById<View>(R.id.select_cw_or_rf).performClick()
        a.dialog("FREQUENCY-MODE-DIALOG").pick(R.id.frequency_spinner, 0) // CW
        waitUntil { a.row(0).text(R.id.select_cw_or_rf) == "CW" }

        a.row(0).findViewById<View>(R.id.select_amplitude).performClick()
        // Set straight on the row's spinner; the selection reaches the row because setUp turned on
        // real spinner selection.
        a.row(0).findViewById<AppCompatSpinner>(R.id.amplitude_spinner).setSelection(1) // "+" in its list
        waitUntil { a.row(0).text(R.id.select_amplitude) == "+" }

        a.row(0).findViewById<View>(R.id.select_mode).performClick()
        val modes = a.dialog("FREQUENCY-MODE-DIALOG")
        modes.findViewById<View>(R.id.frequency_mode_run).performClick()
        modes.pick(R.id.frequency_spinner, 1) // W2 = 7.957 kHz
        waitUntil { a.row(0).text(R.id.select_mode).endsWith("7.957") }

        // Pausing is what writes the edited rows to the database.
        controller.pause()
        val dao = GlobalContext.get().get<FrequencySetDAO>()
        waitUntil {
            // An exception inside the condition, from !! or first, ends waitUntil at once instead
            // of retrying.
            dao.getSelectedFrequencySet()!!.first { it.dataReferenceID == 1 }.run {
                // Volume is compared as an Int and the other fields as the strings stored.
                listOf<Any>(time, volume, modeOfCWRF, amplitude, frequencyMode, frequencySet)
            } == listOf<Any>("01:30", 10, "CW", "+", "RUN", "W2")
        }
    }

    @Test
    fun aRowWhoseProgramHasNoFrequenciesShowsItsModeAlone() {
        runBlocking {
            GlobalContext.get().get<DeveloperProgramDAO>().insertOrUpdateDeveloperProgram(listOf(DeveloperProgramDataModel(3,
                "Empty", -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f)))
        }
        // Saved with RUN mode, but the program's frequency slots all hold -1f.
        val a = open(FrequencyItemPresentModel(color = 0, title = "Empty", dataReferenceID = 3,
            dataReferenceType = ReferenceType.DEVELOPER, frequencyMode = FrequencyMode.RUN))
        // The saved RUN is shown as pulse once the program turns out to have no frequencies.
        waitUntil { a.row(0).text(R.id.select_mode) == a.getString(R.string.frequency_mode_pulse) } // fewer than two: pulse
        a.row(0).findViewById<View>(R.id.select_mode).performClick()
        a.dialog("FREQUENCY-MODE-DIALOG").findViewById<View>(R.id.frequency_mode_run).performClick()
        // Choosing run in the dialog updates the row synchronously, so no wait is needed.
        assertEquals(a.getString(R.string.frequency_mode_run), a.row(0).text(R.id.select_mode))
    }

    @Test
    fun thePickersOfferOnlyTheAllowedTimesAndVolumes() {
        val a = open(allergy)
        a.row(0).findViewById<View>(R.id.select_time).performClick()
        val picker = ShadowDialog.getLatestDialog()
        val hours = picker.findViewById<NumberPicker>(R.id.hour_picker)
        val minutes = picker.findViewById<NumberPicker>(R.id.minute_picker)
        // Hours run 00 to 02 and minutes in steps of ten.
        assertEquals(listOf("00", "01", "02"), hours.displayedValues.toList())
        assertEquals(listOf("00", "10", "20", "30", "40", "50"), minutes.displayedValues.toList())
        // Setting value does not fire the listener, so each change is reported by hand, as a
        // scroll would.
        val confirmable = { h: Int, m: Int -> // as a scroll of the pickers reports it
            hours.value = h; shadowOf(hours).onValueChangeListener.onValueChange(hours, 0, h)
            minutes.value = m; shadowOf(minutes).onValueChangeListener.onValueChange(minutes, 0, m)
            picker.findViewById<Button>(R.id.confirm_button).isEnabled
        }
        // Of the four times tried, 00:00 and 02:10 disable confirm, while 00:10 and 02:00 enable
        // it.
        assertEquals(listOf(false, true, true, false), listOf(confirmable(0, 0), confirmable(0, 1), confirmable(2, 0), confirmable(2, 1)))
        picker.dismiss()

        a.row(0).findViewById<View>(R.id.select_volume).performClick()
        val volumes = a.dialog("FREQUENCY-MODE-DIALOG").findViewById<RadioGroup>(R.id.frequency_spinner)
        // Eleven choices, from 16 down to 6.
        assertEquals((16 downTo 6).map { "$it" }, (0 until volumes.childCount).map { (volumes.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun thePlayButtonShowsOnlyWithACheckedPlayableRowAndTheGuideFollows() {
        val a = open(allergy)
        val play = a.findViewById<ImageView>(R.id.button_play)
        a.row(1).findViewById<CheckBox>(R.id.check_item).performClick() // an empty row refuses the check
        shadowOf(getMainLooper()).idle()
        assertFalse(a.row(1).findViewById<CheckBox>(R.id.check_item).isChecked)
        assertNotEquals(View.VISIBLE, play.visibility)
        // With nothing checked, the guide shows its second message.
        assertEquals(a.getString(R.string.guide_frequency_message_2), a.guide().currentMessage)

        a.row(0).findViewById<CheckBox>(R.id.check_item).performClick()
        waitUntil { play.visibility == View.VISIBLE }
        assertEquals(a.getString(R.string.guide_frequency_message_3), a.guide().currentMessage)
        a.row(0).findViewById<CheckBox>(R.id.check_item).performClick()
        // Unchecking the only checked row hides play with GONE, not INVISIBLE.
        waitUntil { play.visibility == View.GONE }
    }

    @Test
    fun theGuideIconTogglesTheGuide() {
        // No saved rows, so all six slots are empty and the guide starts at its first message.
        val a = open()
        assertEquals(a.getString(R.string.guide_frequency_message_1), a.guide().currentMessage)
        assertEquals(View.VISIBLE, a.guide().visibility)
        a.findViewById<View>(R.id.guide_icon).performClick()
        assertEquals(View.GONE, a.guide().visibility)
        a.findViewById<View>(R.id.guide_icon).performClick()
        assertEquals(View.VISIBLE, a.guide().visibility)
    }

    @Test
    fun aRowDraggedDownSwapsWithTheRowThereAndTheSlotsKeepTheirIdsAndColours() {
        val a = open(allergy, bruise)
        // The activity's drag helper; onMove and then clearView make one drag and drop.
        val helper = a.FrequencyMoveItemHelper()
        val from = a.holder(0)!!
        helper.onMove(a.list, from, a.holder(1)!!)
        helper.clearView(a.list, from) // the drop
        waitUntil { a.title(0) == "青あざ" }
        assertEquals("アレルギー", a.row(1).text(R.id.super_sweep_title))
        // Slot ids stay 1 and 2 in order, so the contents move while the ids stay with the
        // positions.
        assertEquals(listOf(1, 2), a.viewModel.frequencies.take(2).map { it.id })
        // The colour also stays with the slot and does not follow the moved row.
        assertEquals(Color.parseColor("#6699ff"), (a.row(0).findViewById<View>(R.id.super_sweep_title_bg).background as ColorDrawable).color)
    }

    @Test
    fun theDropdownsKeepTheirListsThroughARotation() {
        // Opens the volume list and leaves it showing before the rebuild.
        open(allergy).row(0).findViewById<View>(R.id.select_volume).performClick()
        controller.get().dialog("FREQUENCY-MODE-DIALOG")
        controller.recreate() // e.g. a rotation while the list is open
        waitUntil { controller.get().list.adapter?.itemCount == 6 }
        val volumes = controller.get().dialog("FREQUENCY-MODE-DIALOG").findViewById<RadioGroup>(R.id.frequency_spinner)
        // The rebuilt dialog still holds the eleven volume choices, 16 down to 6.
        assertEquals(11, volumes.childCount)
        // Child 0 picks volume 16.
        volumes.getChildAt(0).performClick()

        controller.get().row(0).findViewById<View>(R.id.select_mode).performClick()
        controller.get().dialog("FREQUENCY-MODE-DIALOG")
        controller.recreate()
        waitUntil { controller.get().list.adapter?.itemCount == 6 }
        val modes = controller.get().dialog("FREQUENCY-MODE-DIALOG")
        assertEquals(View.VISIBLE, modes.findViewById<View>(R.id.frequency_mode_sweep).visibility) // the set has several frequencies
    }

    @Test
    fun turningTheGuideOffMarksItSeen() {
        open().findViewById<View>(R.id.guide_icon).performClick()
        // getBoolean defaults to true, so this passes only if the key was actually written false.
        assertFalse(GlobalContext.get().get<android.content.SharedPreferences>().getBoolean("GUIDE-FREQUENCY", true))
    }
}
