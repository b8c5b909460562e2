/*
 * Steps through frequencies one per run of a TimerTask, using the service's currentTotalPlaySecond
 * both as the elapsed-second count and as the index into frequencies. Each run posts progress,
 * sends the device command for that index on Dispatchers.IO, and publishes the current, next and
 * previous values through the shared Ref holders and EventBus. It then increments the counter so
 * the next run takes the following frequency.
 */
package com.example.rifeprojectv2.service

import android.util.Log
import com.example.rifeprojectv2.helper.FrequencyHelper
import com.example.rifeprojectv2.ui.frequency.model.bus.PlayFrequencyProgress
import com.example.rifeprojectv2.ui.frequency.model.bus.PlayFrequencyResultDetail
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class PlaySuperSweepRifeTask(
    private val
    service: PlaySelectedFrequencyService,
    private val
    onFinish: (() -> Unit)?,
    private val
    frequencies: List<Number>,
    private val
    isFromPause: Boolean,
    private val
    hexMode: String,
    private val
    hexVolume: String,
    private val
    nextFrequency: Ref.ObjectRef<String>,
    private val
    previousFrequency: Ref.ObjectRef<String>,
    private val
    currentFrequency: Ref.ObjectRef<String>,
) : TimerTask()
{
    override fun run()
    {
        try
        {
            // Stops once the counter reaches 7200. onFinish runs before cancel, and cancel only
            // prevents later runs of this task.
            if (service.currentTotalPlaySecond >= 7200) {
                onFinish?.invoke()
                cancel()
            }
            else
            {
                service.currentItemPlayMillisecond += 1000

                // Progress is posted before the counter increments, so it reports the second count
                // from the start of this run.
                EventBus.getDefault().post(PlayFrequencyProgress(abs(service.currentTotalPlaySecond), service.totalPlaySecond))

                // The index equals the second count, so second 3 sends frequencies[3]. An index
                // past the end throws and is only logged by the catch below.
                val currentFreqIdx = service.currentTotalPlaySecond

                val frequencyCommand = FrequencyHelper.calculateSuperSweepFrequencyForSendToDevice(frequencies[currentFreqIdx].toFloat().toInt())

                // The next index wraps around to the first frequency
                val nextFreq = if ((currentFreqIdx + 1) > frequencies.size - 1) 0 else currentFreqIdx + 1

                // The first index has no previous frequency. Its empty text is posted as -1f.
                val prevFreq = if ((currentFreqIdx - 1) < 0) -1 else currentFreqIdx - 1

                // The mode and volume lines go out only on a fresh start at index 0. Resuming from
                // pause sends the frequency line alone.
                val frequencySelected =
                    if (!isFromPause && currentFreqIdx == 0) "#F1 $frequencyCommand\r\n#${hexMode}\r\n#${hexVolume}\r\n"
                    else "#F1 $frequencyCommand\r\n"

                // With frequencies [1000, 2000] at index 1, next wraps to "1.0" and previous is
                // also "1.0".
                nextFrequency.element = (frequencies[nextFreq].toFloat() / 1000).toString()

                previousFrequency.element = if (prevFreq != -1) (frequencies[prevFreq].toFloat() / 1000).toString() else ""

                currentFrequency.element = (frequencies[currentFreqIdx].toFloat() / 1000).toString()

                EventBus.getDefault().post(PlayFrequencyResultDetail(
                    if (currentFrequency.element!!.isNotEmpty()) currentFrequency.element!!.toFloat() else 0f,
                    if (nextFrequency.element!!.isNotEmpty()) nextFrequency.element!!.toFloat() else -1f,
                    if (previousFrequency.element!!.isNotEmpty()) previousFrequency.element!!.toFloat() else -1f
                ))

                GlobalScope.launch(Dispatchers.IO) {
                    service.sendDataToConnectedDevice(frequencySelected)
                }

                // Incremented last, so the next run reads the following index and the 7200 check
                // counts this step.
                service.currentTotalPlaySecond += 1

            }
        }
        catch (e: Exception)
        {
            Log.i("SS-DR", e.toString())
        }
    }
}
