/*
 * Drives a timed sweep through a list of frequencies on the connected device, one step per run of
 * a TimerTask. Each run adds 100 to the service's sweep running time and subtracts 100 from the
 * shared hold counter currentFreqTime. When that counter runs out, the service's
 * currentFrequencyIndex advances and the new frequency is sent. The index, running time and play
 * seconds live on the service, and the Ref holders are shared with the caller, so state carries
 * across runs and is visible outside the task. Once per 1000 of running time, the current, next
 * and previous frequencies and the play progress are posted on the default EventBus.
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

class PlaySuperSweepRfTask(
    private val
    service: PlaySelectedFrequencyService,
    private val
    maxRunningTimeInMillisecond: Int,
    private val
    onFinish: (() -> Unit)?,
    private val
    frequencies: List<Number>,
    private val
    hexMode: String,
    private val
    hexVolume: String,
    private val
    currentFreqTime: Ref.LongRef,
    private val
    times: List<Number>,
    private val
    nextFrequency: Ref.ObjectRef<String>,
    private val
    previousFrequency: Ref.ObjectRef<String>,
    private val
    currentFrequency: Ref.ObjectRef<String>
) : TimerTask()
{
    override fun run()
    {
        // Catching here keeps an exception from ending the Timer thread. It is only logged.
        try
        {
            // Stops the task once running time reaches maxRunningTimeInMillisecond. onFinish runs
            // before cancel, and cancel only prevents later runs of this task.
            if (service.sweepModeRunningTimeInMillisecond >= maxRunningTimeInMillisecond)
            {
                onFinish?.invoke()
                cancel()
            }
            else
            {
                // Only the run at running time 0, which is the first, sends the mode and volume
                // lines along with the starting frequency.
                if (service.sweepModeRunningTimeInMillisecond == 0L)
                {
                    val frequencyCommand =
                        "#F1 ${FrequencyHelper.calculateSuperSweepFrequencyForSendToDevice(frequencies[service.currentFrequencyIndex].toFloat().toInt())}\r\n#${hexMode}\r\n#${hexVolume}\r\n"
                    // Sending is launched on Dispatchers.IO in GlobalScope, so this run does not
                    // wait for the device write.
                    GlobalScope.launch(Dispatchers.IO) {
                        service.sendDataToConnectedDevice(frequencyCommand)
                    }
                }

                // The hold counter has run out, so move to the next frequency. With times[i]=300,
                // the switching run leaves 200 after its decrement, and that frequency is held for
                // three runs before the next switch.
                if (currentFreqTime.element <= 0L)
                {

                    service.currentFrequencyIndex += 1

                    val frequencyCommand =
                        "#F1 ${FrequencyHelper.calculateSuperSweepFrequencyForSendToDevice(frequencies[service.currentFrequencyIndex].toFloat().toInt())}\r\n"
                    GlobalScope.launch(Dispatchers.IO) {
                        service.sendDataToConnectedDevice(frequencyCommand)
                    }

                    // Past the end of times the counter is not reloaded, so it stays at or below
                    // zero and the index advances again on the next run.
                    if (service.currentFrequencyIndex < times.size)
                    {
                        currentFreqTime.element = times[service.currentFrequencyIndex].toLong()
                    }
                }

                // Runs every tenth run, since running time grows by 100 per run and starts at 0.
                if (service.sweepModeRunningTimeInMillisecond % 1000 == 0L)
                {
                    // For displaying

                    val nextFreq = if (service.currentFrequencyIndex + 1 > frequencies.size - 1) -1 else service.currentFrequencyIndex + 1

                    val prevFreq = if (service.currentFrequencyIndex - 1 < 0) -1 else service.currentFrequencyIndex - 1

                    // Values are divided by 1000 for display, so 1500 becomes "1.5". An empty
                    // string marks a missing neighbour and is posted below as -1f.
                    nextFrequency.element = if (nextFreq != -1) (frequencies[nextFreq].toFloat() / 1000).toString() else ""

                    previousFrequency.element = if (prevFreq != -1) (frequencies[prevFreq].toFloat() / 1000).toString() else ""

                    currentFrequency.element = (frequencies[service.currentFrequencyIndex].toFloat() / 1000).toString()

                    EventBus.getDefault().post(
                        PlayFrequencyResultDetail(
                            if (currentFrequency.element!!.isNotEmpty()) currentFrequency.element!!.toFloat() else 0f,
                            if (nextFrequency.element!!.isNotEmpty()) nextFrequency.element!!.toFloat() else -1f,
                            if (previousFrequency.element!!.isNotEmpty()) previousFrequency.element!!.toFloat() else -1f
                        )
                    )

                    // For playing progress
                    service.currentTotalPlaySecond += 1

                    EventBus.getDefault().post(
                        PlayFrequencyProgress(
                            abs(service.currentTotalPlaySecond),
                            service.totalPlaySecond
                        )
                    )
                }

                // The counters advance after all checks, so the first run sees running time 0, and
                // currentHoldTime mirrors the remaining hold.
                service.sweepModeRunningTimeInMillisecond += 100
                currentFreqTime.element -= 100
                service.currentHoldTime = currentFreqTime.element
            }
        }
        catch (e: Exception)
        {
            Log.i("SS-RF", e.toString())
        }

    }
}
