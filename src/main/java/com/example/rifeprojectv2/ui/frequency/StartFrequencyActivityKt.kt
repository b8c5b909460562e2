package com.example.rifeprojectv2.ui.frequency

import android.content.Intent

import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.google.gson.Gson

/**
 * The request code the caller's onActivityResult must match.
 */
const val START_FREQ_SELECTOR = 1100

fun LocalizeAppCompatActivity.openStartFrequencyActivity(list:List<Float>){
    val intent = Intent(this,StartFrequencyActivity::class.java)
    // The list travels as JSON under "data", and StartFrequencyActivity parses it back into an
    // ArrayList<Float>.
    intent.putExtra("data", Gson().toJson(list))
    startActivityForResult(intent, START_FREQ_SELECTOR)

}
