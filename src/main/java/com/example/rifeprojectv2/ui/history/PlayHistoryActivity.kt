/*
 * Shows the play records for a selected date as a vertical list. onCreate lays out the views,
 * wires the back button and asks the view model for its configuration, then starts observers. Each
 * emitted language re-runs extractData. Each new record list is relabelled, merged across paused
 * runs and given to a fresh adapter.
 */
package com.example.rifeprojectv2.ui.history

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.constant.PlayStatus
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.frequency.model.LastPlayPresenterModel
import com.example.rifeprojectv2.util.alphaClick
import com.valtarex.demo_8.view.constant.RLLanguage
import org.koin.androidx.viewmodel.ext.android.viewModel

class PlayHistoryActivity : LocalizeAppCompatActivity() {
    private val viewModel : VMPlayHistory by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.re_activity_calendar_history)
        initialView()
        initialAction()
        // Saved state wins over launch extras, so a recreated activity reuses what it saved
        // instead of the original intent.
        initialValue(savedInstanceState ?: intent.extras)
        initialObserver(savedInstanceState ?: intent.extras)
    }

    private fun initialValue(savedInstanceState: Bundle?) {
        viewModel.getConfiguration(this)
    }


    private fun initialView(){
        findViewById<RecyclerView>(R.id.frequency_list).apply {
            layoutManager = LinearLayoutManager(this@PlayHistoryActivity).apply {
                orientation =LinearLayoutManager.VERTICAL
            }
        }

        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)
            .setGuideButton(
                context = this,
                view = findViewById<ImageView>(R.id.guide_icon),
                icActive = R.drawable.g1,
                icDeActive = R.drawable.g2
            )
    }

    private fun initialAction(){
        findViewById<Button>(R.id.button_to_main_menu).alphaClick().setOnClickListener {
            finish()
        }
    }

    private fun initialObserver(savedInstanceState: Bundle?) {
        // Extraction re-runs on every language emission, using the bundle captured once at
        // creation.
        viewModel.selectedLanguage.observe(this){
            viewModel.extractData(savedInstanceState)
        }

        viewModel.selectedDate.observe(this){
            findViewById<TextView>(R.id.selected_date)
                .setText(it)
        }

        viewModel.lastPlayItem.observe(this) {
            findViewById<TextView>(R.id.selected_date).setText("${findViewById<TextView>(R.id.selected_date).text}")
            // recentStatus holds the status value of the last record added to a paused run, and
            // summedTime collects stopTime minus startTime across that run.
            val itemInDate = arrayListOf<LastPlayPresenterModel>(); var recentStatus : String?= null; var summedTime = 0L
            // A paused record followed by a different mode was never resumed
            it.forEachIndexed { index, item ->
                if(item != it.last() && item.modeOfCWRF != it[index+1].modeOfCWRF && item.playStatus == PlayStatus.PAUSE){
                    item.playStatus = PlayStatus.NOT_FINISH
                }
            }
            // Merge a run of paused records and the record that ends it into one entry with the summed play time
            it.forEach { record ->
                if(record.playStatus == PlayStatus.PAUSE || recentStatus.equals("P",true)){
                    summedTime += (record.stopTime - record.startTime)
                    recentStatus = record.playStatus.value
                    /**
                     * A paused record that is not last only adds to the sum. A paused record that
                     * is last closes the run and is added with the sum so far.
                     */
                    if(record.playStatus == PlayStatus.PAUSE && it.last() != record) return@forEach
                    record.realTime = summedTime
                    itemInDate.add(record)
                    recentStatus = null
                    summedTime = 0
                }else{
                    itemInDate.add(record)
                }
            }
            // A FINISH entry gets setCurrentRealTime only when it comes first or directly after
            // another FINISH entry in the merged list.
            itemInDate.forEachIndexed { index, item -> if(index != 0){
                if(itemInDate[index - 1].playStatus == PlayStatus.FINISH && item.playStatus == PlayStatus.FINISH) item.setCurrentRealTime()
            }else if(item.playStatus == PlayStatus.FINISH) item.setCurrentRealTime() }

            // A new adapter is built for each emission, falling back to Japanese when no language
            // has been selected yet.
            findViewById<RecyclerView>(R.id.frequency_list)
                .adapter = PlayHistoryAdapter.createWithItems(itemInDate, viewModel.selectedLanguage.value ?: RLLanguage.JAPANESE)
        }
    }

    companion object {
        const val EXTRA_SELECT_DATE_KEY = "SELECT-DATE"
    }
}
