/*
 * Runs one playlist item as a countdown. Each tick advances the shared elapsed-time counters,
 * works out the elapsed seconds and reports them by EventBus, by the service's progress update and
 * by broadcast. On finish it sends the stop command to the device, marks the item FINISH by
 * lastPlayId in the background and broadcasts STATE_FINISH with -99. playTime and lastPlayId are
 * Ref holders, so changes made here are visible to their other holders.
 */
package com.example.rifeprojectv2.service

import android.os.CountDownTimer

import com.example.rifeprojectv2.constant.PlayStatus
import com.example.rifeprojectv2.ui.frequency.model.bus.PlayFrequencyProgress
import com.example.rifeprojectv2.util.setToLogCache

import kotlin.jvm.internal.Ref
import kotlin.math.abs

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class PlayItemFromPlaylistTimer(
    private val service: PlaySelectedFrequencyService,
    private val playTime: Ref.LongRef,
    private val lastPlayId: Ref.LongRef,
    private val countdownTotalTime: Long,
    millisInFuture: Long,
    countDownInterval: Long,
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        // Each tick adds a fixed 1000 ms, whatever countDownInterval is.
        playTime.element = playTime.element + 1000
        service.currentItemPlayMillisecond = service.currentItemPlayMillisecond + 1000
        // Elapsed seconds are the total minus the whole seconds left. For example, a total of 60
        // with 45500 ms left gives 60 - 45 = 15.
        val currentCountDown = (service.totalPlaySecond - (millisUntilFinished / 1000)).toInt()
        service.currentTotalPlaySecond = currentCountDown
        EventBus.getDefault().post(PlayFrequencyProgress(abs(service.currentTotalPlaySecond), service.totalPlaySecond))
        service.updatePlayingProgress(abs(service.currentTotalPlaySecond), service.totalPlaySecond)
        service.sendBroadcastProgress(PlaySelectedFrequencyService.STATE_PLAY, playTime.element)
    }

    override fun onFinish() {
        service.sendDataToConnectedDevice("#M 0\r\n")
        service.showPlayingSuccessful()
        GlobalScope.launch { service.updateLatestPlayingItemById(lastPlayId.element, PlayStatus.FINISH.value) }
        service.sendBroadcastProgress(PlaySelectedFrequencyService.STATE_FINISH, -99L)
        println("Timer finished.")
        setToLogCache("Finish : >>", service.applicationContext)
    }
}
