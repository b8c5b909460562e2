/*
 * Full-screen, transparent, non-dimming dialog fragment for choosing a SearchMode from a radio
 * group. On view creation it checks the radio button matching the mode it was given, then attaches
 * the change listener. The first change afterwards reports the chosen mode and dismisses the
 * dialog.
 */
package com.example.rifeprojectv2.ui.custom

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.SearchMode

class SearchModePicker(
    private val currentMode : SearchMode = SearchMode.TEXT,
    private val onSelectMode: ((mode: SearchMode) -> Unit)? = null
) : DialogFragment() {

    /**
     * Window settings are applied here, where the dialog and its window exist; setCancelable lets
     * the user dismiss it with back.
     */
    override fun onStart() {
        super.onStart()
        dialog?.run {
            setCancelable(true)
            window?.setDimAmount(0f) // No dimming behind the dialog
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT) // This ensures the dialog goes full-screen
            window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(requireContext(), android.R.color.transparent))) // For a transparent background
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.re_custom_search_mode_spinner, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initialView()
        initialAction()
    }

    private fun initialAction() {
        // Any checked id other than search_mode_text maps to TAB; the dialog closes even when no
        // callback was given.
        requireView().findViewById<RadioGroup>(R.id.search_mode).setOnCheckedChangeListener { _, i ->
            onSelectMode?.invoke(

                when(i) {
                    R.id.search_mode_text -> SearchMode.TEXT
                    else -> SearchMode.TAB
                }
            )
            dismiss()
        }
    }

    private fun initialView() {
        // Every mode other than TEXT preselects the tab option.
        val modeId = when(currentMode) {
            SearchMode.TEXT -> R.id.search_mode_text
            else -> R.id.search_mode_tab
        }
        // Runs before initialAction attaches the listener, so this preselection reports nothing
        // and does not dismiss the dialog.
        requireView().findViewById<RadioGroup>(R.id.search_mode).check(modeId)
    }

    companion object {
        /**
         * Same as calling the constructor; with both defaults it preselects TEXT and has no
         * callback.
         */
        fun create(
            currentMode : SearchMode = SearchMode.TEXT,
            onSelectMode: ((mode: SearchMode) -> Unit)? = null
        ): SearchModePicker {
            return SearchModePicker(currentMode, onSelectMode)
        }
    }
}
