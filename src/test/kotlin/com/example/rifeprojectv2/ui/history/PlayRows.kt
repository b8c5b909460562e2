package com.example.rifeprojectv2.ui.history

import android.os.Looper
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.PlayStatus
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.data.dao.FrequencySetDAO
import com.example.rifeprojectv2.data.model.LastPlayDataModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** How a run ended, as PlaySelectedFrequencyService records it. */
enum class End { FINISH, PAUSE, STOP }

/**
 * Writes one play-history row the way PlaySelectedFrequencyService does: insertLatestPlayingItem
 * at the start, then the finish / pause / stop update (stop time stored as the time + 10 ms).
 */
fun play(name: String, start: Calendar, minutes: Int, end: End, setUp: String = "00:30",
         cwrf: CWRFMode = CWRFMode.RF) = runBlocking {
    val dao = GlobalContext.get().get<FrequencySetDAO>()
    val id = dao.insertLatestPlayItem(LastPlayDataModel(
        frequencyName = name, frequencyPlayTime = setUp, frequencyMode = FrequencyMode.RUN.value,
        modeOfCWRF = cwrf.value, dataReferenceId = 3, dataReferenceType = ReferenceType.LOCAL.value,
        startTime = start.timeInMillis, playStatus = PlayStatus.NOT_FINISH.value, frequencySelected = 728f))
    val stop = start.timeInMillis + minutes * 60_000L
    when (end) {
        End.FINISH -> dao.updateLatestPlayItemPlayingStatusById(id, PlayStatus.FINISH.value)
        End.PAUSE -> dao.updateLatestPlayItemPlayingStatusById(id, PlayStatus.PAUSE.value)
        End.STOP -> Unit
    }
    dao.updateLatestStopItemPlayingStatusById(id, stop + 10)
}

fun at(year: Int, month: Int, day: Int, hour: Int, minute: Int = 0): Calendar =
    Calendar.getInstance().apply { clear(); set(year, month, day, hour, minute) }

/** Room and the view models answer on other threads: idle the main looper until [done]. */
fun waitUntil(done: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("condition not reached")
}
