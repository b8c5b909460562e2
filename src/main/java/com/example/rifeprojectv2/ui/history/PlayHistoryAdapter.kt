/*
 * Shows a list of past play records as rows, each giving a title, mode and frequency, CW/RF label,
 * start time, play duration and status. Instances come only from the companion factory, which
 * takes the record list and a language. RecyclerView calls onCreateViewHolder to inflate a row and
 * onBindViewHolder to hand the record at that position to bind, which fills every field from the
 * record. The language picks the locale for the start-time clock.
 */
package com.example.rifeprojectv2.ui.history

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.PlayStatus
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.frequency.model.LastPlayPresenterModel
import com.valtarex.demo_8.view.constant.RLLanguage

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

/**
 * The constructor is private, so the factory is the way to build one; it always passes a list, so
 * the empty default list here is not used through it.
 */
class PlayHistoryAdapter private constructor(
    private val history: ArrayList<LastPlayPresenterModel> = ArrayList(),
    private val language: RLLanguage
) :
    RecyclerView.Adapter<PlayHistoryAdapter.PlayHistoryViewHolder>() {

    companion object {
        fun createWithItems(
            history: ArrayList<LastPlayPresenterModel>,
            language: RLLanguage = RLLanguage.JAPANESE
        ) : PlayHistoryAdapter {
            // Leaving out the language gives RLLanguage.JAPANESE.
            return PlayHistoryAdapter(history, language)
        }
    }

    inner class PlayHistoryViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(data: LastPlayPresenterModel) {
            // Any language other than ENGLISH, not only JAPANESE, formats with the Japanese
            // locale.
            val locale = if (language == RLLanguage.ENGLISH) Locale.ENGLISH else Locale.JAPANESE
            val sdf = SimpleDateFormat("HH:mm", locale)
            // Only RUN and PULSE get a frequency text, with three decimals: 7.5 becomes "7.500".
            // String.format uses the device's default locale, so the decimal separator may be a
            // comma. Other modes give an empty string, which sends the code below to the
            // mode-name-only branch.
            val frequencyValue = if (data.frequencyMode == FrequencyMode.RUN || data.frequencyMode == FrequencyMode.PULSE) {
                String.format("%.3f", data.frequencySelected)
            } else {
                ""
            }
            // Finished plays show the enum's own value; every other status shows the not-success
            // string resource.
            val playStatus = if (data.playStatus == PlayStatus.FINISH) {
                PlayStatus.FINISH.value
            } else {
                view.context.getString(R.string.calendar_history_play_not_success)
            }

            // Super sweep rows take their title from the reference id: id 1 gives the CW title and
            // any other id the RF title. All other reference types show the record's frequency
            // name.
            val superSweepTitle = when {
                data.dataReferenceType == ReferenceType.SUPER_SWEEP -> {
                    if (data.dataReferenceId == 1) {
                        view.context.getString(R.string.calendar_history_super_sweep_cw_title)
                    } else {
                        view.context.getString(R.string.calendar_history_super_sweep_rf_title)
                    }
                }
                else -> {
                    data.frequencyName
                }
            }
            view.findViewById<TextView>(R.id.super_sweep_title).text = superSweepTitle
            // With no frequency text, the row shows the mode name, or "-" for a super sweep.
            if (frequencyValue.isEmpty()) {
                view.findViewById<TextView>(R.id.select_mode).text = if (data.dataReferenceType != ReferenceType.SUPER_SWEEP) {
                    view.context.getString(data.frequencyMode.resource)
                } else {
                    "-"
                }
            } else {
                val selectMode: CharSequence
                if (data.dataReferenceType != ReferenceType.SUPER_SWEEP) {
                    // The mode name and frequency go on two lines. The frequency is drawn 9 px
                    // smaller than the view's current text size, which is in pixels: 42 px becomes
                    // 33 px.
                    val text = SpannableString(view.context.getString(data.frequencyMode.resource))
                    val freqValueUnit = SpannableString(frequencyValue)
                    freqValueUnit.setSpan(
                        AbsoluteSizeSpan((view.findViewById<TextView>(R.id.select_mode).textSize - 9).toInt()),
                        0, frequencyValue.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    selectMode = TextUtils.concat(text, System.lineSeparator(), freqValueUnit)
                } else {
                    selectMode = "-"
                }
                view.findViewById<TextView>(R.id.select_mode).text = selectMode
            }

            view.findViewById<TextView>(R.id.select_cw_or_rf).text = data.modeOfCWRF.value
            // startTime is read as epoch milliseconds and shown as a 24-hour clock.
            view.findViewById<TextView>(R.id.select_start_time).text = sdf.format(Date(data.startTime))

            // Tính toán thời gian
            val timeDiffMs = data.stopTime - data.startTime
            // Hours and minutes come from the total rounded to whole minutes, so 119.6 minutes
            // shows as "02:00", not "01:60". For a 90-minute run, hours is 1 and minutes is 30,
            // which shows as "01:30".
            val totalMinutes = timeDiffMs / 1000f / 60f
            var hours = (totalMinutes.roundToInt() / 60).toFloat()      // Phần nguyên là giờ
            var minutes = (totalMinutes.roundToInt() % 60).toFloat()    // Phần dư là phút
            // A stopTime of zero or below shows 00:00. totalMinutes keeps the raw difference,
            // which can be negative, and the comparison below still uses it.
            if (data.stopTime <= 0) {
                hours = 0f
                minutes = 0f
            }

            // In log để kiểm tra
            println("Item start time: ${data.startTime}")
            println("Item stop time: ${data.stopTime}")
            println("Item total time: $hours : $minutes")
            if (data.playStatus == PlayStatus.FINISH) {
                // frequencyPlayTime must have the form "hours:minutes". Fewer than two parts, or a
                // part that is not a number, throws while binding.
                val frequencyPlayTime = data.frequencyPlayTime.split(":")
                // So sánh thời gian đã chạy với hoursSetUp
                val hoursSetUp = frequencyPlayTime[0].toDouble()
                val minutesSetUp = frequencyPlayTime[1].toDouble()
                // When the play ran shorter than the set time, the row shows the real duration.
                // That is realTimeString if realTime is positive, otherwise the computed hours and
                // minutes. When it ran as long or longer, the row shows the set time. With a set
                // time of "01:00", a 75-minute run shows "01:00", and a 45-minute run with
                // realTime 0 shows "00:45".
                if (totalMinutes.roundToInt() < (hoursSetUp * 60 + minutesSetUp).roundToInt()) {
                    if (data.realTime > 0) {
                        view.findViewById<TextView>(R.id.select_play_time).text = data.realTimeString
                    } else {
                        view.findViewById<TextView>(R.id.select_play_time).text =
                            String.format("%02d:%02d", hours.toInt(), minutes.roundToInt())
                    }
                } else {
                    view.findViewById<TextView>(R.id.select_play_time).text =
                        String.format("%02d:%02d", hoursSetUp.toInt(), minutesSetUp.roundToInt())
                }
            } else {
                // Plays that did not finish never fall back to the set time, only to the real or
                // computed duration.
                if (data.realTime > 0) {
                    view.findViewById<TextView>(R.id.select_play_time).text = data.realTimeString
                } else {
                    view.findViewById<TextView>(R.id.select_play_time).text =
                        String.format("%02d:%02d", hours.toInt(), minutes.roundToInt())
                }
            }
            view.findViewById<TextView>(R.id.play_status).text = playStatus
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayHistoryViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for layout params.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.re_activity_calendar_last_play_row, parent, false)
        return PlayHistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: PlayHistoryViewHolder, position: Int) {
        holder.bind(history[position])
    }

    override fun getItemCount(): Int = history.size
}
