/*
 * Shows frequency program rows in a RecyclerView, each with mode, CW/RF, amplitude, volume and
 * time selectors and a checkbox, and passes user edits on to an OnFrequencyRowListener.
 * onBindViewHolder builds each row's frequency list from the local or developer data given through
 * the setters. bindView then fills the views in setView, attaches listeners in setAction and
 * records the row's CheckBox for setNewCheck. Colours and which inputs are enabled depend on the
 * reference type, play state, isPlaying, isChecked and isDisableInput, and several colour rules
 * compare the row's position with the first playing row in items. The adapter works on the
 * caller's list itself: swapItem replaces its entries, the frequency-set clamp in setView mutates
 * items in place, and nothing here calls a notify method.
 */
package com.example.rifeprojectv2.ui.frequency

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.BaseSpinner
import com.example.rifeprojectv2.constant.Amplitude
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.FrequencySet
import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.custom.CustomSpinner
import com.example.rifeprojectv2.ui.developer.model.DeveloperProgramPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.ui.frequency.model.LocalFrequencyPresenterModel

import java.util.Locale

/**
 * Stores the very list given to withItems, so the caller and the adapter share its entries and see
 * each other's changes. When fragmentManager is null, the dropdown dialogs below are never shown.
 */
class FrequencyItemAdapter private constructor(
    val items: ArrayList<FrequencyItemPresentModel>,
    internal val fragmentManager: FragmentManager? = null,
    internal val itemActionCallback: ItemActionCallback? = null,
    internal val isBLEPause : Boolean = false
) : RecyclerView.Adapter<FrequencyItemAdapter.FrequencyItemViewHolder>() {

    companion object {
        /**
         * The only way to build the adapter, since the constructor is private. Every argument but
         * items has a default, so an adapter built from a list alone has no dialogs and no item
         * action callback.
         */
        fun withItems(
            items: ArrayList<FrequencyItemPresentModel>,
            fragmentManager: FragmentManager? = null,
            itemActionCallback: ItemActionCallback? = null,
            isBLEPause: Boolean = false
        ): FrequencyItemAdapter {
            return FrequencyItemAdapter(items, fragmentManager, itemActionCallback, isBLEPause)
        }
    }

    /**
     * Passed into every bindView call, and read directly by setView when it clamps a frequency
     * set. Rows bound while it is null keep handlers built with null until they are bound again.
     */
    internal var onFrequencyRowListener: OnFrequencyRowListener? = null
    /**
     * Lookup tables for LOCAL and DEVELOPER rows, matched by id against dataReferenceID in
     * onBindViewHolder. Both start empty, so such rows get no frequencies until the setters below
     * fill them.
     */
    private val localFrequency: ArrayList<LocalFrequencyPresenterModel> = arrayListOf<LocalFrequencyPresenterModel>()
    private val developerProgram: ArrayList<DeveloperProgramPresenterModel> = arrayListOf<DeveloperProgramPresenterModel>()
    /**
     * Eleven volume choices from high to low. A row's volume is matched by its string form, so
     * index 0 is 16 and index 10 is 6.
     */
    val arrayVolumeData = arrayOf<String>("16", "15", "14", "13", "12", "11", "10", "9", "8", "7", "6")

    /**
     * Maps a row position to the CheckBox last bound there, so setNewCheck can reach a visible box
     * without a rebind. Keys 0 to 5 start with no box, and each stays null until a row at that
     * position is bound.
     */
    var rowCheckBoxes = hashMapOf<Int, CheckBox?>(0 to null, 1 to null, 2 to null, 3 to null, 4 to null, 5 to null)
    /**
     * Row holder used for both view types. Its colour methods read the adapter's items at
     * adapterPosition, and it keeps saved selector colours per holder.
     */
    inner class FrequencyItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        // Lets code that holds only a holder reach the adapter that owns it.
        val adapter get() = this@FrequencyItemAdapter



        // Binds one row: the title background takes item.color, setView writes values, selections
        // and colours, and setAction attaches this row's listeners only after those are in place.
        fun bindView(
            position: Int,
            item: FrequencyItemPresentModel,
            arrayFrequency: List<Float> = emptyList(),
            onFrequencyRowListener: OnFrequencyRowListener?
        ) {
            view.findViewById<FrameLayout>(R.id.super_sweep_title_bg).setBackgroundColor(item.color)
            setView(item, arrayFrequency, position)
            setAction(position, item, arrayFrequency, onFrequencyRowListener)
            // This records the CheckBox last bound at this position. Holders are recycled, so the
            // key of the row this CheckBox showed before is dropped first; positions above 5 add
            // new keys.
            rowCheckBoxes.values.removeAll { it === view.findViewById<CheckBox>(R.id.check_item) }
            rowCheckBoxes[position] = view.findViewById<CheckBox>(R.id.check_item)
        }

        private fun setView(item: FrequencyItemPresentModel, arrayFrequency: List<Float> = emptyList(), position: Int) {
            // The frequency-set clamp applies only to rows that are not super sweep and are in RUN
            // or PULSE mode, which are also the modes whose label shows a frequency below.
            if (item.dataReferenceType != ReferenceType.SUPER_SWEEP) {

                if (item.frequencyMode == FrequencyMode.RUN || item.frequencyMode == FrequencyMode.PULSE) {
                    // Selected frequency set is out of range: fall back to the last available one
                    if (item.frequencySet.position >= arrayFrequency.size) {
                        // Picks the set for the last index of arrayFrequency: index 0 gives W1 and
                        // index 18 gives W19. An empty list gives -1 and a list of 20 gives 19,
                        // and both fall to W1. Example: with three frequencies and a set at
                        // position 5, the index is 2 and the result is W3.
                        val frequencySet = when (arrayFrequency.size - 1) {
                            0 -> FrequencySet.W1
                            1 -> FrequencySet.W2
                            2 -> FrequencySet.W3
                            3 -> FrequencySet.W4
                            4 -> FrequencySet.W5
                            5 -> FrequencySet.W6
                            6 -> FrequencySet.W7
                            7 -> FrequencySet.W8
                            8 -> FrequencySet.W9
                            9 -> FrequencySet.W10
                            10 -> FrequencySet.W11
                            11 -> FrequencySet.W12
                            12 -> FrequencySet.W13
                            13 -> FrequencySet.W14
                            14 -> FrequencySet.W15
                            15 -> FrequencySet.W16
                            16 -> FrequencySet.W17
                            17 -> FrequencySet.W18
                            18 -> FrequencySet.W19
                            else -> FrequencySet.W1
                        }

                        // Writes the clamped set into the shared item during binding and reports
                        // it to the listener as a copy. The listener used here is the adapter
                        // field, not the bindView parameter.
                        item.frequencySet = frequencySet
                        onFrequencyRowListener?.onFrequencyHertzChanged(position, frequencySet, item.copy(frequencySet = frequencySet))

                    }
                }
            }


            // Every bind builds fresh ArrayAdapters from enum values in declaration order, so the
            // indexes found below line up with these option lists.
            val cwrfOptions = CWRFMode.values().map { it.value }
            val cwrfAdapter = ArrayAdapter(
                this.view.context,
                R.layout.re_frequency_custom_spinner,
                cwrfOptions
            )

            val freqModesOptions = FrequencyMode.values().map {
                // Capitalises the first letter and lowercases the rest, so a value such as ABC is
                // shown as Abc. Each value needs at least one character for the substring calls.
                it.value.substring(0, 1).uppercase(Locale.getDefault()) + it.value.substring(1).lowercase(Locale.getDefault())
            }
            val freqModeAdapter = ArrayAdapter(
                this.view.context,
                R.layout.re_frequency_custom_spinner,
                freqModesOptions
            )
            // Zero entries are left out of the displayed list, so its positions can differ from
            // those in arrayFrequency. A value of 1.5 is shown as "1.5 kHz".
            val freqOptions = arrayFrequency.filter { it != 0f }.map { "$it kHz" }
            val freqAdapter = ArrayAdapter(
                this.view.context,
                R.layout.re_frequency_custom_spinner,
                freqOptions
            )
            val amplitudeOptions = Amplitude.values().map { it.value }
            val amplitudeAdapter = ArrayAdapter(
                this.view.context,
                R.layout.re_frequency_custom_spinner,
                amplitudeOptions
            )


            val volumesOption = arrayVolumeData
            val volumesAdapter = ArrayAdapter(
                this.view.context,
                R.layout.re_frequency_custom_spinner,
                volumesOption
            )
            // Each index is -1 when the value is not among the options, and the setSelection calls
            // below then fall back to the first option without animating.
            val modeIndex = FrequencyMode.values().indexOf(item.frequencyMode)
            val cwrfIndex = CWRFMode.values().indexOf(item.modeOfCWRF)
            val freqIndex = FrequencySet.values().indexOf(item.frequencySet)
            val amplitudeIndex = Amplitude.values().indexOf(item.amplitude)
            // Volume is matched by its text. A volume of 12 gives index 4, while 5 or 17 gives -1,
            // and the spinner then selects 16.
            val volIndex = volumesOption.indexOf(item.volume.toString())



            view.findViewById<BaseSpinner>(R.id.cw_or_rf_spinner).adapter = cwrfAdapter
            view.findViewById<BaseSpinner>(R.id.frequency_mode_spinner).adapter = freqModeAdapter
            view.findViewById<AppCompatSpinner>(R.id.amplitude_spinner).adapter = amplitudeAdapter
            view.findViewById<BaseSpinner>(R.id.volume_spinner).adapter = volumesAdapter
            view.findViewById<Spinner>(R.id.frequency_list_spinner).adapter = freqAdapter
            view.findViewById<TextView>(R.id.super_sweep_title).text = item.title
            view.findViewById<AppCompatButton>(R.id.select_time).text = item.time
            // The label shows the mode name alone unless the mode is RUN or PULSE and frequencies
            // exist. In that case a second line holds the selected frequency.
            view.findViewById<TextView>(R.id.select_mode).text  = if (item.frequencyMode != FrequencyMode.RUN
                && item.frequencyMode != FrequencyMode.PULSE || arrayFrequency.isEmpty()) {
                itemView.context.getString(item.frequencyMode.resource)
            } else {
                val modeStr = itemView.context.getString(item.frequencyMode.resource)
                val styledModeStr = SpannableString(modeStr)
                // The position is in range here because of the clamp above; a row with no
                // frequencies shows the mode name alone. The index points into the unfiltered
                // list, so a zero entry still counts toward it.
                val frequencyValue = arrayFrequency.get(item.frequencySet.position)
                // Formats with three decimals in the default locale, so 1.5 becomes 1.500. The
                // number is drawn 9 pixels smaller than the label: a 36 px label gives 27 px.
                val freqStr = "%.3f".format(frequencyValue)
                val styledFreqStr = SpannableString(freqStr).apply {
                    setSpan(
                        AbsoluteSizeSpan((view.findViewById<TextView>(R.id.select_mode).textSize - 9).toInt()),
                        0,
                        freqStr.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
                // Joins the mode and the frequency with the platform line separator, so each sits
                // on its own line and keeps its own span.
                TextUtils.concat(styledModeStr, System.lineSeparator(), styledFreqStr)
            }
            view.findViewById<TextView>(R.id.select_cw_or_rf).text = item.modeOfCWRF.value
            view.findViewById<TextView>(R.id.select_amplitude).text  = item.amplitude.value
            view.findViewById<TextView>(R.id.select_volume).text = item.volume.toString()
            // Detaches the old listener before restoring isChecked, so a recycled box does not
            // report this row's stored state to the row it showed before. setAction attaches a new
            // listener only for rows that take input.
            view.findViewById<CheckBox>(R.id.check_item).setOnCheckedChangeListener(null)
            view.findViewById<CheckBox>(R.id.check_item).isChecked = item.isChecked



            view.findViewById<BaseSpinner>(R.id.frequency_mode_spinner).setSelection(
                if (modeIndex == -1) 0 else modeIndex, false
            )

            view.findViewById<BaseSpinner>(R.id.cw_or_rf_spinner).setSelection(
                if (cwrfIndex == -1) 0 else cwrfIndex, false
            )
            view.findViewById<BaseSpinner>(R.id.volume_spinner).setSelection(
                if (volIndex == -1) 0 else volIndex, false
            )

            view.findViewById<AppCompatSpinner>(R.id.amplitude_spinner).setSelection(
                if (amplitudeIndex == -1) 0 else amplitudeIndex, false
            )




            // Colours follow the play state. Finish and stop, pause, and prepare each have their
            // own scheme, and other states use the check state or the play flag. Super sweep rows
            // have only a finished scheme and a playing scheme.
            if (item.dataReferenceType != ReferenceType.SUPER_SWEEP) {
                when (item.playingState) {
                    PlayState.FINISH, PlayState.STOP -> setColorFinishState()
                    PlayState.PAUSE -> {
                        setPauseColorState()
                    }
                    PlayState.PREPARE -> {
                        setPrepareColorState()
                    }
                    else -> {
                        // A checked row in state NONE is drawn as checked. Every other remaining
                        // state, PLAY included, is coloured from isPlaying and the item id.
                        if (item.isChecked == true && item.playingState == PlayState.NONE) {
                            setColorState(item.isChecked)
                        } else {
                            setPlayingColorState(item.isPlaying, item.id)
                        }
                    }
                }
            } else {
                when (item.playingState) {
                    PlayState.FINISH, PlayState.STOP -> setSuperSweepFinishState()
                    else -> setPlayingSuperSweepState()
                }
            }
        }

        // Colour each selector had before it was last highlighted, kept per holder. Each starts at
        // 0, which as a colour int is fully transparent.
        private var _lastTimeSelectorBackgroundColor: Int = 0
        private var _lastCWRFSelectorBackgroundColor: Int = 0
        private var _lastModeSelectorBackgroundColor: Int = 0
        private var _lastVolumeSelectorBackgroundColor: Int = 0

        // True when the title text is null or empty.
        fun isDataEmpty(): Boolean {
            return  view.findViewById<TextView>(R.id.super_sweep_title).text.isNullOrEmpty()
        }

        // Highlighting saves the current plain colour and paints #19c587, and un-highlighting
        // restores the saved colour. Calls must pair: un-highlighting first restores 0, and a
        // second highlight saves #19c587 itself. A background that is not a ColorDrawable is not
        // saved, so the earlier value stays.
        fun setModeSelectorBackgroundFromState(isSelected: Boolean) {
            if (isSelected && view.findViewById<TextView>(R.id.select_mode).background is ColorDrawable) {
                _lastModeSelectorBackgroundColor =
                    (view.findViewById<TextView>(R.id.select_mode).background as ColorDrawable).color
            }
            view.findViewById<TextView>(R.id.select_mode)
                .setBackgroundColor(
                    if (isSelected)
                        Color.parseColor("#19c587")
                    else
                        _lastModeSelectorBackgroundColor
                )
        }

        // Same save-and-restore rule as the mode selector, applied to the CW/RF label.
        fun setCWRFSelectorBackgroundFromState(isSelected: Boolean) {
            if (isSelected && view.findViewById<TextView>(R.id.select_cw_or_rf).background is ColorDrawable) {
                _lastCWRFSelectorBackgroundColor =
                    (view.findViewById<TextView>(R.id.select_cw_or_rf).background as ColorDrawable).color
            }
            view.findViewById<TextView>(R.id.select_cw_or_rf).setBackgroundColor(
                if (isSelected)
                    Color.parseColor("#19c587")
                else
                    _lastCWRFSelectorBackgroundColor
            )
        }


        // Same save-and-restore rule, applied to the volume label.
        fun setVolumeSelectorBackgroundFromState(isSelected: Boolean) {
            if (isSelected && view.findViewById<TextView>(R.id.select_volume).background is ColorDrawable) {
                _lastVolumeSelectorBackgroundColor =
                    (view.findViewById<TextView>(R.id.select_volume).background as ColorDrawable).color
            }

            view.findViewById<TextView>(R.id.select_volume).setBackgroundColor(
                if (isSelected)
                    Color.parseColor("#19c587")
                else
                    _lastVolumeSelectorBackgroundColor
            )
        }


        // Same save-and-restore rule, applied to the time button, whose background is read the
        // same way.
        fun setTimeSelectorBackgroundFromState(isSelected: Boolean) {
            if (isSelected && view.findViewById<AppCompatButton>(R.id.select_time).background is ColorDrawable) {
                _lastTimeSelectorBackgroundColor =
                    (view.findViewById<AppCompatButton>(R.id.select_time).background as ColorDrawable).color
            }

            view.findViewById<AppCompatButton>(R.id.select_time).setBackgroundColor(
                if (isSelected)
                    Color.parseColor("#19c587")
                else
                    _lastTimeSelectorBackgroundColor
            )
        }

        // Opens the CW/RF choice dialog at the anchor's screen position. A null anchor leaves the
        // position at 0,0, and nothing opens without a fragmentManager. The selector and the
        // dismiss listener both get this holder and the same location array.
        internal fun showCWRFDropdown(it: View?) {
            val location = intArrayOf(0, 0)
            it?.getLocationOnScreen(location)
            this@FrequencyItemAdapter.fragmentManager?.also { fragmentManager ->
                val dialog = CustomSpinner.create(location[0].toFloat(), location[1].toFloat(), CwRfSpinnerSelector(this,location))
                dialog.setSpinnerData(CWRFMode.values().map { it.value })
                dialog.setFrequencySpinnerDismissListener(CwRfDismissListener(this, location))
                dialog.show(fragmentManager, "FREQUENCY-MODE-DIALOG")
            }
        }

        // Works like the CW/RF dropdown but offers arrayVolumeData, so choices run from high to
        // low. Both dialogs use the same tag.
        internal fun showVolDropdown(it: View?) {
            val location = intArrayOf(0, 0)
            it?.getLocationOnScreen(location)
            this@FrequencyItemAdapter.fragmentManager?.also { fragmentManager ->
                val dialog = CustomSpinner.create(location[0].toFloat(), location[1].toFloat(), VolumeSpinnerSelector(this, location))
                dialog.setSpinnerData(arrayVolumeData.asList())
                dialog.setFrequencySpinnerDismissListener(VolumeDismissListener(this, location))
                dialog.show(fragmentManager, "FREQUENCY-MODE-DIALOG")
            }
        }

        // Attaches listeners in layers: handlers for every row come first, then either the
        // disabled path, which returns early, or the editable path. A later setOnClickListener or
        // setOnItemSelectedListener on the same view replaces the earlier one, so the order
        // decides which handler stays.
        private fun setAction(
            position: Int,
            item: FrequencyItemPresentModel,
            arrayFrequency: List<Float> = emptyList(),
            onFrequencyRowListener: OnFrequencyRowListener?
        ) {
            // Position of the first row whose isPlaying is true, or -1 when none plays. Handlers
            // built with it keep the value taken at this bind.
            val playingIndex =  items.indexOf(items.find { it.isPlaying == true })
            view.findViewById<BaseSpinner>(R.id.frequency_mode_spinner).callback = FrequencyModeDismissListener(onFrequencyRowListener)
            view.findViewById<BaseSpinner>(R.id.cw_or_rf_spinner).callback = FrequencyCWRFDismissListener(onFrequencyRowListener)
            view.findViewById<BaseSpinner>(R.id.volume_spinner).callback = FrequencyVolDismissListener(onFrequencyRowListener)

            // Default CW/RF click handler. The editable path and setInputStatePause replace it.
            view.findViewById<TextView>(R.id.select_cw_or_rf).setOnClickListener(CwRfClickListener(this,item,playingIndex))

            // Super sweep rows get only the callback above on their CW/RF spinner, with no dismiss
            // or selection listener.
            if (item.dataReferenceType != ReferenceType.SUPER_SWEEP) {
                view.findViewById<BaseSpinner>(R.id.cw_or_rf_spinner).setOnSpinnerDismissListener(CWRFSpinnerDismissListener(this))

                view.findViewById<BaseSpinner>(R.id.cw_or_rf_spinner).setOnItemSelectedListener(
                    CWRFItemSelectedListener(this,onFrequencyRowListener,position, item)
                )
            }

            // Volume handlers are attached for every row, disabled ones included, whose volume
            // spinner stays enabled while they play. Paused rows get their own volume handlers
            // later.
            view.findViewById<TextView>(R.id.select_volume).setOnClickListener(VolumeClickListener(this,item,playingIndex))
            view.findViewById<BaseSpinner>(R.id.volume_spinner).setOnSpinnerDismissListener(VolumeSpinnerDismissListener(this))

            view.findViewById<BaseSpinner>(R.id.volume_spinner).setOnItemSelectedListener(
                ActionVolumeSpinnerListener(this,onFrequencyRowListener,position, item)
            )
            // A disabled row loses its checkbox and every spinner but volume. It also loses its
            // time, amplitude, mode and title clicks, and in PAUSE it gets the pause handlers. The
            // return then skips all the editable wiring below.
            if (item.isDisableInput) {
                // Always GONE here, since this branch runs only for disabled rows.
                view.findViewById<CheckBox>(R.id.check_item).visibility =
                    if (item.isDisableInput) View.GONE else View.VISIBLE
                view.findViewById<BaseSpinner>(R.id.cw_or_rf_spinner).isEnabled =
                    !(item.isDisableInput)

                view.findViewById<BaseSpinner>(R.id.volume_spinner).isEnabled =
                    item.isPlaying == true

                view.findViewById<AppCompatSpinner>(R.id.amplitude_spinner).isEnabled =
                    !(item.isDisableInput)

                view.findViewById<BaseSpinner>(R.id.frequency_mode_spinner).isEnabled =
                    !(item.isDisableInput)

                // A recycled view still holds the listeners of the row it showed before.
                view.findViewById<AppCompatButton>(R.id.select_time).setOnClickListener(null)
                view.findViewById<TextView>(R.id.select_amplitude).setOnClickListener(null)
                view.findViewById<TextView>(R.id.select_mode).setOnClickListener(null)
                view.findViewById<FrameLayout>(R.id.super_sweep_title_bg).setOnClickListener(null)

                // Only PAUSE needs extra wiring; other states keep the handlers already set.
                if (item.dataReferenceType == ReferenceType.SUPER_SWEEP) {
                    when(item.playingState){
                        PlayState.PAUSE -> {
                            setSuperSweepInputStatePause(item, onFrequencyRowListener)
                        }
                     else -> {

                        }
                    }
                } else {
                    when(item.playingState) {
                        PlayState.PAUSE -> {
                            setInputStatePause(item, onFrequencyRowListener)
                        }

                        else -> {

                        }
                    }
                }

                return
            }

            // Super sweep rows, and rows that are paused or playing, never show the checkbox.
            // Everything else a disabled or paused row turned off in this (recycled) view is
            // turned on again.
            view.findViewById<CheckBox>(R.id.check_item).visibility =
                if (item.dataReferenceType == ReferenceType.SUPER_SWEEP || item.playingState == PlayState.PAUSE ||item.playingState == PlayState.PLAY) View.GONE else View.VISIBLE
            view.findViewById<BaseSpinner>(R.id.cw_or_rf_spinner).isEnabled = true
            view.findViewById<BaseSpinner>(R.id.volume_spinner).isEnabled = true
            view.findViewById<AppCompatSpinner>(R.id.amplitude_spinner).isEnabled = true
            view.findViewById<BaseSpinner>(R.id.frequency_mode_spinner).isEnabled = true
            view.findViewById<TextView>(R.id.select_mode).isEnabled = true
            view.findViewById<AppCompatButton>(R.id.select_time).isEnabled = true
            view.findViewById<TextView>(R.id.select_cw_or_rf).isEnabled = true


            // Kept in a variable so the same listener can be detached and reattached around the
            // forced check below.
            val onCheckChange = ItemCheckChangeListener(this, item, onFrequencyRowListener, position)
            view.findViewById<CheckBox>(R.id.check_item).setOnCheckedChangeListener(onCheckChange)
            // Only rows that take input get a time handler, built with their position and the row
            // listener.
            view.findViewById<AppCompatButton>(R.id.select_time).setOnClickListener(TimeSelectorClickListener(this, item, onFrequencyRowListener, position))



            // These editable CW/RF listeners replace the ones set earlier for the same rows.
            if (item.dataReferenceType != ReferenceType.SUPER_SWEEP) {
                view.findViewById<BaseSpinner>(R.id.cw_or_rf_spinner).setOnSpinnerDismissListener(EditableCWRFDismissListener(this))

                view.findViewById<BaseSpinner>(R.id.cw_or_rf_spinner).setOnItemSelectedListener(
                    EditableCWRFItemSelectedListener(this, onFrequencyRowListener, position, item)
                )
            }

            // Amplitude selection is wired only for rows that take input.
            view.findViewById<AppCompatSpinner>(R.id.amplitude_spinner).setOnItemSelectedListener(
                AmplitudeItemSelectedListener(this,onFrequencyRowListener,position, item)
            )


            // Replaces the CwRfClickListener attached earlier; this handler is built without the
            // playing index.
            view.findViewById<TextView>(R.id.select_cw_or_rf).setOnClickListener(EditableCWRFClickListener(this,item))

            view.findViewById<TextView>(R.id.select_amplitude).setOnClickListener(AmplitudeClickListener(this,item))

            // The mode click handler receives the row's frequency list as well as its position and
            // item.
            view.findViewById<TextView>(R.id.select_mode).setOnClickListener(FrequencyModeClickListener(this,onFrequencyRowListener,position,item, arrayFrequency))

            // An enabled row that is playing and checked is forced checked unless it has finished.
            // The listener is detached during the change, so this correction is not reported. Its
            // title takes no clicks; all other rows get a click on the title background instead.
            if (!item.isDisableInput && item.isPlaying == true && item.isChecked) {
                view.findViewById<FrameLayout>(R.id.super_sweep_title_bg).setOnClickListener(null)
                view.findViewById<CheckBox>(R.id.check_item).setOnCheckedChangeListener(null)
                view.findViewById<CheckBox>(R.id.check_item).isChecked =
                    item.playingState != PlayState.FINISH
                view.findViewById<CheckBox>(R.id.check_item).setOnCheckedChangeListener(onCheckChange)
            } else {
                 view.findViewById<FrameLayout>(R.id.super_sweep_title_bg).setOnClickListener(FrequencyTitleClickListener(this, onFrequencyRowListener, position, item))
            }
        }
        // A paused row cannot change mode or time. Its CW/RF and volume get pause handlers that
        // replace the ones from setAction, and the playing index is taken again here.
        private fun setInputStatePause(item: FrequencyItemPresentModel, onFrequencyRowListener: OnFrequencyRowListener?) {
            val playingIndex =  items.indexOf(items.find { it.isPlaying == true })
            view.findViewById<TextView>(R.id.select_mode).setEnabled(false)
            view.findViewById<AppCompatButton>(R.id.select_time).setEnabled(false)


            view.findViewById<BaseSpinner>(R.id.cw_or_rf_spinner).setOnSpinnerDismissListener(CwRfSelectorDismissHandler(this))

            view.findViewById<BaseSpinner>(R.id.cw_or_rf_spinner).setOnItemSelectedListener(
                CwRfSpinnerListener(this, onFrequencyRowListener, item)
            )
            view.findViewById<TextView>(R.id.select_cw_or_rf).setOnClickListener(CwRfClickListener(this, playingIndex))


            view.findViewById<TextView>(R.id.select_volume).setOnClickListener(VolumeClickListener(this, playingIndex))
            view.findViewById<BaseSpinner>(R.id.volume_spinner).setOnSpinnerDismissListener(VolumeSelectorDismissHandler(this))

            view.findViewById<BaseSpinner>(R.id.volume_spinner).setOnItemSelectedListener(
                PauseVolumeSpinnerListener(this,onFrequencyRowListener,item)
            )
        }

        private fun setInputStatePrepare(item: FrequencyItemPresentModel, onFrequencyRowListener: OnFrequencyRowListener?) {
            view.findViewById<TextView>(R.id.select_mode).setEnabled(false)
            view.findViewById<AppCompatButton>(R.id.select_time).setEnabled(false)
        }

        // A paused super sweep row also loses its CW/RF label, and only volume gets new handlers.
        private fun setSuperSweepInputStatePause(item: FrequencyItemPresentModel, onFrequencyRowListener: OnFrequencyRowListener?) {
            val playingIndex =  items.indexOf(items.find { it.isPlaying == true })
            view.findViewById<TextView>(R.id.select_mode).setEnabled(false)
            view.findViewById<AppCompatButton>(R.id.select_time).setEnabled(false)
            view.findViewById<TextView>(R.id.select_cw_or_rf).setEnabled(false)

            view.findViewById<TextView>(R.id.select_volume).setOnClickListener(SuperSweepVolumeClickListener(this, playingIndex))
            view.findViewById<BaseSpinner>(R.id.volume_spinner).setOnSpinnerDismissListener(SuperSweepVolumeDismissHandler(this))
            view.findViewById<BaseSpinner>(R.id.volume_spinner).setOnItemSelectedListener(
                SuperSweepVolumeSpinnerListener(this,onFrequencyRowListener,item)
            )

        }
        // Shows a modal picker for hours 00 to 02 and minutes 00 to 50 in steps of ten. The
        // pickers hold indexes and displayedValues shows the matching text, so indexes 2 and 3
        // mean 02 and 30. The confirm button, both pickers and the dismiss listener all get the
        // same lists, the action and the bounds 0 and 7200.
        internal fun setTimePickerDialog(action:(hour: String, min: String)->Unit){
            val hourList: Array<String> = arrayOf(
                "00", "01", "02"
            )
            val minuteList: Array<String> = arrayOf(
                "00","10", "20", "30", "40", "50"
            )
            val dialog = AlertDialog.Builder(itemView.context).create()
            // This local view shadows the holder's view, so the lookups up to setView act on the
            // dialog layout.
            val view: View = LayoutInflater.from(itemView.context).inflate(R.layout.re_layout_time_picker_dialog, null)
            // NumberPicker needs displayedValues to cover every index from minValue to maxValue,
            // which is 3 entries for hours and 6 for minutes.
            view.findViewById<NumberPicker>(R.id.hour_picker).apply {
                minValue = 0
                maxValue = 2
                displayedValues = hourList
            }
            view.findViewById<NumberPicker>(R.id.minute_picker).apply {
                minValue = 0
                maxValue = 5
                displayedValues = minuteList
            }

            view.findViewById<Button>(R.id.confirm_button).setOnClickListener(TimePickerConfirmListener(view, dialog, this, hourList, minuteList, action, 0, 7200))
            view.findViewById<NumberPicker>(R.id.hour_picker).setOnValueChangedListener(HourPickerChangeListener(view, dialog, this, hourList, minuteList, action, 0, 7200))
            view.findViewById<NumberPicker>(R.id.minute_picker).setOnValueChangedListener(MinutePickerChangeListener(view, dialog, this, hourList, minuteList, action, 0, 7200))
            dialog.setView(view)
            dialog.setOnDismissListener(TimePickerDismissListener(this, hourList, minuteList, action, 0, 7200))
            // Back presses and touches outside the dialog do not close it.
            dialog.setCancelable(false)
            dialog.show()
        }

        // Reads the item at adapterPosition, not the item passed to setView, and uses isPlaying as
        // the checked flag. A playing row gets white panels and black text, with #6c6c6c CW/RF and
        // time. Any other row gets #6c6c6c everywhere with white text.
        private fun setSuperSweepFinishState() {
            val item = items.get(adapterPosition)
            val isChecked = item.isPlaying == true

            val backgrounColor = if (isChecked) Color.parseColor("#FFFFFF") else Color.parseColor("#6c6c6c")
            val textColor = if (isChecked) Color.parseColor("#000000") else Color.parseColor("#FFFFFF")
            view.findViewById<FrameLayout>(R.id.super_sweep_title_bg).setBackgroundColor(backgrounColor)
            view.findViewById<TextView>(R.id.select_amplitude).setBackgroundColor(backgrounColor)
            view.findViewById<TextView>(R.id.select_volume).setBackgroundColor(backgrounColor)
            view.findViewById<TextView>(R.id.select_cw_or_rf).setBackgroundColor(if (isChecked) Color.parseColor("#6c6c6c") else backgrounColor)
            view.findViewById<AppCompatButton>(R.id.select_time).setBackgroundColor(if (isChecked) Color.parseColor("#6c6c6c") else backgrounColor)
            view.findViewById<TextView>(R.id.super_sweep_title).setTextColor(textColor)
            view.findViewById<TextView>(R.id.select_volume).setTextColor(textColor)
            view.findViewById<TextView>(R.id.select_amplitude).setTextColor(textColor)
        }

        // The background is white for an idle enabled row, #6c6c6c for an idle disabled row and
        // #19c587 while playing. Text is black in every case except idle and disabled, where it is
        // white. CW/RF and time take #6c6c6c unless the row plays.
        private fun setPlayingSuperSweepState() {
            val item = items.get(adapterPosition)
            val isPlay = item.isPlaying == true
            val isDisableInput = item.isDisableInput == true

            val backgrounColor = when {
                !isPlay && !isDisableInput -> Color.parseColor("#FFFFFF")
                !isPlay && isDisableInput -> Color.parseColor("#6c6c6c")
                else -> Color.parseColor("#19c587")
            }

            val textColor = when {
                (!isPlay && !isDisableInput) || isPlay || !isDisableInput -> Color.parseColor("#000000")
                else -> Color.parseColor("#FFFFFF")
            }

            view.findViewById<FrameLayout>(R.id.super_sweep_title_bg).setBackgroundColor(backgrounColor)
            view.findViewById<TextView>(R.id.select_amplitude).setBackgroundColor(backgrounColor)
            view.findViewById<TextView>(R.id.select_volume).setBackgroundColor(backgrounColor)
            view.findViewById<TextView>(R.id.select_cw_or_rf).setBackgroundColor(if (isPlay) backgrounColor else Color.parseColor("#6c6c6c"))
            view.findViewById<AppCompatButton>(R.id.select_time).setBackgroundColor(if (isPlay) backgrounColor else Color.parseColor("#6c6c6c"))
            view.findViewById<TextView>(R.id.super_sweep_title).setTextColor(textColor)
            view.findViewById<TextView>(R.id.select_amplitude).setTextColor(textColor)
            view.findViewById<TextView>(R.id.select_volume).setTextColor(textColor)
            view.findViewById<TextView>(R.id.super_sweep_title).setTextColor(textColor)
            view.findViewById<TextView>(R.id.select_amplitude).setTextColor(textColor)
            view.findViewById<TextView>(R.id.select_volume).setTextColor(textColor)
        }

        // Checked rows get white panels with black text, and unchecked rows get #6c6c6c with
        // white. The title text is set here but not the title background.
        internal fun setColorState(isChecked: Boolean) {
            val backgrounColor = if (isChecked) Color.parseColor("#FFFFFF") else Color.parseColor("#6c6c6c")
            val textColor = if (isChecked) Color.parseColor("#000000") else Color.parseColor("#FFFFFF")

            view.findViewById<TextView>(R.id.super_sweep_title).setTextColor(textColor)
            view.findViewById<TextView>(R.id.select_mode).setBackgroundColor(backgrounColor)
            view.findViewById<TextView>(R.id.select_mode).setTextColor(textColor)
            view.findViewById<TextView>(R.id.select_cw_or_rf).setBackgroundColor(backgrounColor)
            view.findViewById<TextView>(R.id.select_cw_or_rf).setTextColor(textColor)


            view.findViewById<TextView>(R.id.select_amplitude).setBackgroundColor(backgrounColor)
            view.findViewById<TextView>(R.id.select_amplitude).setTextColor(textColor)

            view.findViewById<TextView>(R.id.select_volume).setBackgroundColor(backgrounColor)
            view.findViewById<TextView>(R.id.select_volume).setTextColor(textColor)
            view.findViewById<AppCompatButton>(R.id.select_time).setBackgroundColor(backgrounColor)
            view.findViewById<AppCompatButton>(R.id.select_time).setTextColor(textColor)
        }

        // A checked row that is finished or stopped gets white panels with black text. An
        // unchecked one only has its title text set to white, and its panels are left as they are.
        private fun setColorFinishState() {
            val item = items.get(adapterPosition)
            val isChecked = item.isChecked

            if (isChecked) {
                val backgrounColor = Color.parseColor("#FFFFFF")
                val textColor = Color.parseColor("#000000")

                view.findViewById<TextView>(R.id.select_mode).setBackgroundColor(backgrounColor)
                view.findViewById<TextView>(R.id.select_mode).setTextColor(textColor)
                view.findViewById<TextView>(R.id.select_cw_or_rf).setBackgroundColor(backgrounColor)
                view.findViewById<TextView>(R.id.select_cw_or_rf).setTextColor(textColor)


                view.findViewById<TextView>(R.id.select_amplitude).setBackgroundColor(backgrounColor)
                view.findViewById<TextView>(R.id.select_amplitude).setTextColor(textColor)

                view.findViewById<TextView>(R.id.select_volume).setBackgroundColor(backgrounColor)
                view.findViewById<TextView>(R.id.select_volume).setTextColor(textColor)
                view.findViewById<AppCompatButton>(R.id.select_time).setBackgroundColor(backgrounColor)
                view.findViewById<AppCompatButton>(R.id.select_time).setTextColor(textColor)
                return
            }

            view.findViewById<TextView>(R.id.super_sweep_title)?.setTextColor(Color.parseColor("#FFFFFF"))

        }

        // Colours depend on where this row sits against the first playing row. With none playing,
        // or at or before that row, the row gets #19c587 with black text if it plays and #6c6c6c
        // with white text if not. Rows after it get white with black text. Example: with the
        // playing row at 2, an idle row 1 is #6c6c6c and row 4 is white.
        private fun setPauseColorState() {
            val item = items.get(adapterPosition)
            val playingState = item.playingState
            val isPlay = item.isPlaying == true
            val isDisableInput = item.isDisableInput == true

            val index = items.indexOf(items.find { it.isPlaying == true })

            val backgrounColor = if (isPlay) Color.parseColor("#19c587") else Color.parseColor("#6c6c6c")
            val textColor = if (isPlay) Color.parseColor("#000000") else Color.parseColor("#FFFFFF")

            val updateBackgroundColor = if (index == -1 || adapterPosition <= index) {
                backgrounColor
            } else {
                Color.parseColor("#FFFFFF")
            }

            val updateTextColor = if (index == -1 || adapterPosition <= index) {
                textColor
            } else {
                Color.parseColor("#000000")
            }


            view.findViewById<TextView>(R.id.super_sweep_title).setTextColor(updateTextColor)

            view.findViewById<TextView>(R.id.select_mode).setTextColor(updateTextColor)
            view.findViewById<TextView>(R.id.select_mode).setBackgroundColor(updateBackgroundColor)

            view.findViewById<TextView>(R.id.select_cw_or_rf).setTextColor(updateTextColor)
            view.findViewById<TextView>(R.id.select_cw_or_rf).setBackgroundColor(updateBackgroundColor)

            view.findViewById<TextView>(R.id.select_amplitude).setTextColor(updateTextColor)
            view.findViewById<TextView>(R.id.select_amplitude).setBackgroundColor(updateBackgroundColor)

            view.findViewById<TextView>(R.id.select_volume).setTextColor(updateTextColor)
            view.findViewById<TextView>(R.id.select_volume).setBackgroundColor(updateBackgroundColor)

            view.findViewById<AppCompatButton>(R.id.select_time).setTextColor(updateTextColor)
            view.findViewById<AppCompatButton>(R.id.select_time).setBackgroundColor(updateBackgroundColor)


        }


        // With the first playing row at index, earlier rows that do not play get #6c6c6c with
        // white text, and all others get white with black text. With none playing, index is -1, so
        // every row is white. Example: index 3 makes row 1 #6c6c6c and rows 3 and 5 white.
        private fun setPrepareColorState() {


            val index = items.indexOf(items.find { it.isPlaying == true })
            val item = items.get(adapterPosition)
            val playingState = item.playingState
            val isPlay = item.isPlaying == true
            val isDisableInput = item.isDisableInput == true


            val updateBackgroundColor = if (!isPlay && adapterPosition < index) {
                Color.parseColor("#6c6c6c")
            } else {
                Color.parseColor("#FFFFFF")
            }

            val textColor = if (isPlay || adapterPosition >= index) {
                Color.parseColor("#000000")
            } else {
                Color.parseColor("#FFFFFF")
            }


            view.findViewById<TextView>(R.id.super_sweep_title).setTextColor(textColor)

            view.findViewById<TextView>(R.id.select_mode).setTextColor(textColor)
            view.findViewById<TextView>(R.id.select_mode).setBackgroundColor(updateBackgroundColor)

            view.findViewById<TextView>(R.id.select_cw_or_rf).setTextColor(textColor)
            view.findViewById<TextView>(R.id.select_cw_or_rf).setBackgroundColor(updateBackgroundColor)

            view.findViewById<TextView>(R.id.select_amplitude).setTextColor(textColor)
            view.findViewById<TextView>(R.id.select_amplitude).setBackgroundColor(updateBackgroundColor)

            view.findViewById<TextView>(R.id.select_volume).setTextColor(textColor)
            view.findViewById<TextView>(R.id.select_volume).setBackgroundColor(updateBackgroundColor)

            view.findViewById<AppCompatButton>(R.id.select_time).setTextColor(textColor)
            view.findViewById<AppCompatButton>(R.id.select_time).setBackgroundColor(updateBackgroundColor)


        }

        // The index parameter receives item.id from setView, not a position. The background is
        // #19c587 when isPlaying is true and #6c6c6c when it is false; when it is null, it is
        // #6c6c6c for id -1 and white otherwise. Text is black only when isPlaying is not false
        // and id is not -1, so a playing row with id -1 shows white text on #19c587. The title
        // text follows isChecked instead.
        private fun setPlayingColorState(isPlaying: Boolean?, index: Int) {
            val item = items.get(adapterPosition)
            val isPlay = isPlaying == true
            val disablePlay = isPlaying == false


            val backgrounColor = when {
                  isPlay  -> Color.parseColor("#19c587")
                  disablePlay -> Color.parseColor("#6c6c6c")
                  index == -1 -> Color.parseColor("#6c6c6c")
                 else -> Color.parseColor("#FFFFFF")
            }
            val textColor = when {
                !disablePlay && index != -1 -> Color.parseColor("#000000")
                else -> Color.parseColor("#FFFFFF")
            }


            view.findViewById<TextView>(R.id.super_sweep_title).setTextColor(if (item.isChecked) Color.parseColor("#000000") else Color.parseColor("#FFFFFF"))

            view.findViewById<TextView>(R.id.select_mode).setTextColor(textColor)
            view.findViewById<TextView>(R.id.select_mode).setBackgroundColor(backgrounColor)

            view.findViewById<TextView>(R.id.select_cw_or_rf).setTextColor(textColor)
            view.findViewById<TextView>(R.id.select_cw_or_rf).setBackgroundColor(backgrounColor)

            view.findViewById<TextView>(R.id.select_amplitude).setTextColor(textColor)
            view.findViewById<TextView>(R.id.select_amplitude).setBackgroundColor(backgrounColor)

            view.findViewById<TextView>(R.id.select_volume).setTextColor(textColor)
            view.findViewById<TextView>(R.id.select_volume).setBackgroundColor(backgrounColor)

            view.findViewById<AppCompatButton>(R.id.select_time).setTextColor(textColor)
            view.findViewById<AppCompatButton>(R.id.select_time).setBackgroundColor(backgrounColor)
        }
    }

    /**
     * Two view types keep super sweep rows and other rows in separate layouts, so a recycled view
     * is reused only for the same kind of row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position].dataReferenceType != ReferenceType.SUPER_SWEEP) 0 else 1
    }

    /**
     * Type 0 inflates the frequency row and any other type the super sweep row. attachToRoot is
     * false because the RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FrequencyItemViewHolder(
        LayoutInflater.from(parent.context).inflate(
            if (viewType == 0) {
                R.layout.re_activity_frequency_row
            } else R.layout.re_activity_super_sweep_row,
            parent,
            false
        )
    )

    /**
     * Builds the frequency list before binding. LOCAL rows convert their stored list, DEVELOPER
     * rows take the twenty slots and drop the -1 placeholders, and every other type, super sweep
     * included, gets an empty list. A missing record also gives an empty list. Example: slots 1.0,
     * 0.0 and 2.5 with the rest null give [1.0, 0.0, 2.5].
     */
    override fun onBindViewHolder(holder: FrequencyItemViewHolder, position: Int) {
        val item = items[position]
        val listFrequency = when (item.dataReferenceType) {
            ReferenceType.LOCAL -> {
                val result = localFrequency.find { it.id == item.dataReferenceID  }
                mapFrequencyListFromLocalItem(result )
            }
            ReferenceType.DEVELOPER -> {
                val result = developerProgram.find { it.id == item.dataReferenceID  }
                mapFrequencyListFromDeveloperItem(result).filter { it != -1f  }
            }
            else -> emptyList<Float>()
        }
        holder.bindView(position, item, listFrequency, onFrequencyRowListener)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Swaps the contents of two entries while each position keeps its own id and color, so only
     * the data moves. Example: swapping 0 (id 10) and 2 (id 12) leaves id 10 at position 0 holding
     * the former data of row 2. An index outside items throws, and no change notification is sent.
     */
    fun swapItem(from: Int, to: Int) {
        val fromItem = items[from]
        val toItem = items[to]
        items[from] = toItem.copy(id = fromItem.id, color = fromItem.color)
        items[to] = fromItem.copy(id = toItem.id, color = toItem.color)
    }

    /**
     * Same as assigning the property. Rows already bound keep the listener they were built with
     * until they are bound again.
     */
    fun setOnFrequencyRowListener(onFrequencyRowListener: OnFrequencyRowListener?) {
        this.onFrequencyRowListener = onFrequencyRowListener
    }

    /**
     * Replaces the LOCAL lookup data. No notification is sent, so rows already bound keep their
     * lists until they are bound again.
     */
    fun setLocalFrequencyData(data: List<LocalFrequencyPresenterModel>) {
        localFrequency.clear()
        localFrequency.addAll(data)
    }

    /**
     * Replaces the DEVELOPER lookup data under the same rule: bound rows change only when rebound.
     */
    fun setDeveloperProgramData( data: List<DeveloperProgramPresenterModel>) {
        developerProgram.clear()
        developerProgram.addAll(data)
    }

    /**
     * Converts each stored frequency to Float. A missing record or a null list gives an empty
     * list.
     */
    private fun mapFrequencyListFromLocalItem(result: LocalFrequencyPresenterModel?) : List<Float> {
        val listFreq: MutableList<Float> = arrayListOf<Float>()
        result?.frequencies?.forEach { listFreq.add(it.toFloat()) }
        return listFreq
    }

    /**
     * Always returns twenty values in slot order, with -1 for each null slot and for every slot
     * when there is no record. onBindViewHolder then removes the -1 values.
     */
    private fun mapFrequencyListFromDeveloperItem(result: DeveloperProgramPresenterModel?) : List<Float> {
        return listOf<Float>(
            result?.frequencyAtPosition_1 ?: -1f,
            result?.frequencyAtPosition_2 ?: -1f,
            result?.frequencyAtPosition_3 ?: -1f,
            result?.frequencyAtPosition_4 ?: -1f,
            result?.frequencyAtPosition_5 ?: -1f,
            result?.frequencyAtPosition_6 ?: -1f,
            result?.frequencyAtPosition_7 ?: -1f,
            result?.frequencyAtPosition_8 ?: -1f,
            result?.frequencyAtPosition_9 ?: -1f,
            result?.frequencyAtPosition_10 ?: -1f,
            result?.frequencyAtPosition_11 ?: -1f,
            result?.frequencyAtPosition_12 ?: -1f,
            result?.frequencyAtPosition_13 ?: -1f,
            result?.frequencyAtPosition_14 ?: -1f,
            result?.frequencyAtPosition_15 ?: -1f,
            result?.frequencyAtPosition_16 ?: -1f,
            result?.frequencyAtPosition_17 ?: -1f,
            result?.frequencyAtPosition_18 ?: -1f,
            result?.frequencyAtPosition_19 ?: -1f,
            result?.frequencyAtPosition_20 ?: -1f
        )
    }

    /**
     * Sets the CheckBox recorded for index without a rebind. Setting isChecked runs that box's
     * change listener when the state actually changes. An index with no recorded box does nothing,
     * and each box is listed under one position only.
     */
    fun setNewCheck(check: Boolean, index: Int) {
        (rowCheckBoxes[index])?.isChecked = check
    }

}
