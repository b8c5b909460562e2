/*
 * Handles the save tap while editing a developer program. It renames matching entries in the
 * stored playing list and saves the program through the view model. It then reloads, covers the
 * screen with the header and the save button bar, and shows a confirmation message with the item's
 * id. The back button is first detached, then turned into an OK button handled by
 * SaveEditClickListener.
 */
package com.example.rifeprojectv2.ui.developer

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.edit
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.util.alphaClick
import com.google.gson.Gson

internal class SaveButtonForEditClickListener(private val activity: DeveloperProgramActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {

        activity.isEditting = true

        // Drops the old handler so the button does nothing until it is reassigned at the end of
        // this method.
        activity.findViewById<Button>(R.id.button_back_to_config)?.alphaClick()
            ?.setOnClickListener(null)


        // Read before the save and reload below, so the message shows the id of the item being
        // saved.
        val id = activity.viewModel.currentSelectedDeveloperItem?.id

        // The provider is called as a function and returns the stored playing list, or null.
        val getSavedFqData: () -> ArrayList<FrequencyItemPresentModel>? = SavedFrequencyListProvider(activity)

        activity.apply {

            viewModel.currentSelectedDeveloperItem?.let {
                // Inside the filter, `it` is still the selected developer item, so entries match
                // on its id and take its current name.
                val fqListSet = getSavedFqData()

                // Rename saved playing items that belong to this developer program.
                var changed = false
                fqListSet?.filter { entry ->
                    entry.dataReferenceType == ReferenceType.DEVELOPER
                            && entry.dataReferenceID == it.id
                }?.forEach { item ->
                    item.title = it.name
                    changed = true
                }

                // Writes the whole list back only when at least one entry was renamed, as JSON
                // under "data" in the "FQ_PLAYING" preferences.
                if (changed) {
                    val pref = getSharedPreferences("FQ_PLAYING", Context.MODE_PRIVATE)
                    pref.edit {
                        putString("data", Gson().toJson(fqListSet))
                    }
                }
            }


        }


        activity.viewModel.registerOrUpdateDeveloperProgram()

        // The header shown over the form gets a no-op listener.
        activity.findViewById<LinearLayout>(R.id.view_hold_header)
            ?.setOnClickListener(SaveEditNoOpClickListener)
        activity.findViewById<LinearLayout>(R.id.view_hold_header)?.visibility =
            View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.action_button_container)?.visibility =
            View.GONE
        activity.findViewById<LinearLayout>(R.id.action_button_container_save)?.visibility =
            View.VISIBLE

        activity.viewModel.isInputEnable = false
        activity.setEnableRegisterSetButton(false)
        activity.setFrequencyInputColumnState(-1)

        activity.viewModel.loadDeveloperProgram()



        activity.findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(
            activity.resources.getString(
                R.string.developer_edited_message,
                id
            ),
            forceShow = true
        )

        activity.disableScroll()

        activity.findViewById<Button>(R.id.button_back_to_config)?.apply {

            text = activity.resources.getString(R.string.app_ok)
            // The OK tap is handed to SaveEditClickListener.
            setOnClickListener(SaveEditClickListener(activity))

        }
    }
}
