/*
 * Shows a list of frequencies and returns the one the user picks. openStartFrequencyActivity
 * writes the floats as JSON into the "data" extra and launches with START_FREQ_SELECTOR. onCreate
 * parses the JSON back and builds the list. It finishes at once if the intent, the extra or the
 * parsed list is missing. Tapping a row sets RESULT_OK with the row's position and its formatted
 * text, then closes.
 */
package com.example.rifeprojectv2.ui.frequency

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.util.alphaClick
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.text.DecimalFormat
import java.util.ArrayList

class StartFrequencyActivity : LocalizeAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.start_frequency_activity)
        intent?.run {
            getStringExtra("data")?.let{
                val freqList: ArrayList<Float>? = Gson().fromJson(
                    it,
                    object  : TypeToken<ArrayList<Float>>() {}.type
                )
                // Any missing step closes the activity without setting a result.
                freqList?.let { list -> setView(list) } ?: finish()
            } ?: finish()
        } ?: finish()
        findViewById<Button>(R.id.start_frequency_activity_back).alphaClick().setOnClickListener {
            finish()
        }
    }


    private fun setView(list: ArrayList<Float>) {
        val lv: ListView? = findViewById(R.id.start_frequency_activity_lv)
        if(lv == null) return
        val adapterList = mutableListOf<String>()
        list.forEach {
            // Rounds to whole numbers with grouping: 1234.6 becomes "      1,235   Hz", leading
            // spaces included.
            adapterList.add("      ${DecimalFormat("#,##0").format(it)}   Hz")
        }
        lv.adapter = ArrayAdapter<String>(
            this,
            R.layout.re_frequency_custom_spinner_white, adapterList
        )
        lv.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val intent = Intent()
            intent.putExtra("position",position)
            // The returned "data" is the padded display string, not the float.
            intent.putExtra("data",adapterList[position])
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }
}

/**
 * Request code passed at launch so the caller can tell this result apart.
 */
const val START_FREQ_SELECTOR = 1100

fun LocalizeAppCompatActivity.openStartFrequencyActivity(list:List<Float>){
    val intent = Intent(this,StartFrequencyActivity::class.java)
    // Sent as JSON text because onCreate reads it back with Gson as an ArrayList of Float.
    intent.putExtra("data", Gson().toJson(list))
    startActivityForResult(intent, START_FREQ_SELECTOR)

}
