/*
 * Plays a playlist in order from the service's current index. For each item it looks up the
 * frequencies and timings, picks the volume, decides whether to resume a paused item, records a
 * database row and then plays the item. Super-sweep items run in a coroutine on Main, and the loop
 * suspends until their completion callback fires. Run, pulse, sweep and pulse-sweep items run
 * inline through FrequencyHelper and are marked finished afterwards. The service holds all shared
 * playback state: the indexes, pause flag, positions and volume.
 */
package com.example.rifeprojectv2.service

import android.util.Log
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.PlayStatus
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.helper.FrequencyHelper
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.ui.frequency.model.bus.PlayFrequencyResultDetail
import com.example.rifeprojectv2.util.debug
import com.example.rifeprojectv2.util.setToLogCache
import java.util.Date
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Holds no state of its own beyond the three references passed in. Several loop steps read and
 * write the service's fields, and lastPlayIdRef is the same object the completion callbacks read.
 */
class PlayItemFromPlaylistCoroutine(
    private val service: PlaySelectedFrequencyService,
    private val items: MutableList<FrequencyItemPresentModel>,
    private val lastPlayIdRef: Ref.LongRef,
) {

    /**
     * Items run one at a time; the next one starts only after the current mode's helper returns or
     * the sweep callback completes. The scope is used only to launch the sweep coroutines.
     */
    suspend fun playItems(scope: CoroutineScope) {
        // The timer is started once for the whole run, not per item, and is skipped when null.
        service.countdownTimer?.start()
        // Starting at currentPlayIndex lets a run continue from the item where playback last
        // stopped. If that index is at or past items.size, nothing plays.
        val startIndex = service.currentPlayIndex
        for (playIndex in startIndex until items.size) {
            // The service playlist is filled from items only when it is empty. Items are then read
            // from service.playlist, while the loop bound and the earlier-duration sum use items.
            if (service.playlist.isEmpty()) {
                service.playlist.addAll(items)
            }
            val item = service.playlist[playIndex]
            val frequencyList = service.getFrequencyList(item.dataReferenceID, item.dataReferenceType)
            val playingTimeList = service.getPlayingTimeList(item.dataReferenceID, item.dataReferenceType)
            val duration = service.calculateSecondFromDurationString(item.time)
            // The result indexes frequencyList below, so it must lie within that list's bounds.
            val currentSetByIndex = service.getFrequencyPositionFromRawValue(item.frequencySet)

            var previousItemDuration = 0
            // This sums the durations of the items before playIndex. Items of 60 and 120 seconds
            // give 180. Only PULSE_SWEEP uses it.
            items.subList(0, playIndex).forEach {
                previousItemDuration += service.calculateSecondFromDurationString(it.time)
            }

            // CW items send one mode string and every other mode sends the other; the string is
            // passed unchanged to each helper and sweep function.
            val isCW = if (item.modeOfCWRF == CWRFMode.CW) "M 3" else "M 1"
            // Uses the lower of the stored and item volumes, and -1 means no stored volume. For
            // example, stored 40 and item 60 give 40; stored 80 and item 60 give 60; stored -1
            // gives 60.
            val currentVolume = if (service.lastVolumeValue == -1 || service.lastVolumeValue >= item.volume) {
                item.volume
            } else {
                service.lastVolumeValue
            }
            val volume = "V ${service.getVolumeInHex(currentVolume)}"
            // Only the first item after a pause resumes, because the flag is cleared here.
            // Otherwise both resume positions are reset to 0, so the item plays from its start.
            val needToFastForward = if (service.isPaused) {
                service.isPaused = false
                true
            } else {
                service.lastPlayFrequencyIndex = 0
                service.currentItemPlayMillisecond = 0
                false
            }

            // Both indexes are set before the broadcast, so listeners that read the service see
            // the new position.
            service.currentFrequencyIndex = playIndex
            service.currentPlayIndex = playIndex
            service.currentPlayingName = item.title
            service.sendBroadcastPositionChanged(playIndex)

            // This single value is what run and pulse modes play and what is stored with the
            // database row; sweep modes use the whole list.
            val currentFrequency = frequencyList[currentSetByIndex].toFloat()

            // The id is kept in the shared Ref so the FINISH and stop-time updates can find this
            // row; a negative id is logged as a failed insert. Callbacks launched below read the
            // Ref when they run; the loop waits for them, so no later insert has replaced it.
            lastPlayIdRef.element = service.insertLatestPlayingItem(currentFrequency, item)
            service.lastPlayItemId = lastPlayIdRef.element
            if (lastPlayIdRef.element >= 0) {
                Log.d("frequencyDAO", "insertLatestPlayingItem: on id: ${lastPlayIdRef.element}")
                "insertLatestPlayingItem: on id: ${lastPlayIdRef.element}".setToLogCache(service.applicationContext)
            } else {
                Log.d("frequencyDAO", "insertLatestPlayingItem: Failed")
                "insertLatestPlayingItem: Failed".setToLogCache(service.applicationContext)
            }
            // Progress is reported with the running totals before the item starts, so the display
            // updates at each item change.
            service.updatePlayingProgress(service.currentTotalPlaySecond, service.totalPlaySecond)

            // Super-sweep items are launched on Main, and the loop waits until their completion
            // callback has made the FINISH update. Every other type is played inline and is
            // marked finished at the end of the loop body.
            if (item.dataReferenceType == ReferenceType.SUPER_SWEEP) {
                // The loop waits on this deferred; each sweep callback completes it once.
                val sweepEnded = CompletableDeferred<Unit>()
                // An id of 1 takes the single-sweep function over the raw frequency list. Every
                // other id first turns the timing list into time portions for the super-sweep
                // function.
                if (item.dataReferenceID != 1) {
                    scope.launch(Dispatchers.Main) {
                        val totalTimePortion = FrequencyHelper.calculateTimeRatioForSuperSweep(
                            playingTimeList,
                            frequencyList
                        )

                        service.suspendSuperSweepFunction(
                            isCW,
                            totalTimePortion,
                            currentVolume,
                            item,
                            needToFastForward
                        ) {
                            // The callback runs after this loop has reached the await, and it
                            // reads the Ref at that moment.
                            service.updateLatestPlayingItemById(lastPlayIdRef.element, PlayStatus.FINISH.value)
                            service.updateLatestStopPlayTime(
                                lastPlayIdRef.element,
                                Date().time
                            )
                            sweepEnded.complete(Unit)
                        }
                    }
                } else {
                    scope.launch(Dispatchers.Main) {
                        service.suspendSingleSweepFunction(frequencyList, isCW, currentVolume, item, needToFastForward) {
                            service.updateLatestPlayingItemById(lastPlayIdRef.element, PlayStatus.FINISH.value)
                                service.updateLatestStopPlayTime(
                                    lastPlayIdRef.element,
                                    Date().time
                                )
                            sweepEnded.complete(Unit)
                        }
                    }
                }
                // If the sweep function never invokes its callback, the loop stays here and later
                // items do not play.
                sweepEnded.await()
            } else {
                // A mode outside the four handled ones plays nothing, but its row is still marked
                // finished below.
                when (item.frequencyMode) {
                    FrequencyMode.RUN -> {
                        // The item duration is in seconds; 1000L makes the product a Long in
                        // milliseconds, for example 90 becomes 90000.
                        val totalTime: Long = duration * 1000L
                        val currentPositionMillisecond: Long = service.currentItemPlayMillisecond.toLong()

                        // RUN resumes from currentItemPlayMillisecond, which is 0 unless this item
                        // is resuming a pause. Empty frequency strings post 0f for current and -1f
                        // for next and previous.
                        FrequencyHelper.calculateRunMode(
                            currentFrequency, isCW, volume, totalTime, currentPositionMillisecond,
                            beforePlay = {
                                service.updatePauseValue()
                            },
                            play = { cur, next, prev, data ->
                                EventBus.getDefault()
                                    .post(PlayFrequencyResultDetail(
                                        currentPlayingFrequency = if (cur.isNotEmpty()) cur.toFloat() else 0f,
                                        nextPlayingFrequency = if (next.isNotEmpty()) next.toFloat() else -1f,
                                        previousPlayingFrequency = if (prev.isNotEmpty()) prev.toFloat() else -1f
                                    ))

                                // if data is empty will not send
                                if (data.isNotEmpty()) {
                                    service.sendDataToConnectedDevice(data)
                                }
                            },
                            finish = {
                                service.sendDataToConnectedDevice("#M 0\r\n")
                            },
                            isFromPause = needToFastForward
                        )
                    }
                    // Same flow as RUN, except every data string is sent, including an empty one.
                    FrequencyMode.PULSE -> {
                        val totalTime: Long = duration * 1000L
                        val currentPositionMillisecond: Long = service.currentItemPlayMillisecond.toLong()

                        FrequencyHelper.calculatePulseMode(
                            currentFrequency, isCW, volume, totalTime, currentPositionMillisecond,
                            beforePlay = {
                                service.updatePauseValue()
                            },
                            play = { cur, next, prev, data ->
                                EventBus.getDefault()
                                    .post(PlayFrequencyResultDetail(
                                        currentPlayingFrequency = if (cur.isNotEmpty()) cur.toFloat() else 0f,
                                        nextPlayingFrequency = if (next.isNotEmpty()) next.toFloat() else -1f,
                                        previousPlayingFrequency = if (prev.isNotEmpty()) prev.toFloat() else -1f
                                    ))

                                service.sendDataToConnectedDevice(data)
                            },
                            finish = {
                                service.sendDataToConnectedDevice("#M 0\r\n")
                            },
                            isFromPause = needToFastForward
                        )
                    }
                    FrequencyMode.SWEEP -> {
                        val totalTime: Long = duration * 1000L
                        // Sweep resumes by frequency step rather than by elapsed time: each
                        // counted step counts as one second, so 5 completed steps resume at 5000
                        // ms.
                        val currentPositionMillisecond: Long = (service.lastPlayFrequencyIndex * 1000L)

                        FrequencyHelper.calculateSweepMode(
                            frequencyList, isCW, volume, totalTime, currentPositionMillisecond,
                            beforePlay = {
                                service.updatePauseValue()
                            },
                            play = { cur, next, prev, data ->
                                if (data.startsWith("#F")) {
                                    // Only data beginning with "#F" advances the step counter, so
                                    // other commands do not shift the resume point.
                                    service.lastPlayFrequencyIndex ++
                                }

                                EventBus.getDefault()
                                    .post(PlayFrequencyResultDetail(
                                        currentPlayingFrequency = if (cur.isNotEmpty()) cur.toFloat() else 0f,
                                        nextPlayingFrequency = if (next.isNotEmpty()) next.toFloat() else -1f,
                                        previousPlayingFrequency = if (prev.isNotEmpty()) prev.toFloat() else -1f
                                    ))

                                service.sendDataToConnectedDevice(data)
                            },
                            finish = {
                                "END".debug()
                                service.sendDataToConnectedDevice("#M 0\r\n")
                            },
                            isFromPause = needToFastForward
                        )
                    }
                    FrequencyMode.PULSE_SWEEP -> {
                        // Only pulse-sweep resumes from the total play position. The duration of
                        // the items before this one is subtracted, in seconds, and the rest turned
                        // into milliseconds. For example, 200 minus 180 gives 20000; a negative
                        // result is clamped to 0.
                        var timeToStart = (service.currentTotalPlaySecond - previousItemDuration) * 1000
                        // A negative value happens when the total play seconds are less than the
                        // earlier items' total, for example 100 minus 180.
                        timeToStart = if (timeToStart < 0) 0 else timeToStart

                        val totalTime: Long = duration * 1000L
                        val currentPositionMillisecond: Long = timeToStart.toLong()

                        // The step counter is passed as well as the time offset, so the helper
                        // receives both the position and the step reached.
                        FrequencyHelper.calculatePulseSweepMode(
                            frequencyList, isCW, volume,
                            totalTime,
                            currentPositionMillisecond,
                            service.lastPlayFrequencyIndex,
                            beforePlay = {
                                service.updatePauseValue()
                            },
                            play = { cur, next, prev, data ->
                                if (data.startsWith("#F")) {
                                    service.lastPlayFrequencyIndex ++
                                }

                                EventBus.getDefault()
                                    .post(PlayFrequencyResultDetail(
                                        currentPlayingFrequency = if (cur.isNotEmpty()) cur.toFloat() else 0f,
                                        nextPlayingFrequency = if (next.isNotEmpty()) next.toFloat() else -1f,
                                        previousPlayingFrequency = if (prev.isNotEmpty()) prev.toFloat() else -1f
                                    ))

                                service.sendDataToConnectedDevice(data)
                            },
                            finish = {
                                service.sendDataToConnectedDevice("#M 0\r\n")
                            },
                            isFromPause = needToFastForward
                        )
                    }
                    else -> Unit
                }

                // Non-sweep items are marked finished only after their helper returns, and the row
                // id comes from the Ref written at the start of this iteration.
                service.updateLatestPlayingItemById(lastPlayIdRef.element, PlayStatus.FINISH.value)
                service.updateLatestStopPlayTime(
                    lastPlayIdRef.element,
                    Date().time
                )
            }
        }
    }

}
