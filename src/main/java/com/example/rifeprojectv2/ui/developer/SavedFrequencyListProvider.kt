/*
 * Reads the JSON string stored under key data in the private FQ_PLAYING preferences and parses it
 * with Gson into a FrequencyItemPresentModel list.
 */
package com.example.rifeprojectv2.ui.developer

import android.content.Context

import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.google.gson.Gson

class SavedFrequencyListProvider(private val activity: DeveloperProgramActivity) : () -> ArrayList<FrequencyItemPresentModel>? {
    override fun invoke(): ArrayList<FrequencyItemPresentModel>? {
        // Yields null when nothing is stored, because run executes only on a present string.
        return activity.getSharedPreferences("FQ_PLAYING", Context.MODE_PRIVATE).getString("data", null)?.run {
            Gson().fromJson<ArrayList<FrequencyItemPresentModel>>(this, SaveButtonTypeToken().type)
        }
    }
}
