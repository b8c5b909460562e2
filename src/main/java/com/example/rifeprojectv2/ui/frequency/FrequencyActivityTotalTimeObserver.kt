/*
 * Writes the total play time after its label. A total above three hours opens a confirmation
 * dialog whose button is handled by TotalTimeLimitClickListener; otherwise the play button is
 * shown unless the total is exactly "00:00".
 */
package com.example.rifeprojectv2.ui.frequency

import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.util.debug

internal class FrequencyActivityTotalTimeObserver(
    val activity: FrequencyActivity
): Observer<String> {
    override fun onChanged(t: String) {
        activity.findViewById<TextView>(R.id.total_time).let {
            it.text = "${activity.getString(R.string.frequency_timer_total_time_text)} $t"
            debug(t, "TOTAL_TIME")
            // The first two colon-separated parts become hours and minutes. "03:15" gives [3, 15]
            // and prompts, "03:00" does not, and a non-numeric part throws.
            val result = t.split(":").take(2).map(String::trim).map{
                it.toInt()
            }

            // More than 3 hours in total asks for confirmation
            if(
                if(result[0] == 3) result[1] > 0
                else result[0] > 3
            ) activity.showConfirmedDialog(
                activity.resources.getString(R.string.confirm_3_hr),
                TotalTimeLimitClickListener(this),
                false
            ) else activity.findViewById<ImageView?>(R.id.button_play)?.let { play_pause_button ->

                play_pause_button.visibility =
                    if (t == "00:00") ImageView.GONE
                    else ImageView.VISIBLE
            }
        }
    }
}
