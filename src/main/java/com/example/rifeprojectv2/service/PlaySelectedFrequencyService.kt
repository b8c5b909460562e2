/*
 * Runs playback of a list of frequency items on a Bluetooth LE device as a bound foreground
 * service. Clients send Messenger messages that connect the device, change volume or CW/RF mode,
 * and start, pause, stop or refresh playback. A play request stores the sorted playlist and hands
 * it to a coroutine job plus a countdown timer, or, for super sweeps, to java.util.Timer tasks;
 * all of these drive the device by writing text commands through sendDataToConnectedDevice, which
 * only reaches the device after service discovery has filled the characteristic table. Progress
 * goes to a foreground notification, broadcasts and EventBus, and each played item becomes a Room
 * history row whose id lastPlayItemId holds until pause or stop closes it.
 */
package com.example.rifeprojectv2.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.room.Room
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.SampleGattAttributes
import com.example.rifeprojectv2.business.frequency.model.LocalFrequencyDomainModel
import com.example.rifeprojectv2.business.frequency.model.LocalSuperSweepDomainModel
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.constant.FrequencySet
import com.example.rifeprojectv2.constant.PlayStatus
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.data.RLDatabase
import com.example.rifeprojectv2.data.model.LastPlayDataModel
import com.example.rifeprojectv2.ui.developer.model.DeveloperProgramPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.ui.frequency.model.bus.PlayFrequencyProgress
import com.example.rifeprojectv2.util.JsonWavesData
import com.example.rifeprojectv2.util.debug
import com.example.rifeprojectv2.util.setToLogCache
import com.google.gson.Gson
import com.valtarex.demo_8.view.constant.RLLanguage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.system.measureTimeMillis

@SuppressWarnings("All", "WrongConstant", "deprecated")
class PlaySelectedFrequencyService : Service() {

  companion object {
    const val TAG = "PLAY-FREQUENCY-SERVICE"

    /**
     * Play-state codes carried in EXTRA_PLAY_STATE and dispatched by checkStateFromState. Only
     * STATE_PLAY, STATE_PAUSE, STATE_STOP and STATE_UPDATE_PROGRESS have actions there, and
     * STATE_FINISH is also sent out in the finish broadcast.
     */
    const val STATE_DEFAULT = 0x01
    const val STATE_PLAY = 0x02
    const val STATE_PAUSE = 0x03
    const val STATE_STOP = 0x04
    const val STATE_FINISH = 0x05
    const val STATE_UPDATE_PROGRESS = 0x06
    const val STATE_CONFIG_VOLUME = 0x07
    const val STATE_CONFIG_CWRF = 0x08

    /**
     * Message.what codes read by IncomingHandler. A code it has no branch for, such as
     * CONNECT_BLUETOOTH, goes to Handler.handleMessage.
     */
    const val INITIALIZE_BLUETOOTH = 0x60  // 96
    const val CONNECT_BLUETOOTH = 0x61  // 97
    const val TRIGGER_STATE_CHANGE = 0x62  // 98
    const val TRIGGER_CONFIG_CHANGE = 0x63  // 99

    const val EXTRA_PLAY_STATE = "PLAY-STATE"
    const val EXTRA_PLAY_ITEM = "PLAY-ITEM"
    const val EXTRA_PLAY_ITEM_AT = "PLAY-ITEM-AT"
    const val EXTRA_CONFIG_VOLUME = "CONFIG-VOLUME"
    const val EXTRA_CONFIG_VOLUME_TEMP = "CONFIG-VOLUME-TEMP"
    const val EXTRA_CONFIG_POSITION = "CONFIG-POSITION"
    const val EXTRA_CONFIG_CWRF = "CONFIG-CWRF"

    const val RESULT_PLAY_STATE = 0x64 // 100
    const val NOTIFICATION_CHANNEL_PROGRESS = "progress"
    const val NOTIFICATION_NAME_PROGRESS = "Progress"
    const val PLAY_FREQUENCY_SERVICE_ID = 0x1171
    const val PLAY_FREQUENCY_SUCCESS_ID = 0x1172


    const val BROADCAST_FREQUENCY_PLAY = "PLAY-FREQUENCY-PROGRESS"
    const val EXTRA_PLAY_TIME = "PLAY-TIME"
    const val EXTRA_PLAY_FREQUENCY = "PLAY-FREQUENCY"
    const val EXTRA_POSITION_CHANGE = "POSITION-CHANGE"

    /**
     * Values of connectionState. It is set to connecting when a connect starts, and to connected
     * or disconnected only from the GATT callback.
     */
    const val STATE_BLUETOOTH_DISCONNECTED = 0x00
    const val STATE_BLUETOOTH_CONNECTING = 0x01
    const val STATE_BLUETOOTH_CONNECTED = 0x02

    /**
     * Actions of the plain broadcasts that broadcastBluetoothUpdate sends from the GATT callback.
     */
    const val ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED"
    const val ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
    const val ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
    const val ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE"
    const val EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA"

    /**
     * Reads of this characteristic are parsed as a heart rate number instead of being sent as hex.
     */
    val UUID_HEART_RATE_MEASUREMENT: UUID = UUID.fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT)

  }

  override fun onCreate() {
    super.onCreate()

    // Notification channels exist only from API 26, and the channel must exist before
    // startForeground posts the progress notification on it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createNotificationChannel()
    }
  }


  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // START_STICKY asks the system to recreate the service after it is killed. The intent is not
    // read, so all work starts from bound messages.
    return START_STICKY
  }

  var fixedRateTimer: Timer? = null
  /**
   * Calls connectBluetooth once a second on a daemon timer thread, starting one second after this
   * call. The block's receiver is the TimerTask, so cancel() stops this task the first time a
   * connect starts; connectBluetooth returns true when an attempt begins, not when the link is up.
   * Each disconnect starts a new timer, and fixedRateTimer keeps only the newest one, which
   * onDestroy cancels.
   */
  fun reTryConnectBLE() {
    // Keeps trying to reconnect to the last device every second until it succeeds
    val timer = kotlin.concurrent.fixedRateTimer(
        name = "reload",
        daemon = true,
        initialDelay = 1000,
        period = 1000
    ) {
      Log.d("BLE_CN", "Try to connect a BLE")
      Log.d("DAO", "Try to connect a BLE.")
      setToLogCache("Try to connect a BLE.", applicationContext)
      if(connectBluetooth(lastBluetoothConnectionAddress)) {
        cancel()
      }
    }
    fixedRateTimer = timer
  }

  /**
   * Coroutine that plays the playlist. It is kept so that pause, stop, finish and onDestroy can
   * cancel it.
   */
  private var currentJob: Job? = null

  /**
   * Hold time in ms that playSuperSweepModeRF resumes from after a pause. A fresh RF sweep resets
   * it to 0.
   */
  var currentHoldTime = 0L

  override fun onDestroy() {
    fixedRateTimer?.cancel()
    super.onDestroy()

    // Cancels playback work so no coroutine or timer keeps writing to the device after the service
    // ends.
    currentJob?.cancel()
    countdownTimer?.cancel()
    superSweepTimerThread?.cancel()
  }

  private var incomingMessage: Messenger? = null

  /**
   * Set once showPlayingSuccessful has run, so STATE_UPDATE_PROGRESS reports completion instead of
   * progress. playItemFromPlaylist clears it.
   */
  private var isFinished = false
  /**
   * Set by STATE_PAUSE and cleared by STATE_STOP. While it is set, volume changes are stored in
   * lastVolumeValue instead of being sent.
   */
  var isPaused = false
  /**
   * Each progress notification sets this and the first sounding success notification clears it, so
   * with the sounding option on, the success notification is posted once per run.
   */
  var newTask = true

  override fun onBind(intent: Intent?): IBinder? {
    "BIND".debug("SERVICE_B")
    // Clients reach the service only through this Messenger; onStartCommand does no work.
    return messenger.binder
  }

  override fun onUnbind(intent: Intent?): Boolean {
    "UNBIND".debug("SERVICE_B")
    // Closing drops the GATT object, so the next connectBluetooth opens a new connection instead
    // of reusing the old one.
    closeBluetoothConnection()
    return super.onUnbind(intent)
  }

  /**
   * The Handler is built without a Looper argument, so messages run on the looper of the thread
   * that constructs the service.
   */
  private val messenger = Messenger(
      IncomingHandler()
  )

  inner class IncomingHandler : Handler() {
    override fun handleMessage(message: Message) {
      // The reply Messenger of the latest message replaces any earlier one.
      incomingMessage = message.replyTo

      when (message.what) {
        INITIALIZE_BLUETOOTH -> {
          // Connects only when a BluetoothManager and an adapter were obtained. The address comes
          // from shared preferences, and an address that getRemoteDevice rejects throws, which is
          // logged here.
          if (!initialize()) {
          } else {
            try {
              connectBluetooth(lastBluetoothConnectionAddress)
            } catch (e: Exception) {
              Log.e(TAG, "BLUETOOTH CONNECTION ERROR: ${e.message}")
            }
          }
        }
        TRIGGER_CONFIG_CHANGE -> {
          val bundle = message.data
          bundle?.let {
            if (it.containsKey(EXTRA_CONFIG_VOLUME)) {
              val volume = it.getInt(EXTRA_CONFIG_VOLUME)
              val changePosition = it.getInt(EXTRA_CONFIG_POSITION, -1)

              // While paused, the new volume is kept for updatePauseValue to ramp up to on resume
              // instead of being sent now.
              if (isPaused) {
                lastVolumeValue = volume
              } else {
                // Volumes below 6 are never sent, and only a change for the item at
                // currentFrequencyIndex reaches the device. For example, volume 6 is sent as "#V
                // 180\r\n" through getVolumeInHex.
                if (volume >= 6) {
                  if (changePosition == currentFrequencyIndex) {
                    val vol = getVolumeInHex(volume)
                    sendDataToConnectedDevice("#V $vol\r\n")
                  }
                }
              }

              // The item's stored volume is updated whatever was sent, so later plays use it. A
              // missing or out-of-range position leaves the playlist unchanged.
              if (changePosition >= 0) {
                if (playlist.size > changePosition) {
                  playlist[changePosition] =
                      playlist[changePosition].copy(volume = volume)
                }
              }
            }
            if (it.containsKey(EXTRA_CONFIG_CWRF)) {
              val sMode = it.getString(EXTRA_CONFIG_CWRF)

              // A missing or unknown mode string falls back to RF, so only CW sends "#M 3" and
              // every other case sends "#M 1".
              val cwrf = CWRFMode.values().firstOrNull {
                it.value == sMode
              } ?: CWRFMode.RF

              val sModeBluetooth = when (cwrf) {
                CWRFMode.CW -> {
                  "#M 3\r\n"
                }
                else -> "#M 1\r\n"
              }

              val changePosition = it.getInt(EXTRA_CONFIG_POSITION, -1)

              // Without a position the mode goes straight to the device. With a valid position
              // only that playlist item changes and nothing is sent.
              if (changePosition == -1) {
                sendDataToConnectedDevice(sModeBluetooth)
              } else if (changePosition in playlist.indices) {
                playlist[changePosition] =
                    playlist[changePosition].copy(modeOfCWRF = cwrf)
              }
            }
          }
        }
        TRIGGER_STATE_CHANGE -> {
          val bundle = message.data

          bundle?.let {
            val state = it.getInt(EXTRA_PLAY_STATE)

            // Read before the list so that getFrequencyList and getPlayingTimeList rotate super
            // sweep data from this index. When absent it is 0, which means no rotation.
            superSweepStartAt = it.getInt(EXTRA_PLAY_ITEM_AT, 0)

            val list = it.getParcelableArrayList<FrequencyItemPresentModel>(
                EXTRA_PLAY_ITEM
            )?.toList()?.sortedWith(
                FrequencyItemIdComparator()
            )
            // The playlist is replaced on every state message, not only on play, and a message
            // without items leaves it empty.
            playlist.clear()
            list?.let { l ->
              playlist.addAll(l)
            }

            checkStateFromState(state, list ?: listOf())
          }
        }
        else -> {
          super.handleMessage(message)
        }
      }
    }
  }

  /**
   * Looked up on each access, not cached.
   */
  private val notificationManager: NotificationManager
    get() {
      return getSystemService(
          Context.NOTIFICATION_SERVICE
      ) as NotificationManager
    }

  /**
   * Vibration and lights are off so the often refreshed progress notification stays quiet.
   */
  private fun createNotificationChannel() {
    val channel = NotificationChannel(
        NOTIFICATION_CHANNEL_PROGRESS,
        NOTIFICATION_NAME_PROGRESS,
        NotificationManager.IMPORTANCE_HIGH
    )
    channel.enableVibration(false)
    channel.enableLights(false)

    notificationManager.createNotificationChannel(channel)
  }

  /**
   * Builds the foreground progress notification with progress out of maxProgress. Callers pass
   * seconds, so 300 of 900 fills a third of the bar. Setting newTask here re-arms the sounding
   * success notification in showPlayingSuccessful.
   */
  private fun createProgressNotification(
      title: String,
      content: String,
      progress: Int,
      maxProgress: Int = 10000
  ): Notification {
    newTask = true
    "createProgressNotification".debug("TNOTI")
    val builder = NotificationCompat.Builder(
        this,
        NOTIFICATION_CHANNEL_PROGRESS
    ).apply {
      setSubText("Playing")
      setContentTitle(title)
      setContentText(content)
      setSmallIcon(R.mipmap.ic_launcher)
      setTicker("Playing")
      setProgress(maxProgress, progress, false)
      setOnlyAlertOnce(true)
      setNotificationSilent()
      setDefaults(NotificationCompat.DEFAULT_ALL)
      priority = NotificationCompat.PRIORITY_HIGH
    }

    return builder.build()
  }

  /**
   * Marks the run finished: played seconds go to tempTotalPlaySecond, the counters reset, and the
   * playback job and sweep Timer are cancelled. With the RL-TIMER preference on, a notification
   * with default sound and vibration is posted only while newTask is set, and newTask is then
   * cleared. Otherwise a silent notification is posted on each call.
   */
  fun showPlayingSuccessful() {
    tempTotalPlaySecond = currentTotalPlaySecond
    isFinished = true
    currentTotalPlaySecond = 0
    totalPlaySecond = 0
    currentPlayIndex = 0

    currentJob?.cancel()
    superSweepTimerThread?.cancel()

    if (configNotifyWhenPlaySuccess) {
      "showPlayingSuccessful 1".debug("TNOTI")

      if (newTask) {
        "showPlayingSuccessful show".debug("TNOTI")

        val builder = NotificationCompat.Builder(
            this,
            NOTIFICATION_CHANNEL_PROGRESS
        ).apply {
          setContentTitle("Successful")
          setSmallIcon(R.mipmap.ic_launcher)
          setTicker("Successful")
          setDefaults(NotificationCompat.DEFAULT_ALL)
          setAutoCancel(true)
          priority = NotificationCompat.PRIORITY_HIGH
        }


        val notification = builder.build()
        notificationManager.notify(
            PLAY_FREQUENCY_SUCCESS_ID,
            notification
        )
      }

      newTask = false
    } else {
      "showPlayingSuccessful 3".debug("TNOTI")

      val builder = NotificationCompat.Builder(
          this,
          NOTIFICATION_CHANNEL_PROGRESS
      ).apply {
        setContentTitle("Successful")
        setSmallIcon(R.mipmap.ic_launcher)
        setTicker("Successful")
        setDefaults(NotificationCompat.DEFAULT_ALL)
        setAutoCancel(true)
        setNotificationSilent()
        priority = NotificationCompat.PRIORITY_HIGH
      }

      val notification = builder.build()
      notificationManager.notify(
          PLAY_FREQUENCY_SUCCESS_ID,
          notification
      )
    }
  }

  /**
   * Volume received while paused, where -1 means none. The ramp-up coroutines set it back to -1
   * once they reach the target.
   */
  var lastVolumeValue = -1

  /**
   * Puts the service in the foreground with a Preparing notification before playback starts. Later
   * startForeground calls with the same id replace this notification.
   */
  private fun preparePlayingProgress(
      currentProgress: Int = 0,
      maxProgress: Int = 10000
  ) {
    startForeground(
        PLAY_FREQUENCY_SERVICE_ID,
        createProgressNotification(
            "Preparing...",
            "Frequency will play in a second.",
            currentProgress,
            maxProgress
        )
    )
  }

  var currentPlayingName = ""

  /**
   * Refreshes the foreground notification with the name in currentPlayingName. It reuses the
   * service id, so it replaces the preparing notification.
   */
  fun updatePlayingProgress(
      progress: Int,
      maxProgress: Int = 10000
  ) {
    startForeground(
        PLAY_FREQUENCY_SERVICE_ID,
        createProgressNotification(
            "Playing...",
            currentPlayingName,
            progress,
            maxProgress
        )
    )
  }

  var currentItemPlayMillisecond = 0
  /**
   * Index in playlist of the item now playing. updatePauseValue and the position broadcasts read
   * it, and stop and finish reset it to 0.
   */
  var currentPlayIndex: Int = 0
  /**
   * Step index of the RF sweep, also compared with the position of a volume change. It resets on
   * each playItemFromPlaylist and on each fresh RF sweep.
   */
  var currentFrequencyIndex = 0

  /**
   * Sum of all item durations in seconds for the run. currentTotalPlaySecond counts how much of it
   * has played, and the pair drives both the notification and PlayFrequencyProgress.
   */
  var totalPlaySecond = 0
  private var tempTotalPlaySecond = 0
  var currentTotalPlaySecond = 0

  var countdownTimer: CountDownTimer? = null

  /**
   * Items of the current run, sorted by FrequencyItemIdComparator. Config messages edit entries in
   * place by position.
   */
  val playlist = arrayListOf<FrequencyItemPresentModel>()

  /**
   * Starts a run: it sums item durations, shows the preparing notification, creates a countdown
   * for the remaining time and launches the playback coroutine. Items of "0:10" and "0:05" give
   * totalPlaySecond 900, and with currentTotalPlaySecond 300 kept from a pause the countdown
   * covers 600000 ms. The list must not be empty, because item 0 picks the timing path.
   */
  private fun playItemFromPlaylist(
      currentPlaylist: List<FrequencyItemPresentModel>
  ) {
    currentFrequencyIndex = 0
    isFinished = false

    totalPlaySecond = currentPlaylist.fold(0) { acc, item ->
      acc + calculateSecondFromDurationString(item.time)
    }

    preparePlayingProgress(currentTotalPlaySecond, totalPlaySecond)

    val countdownTotalTime =
        (totalPlaySecond - currentTotalPlaySecond) * 1000L

    "totalPlaySecond : $totalPlaySecond, currentTotalPlaySecond : $currentTotalPlaySecond -> countdownTotalTime : $countdownTotalTime".debug(
        "PLAY_TIME"
    )

    val tick = 1000L

    // The timer and the playback share the id of the history row now playing.
    val lastPlayId = Ref.LongRef().apply { element = -1L }

    // Super sweep runs get no countdown timer; their timing comes from the sweep Timer tasks.
    if (currentPlaylist[0].dataReferenceType != ReferenceType.SUPER_SWEEP) {
      setToLogCache("Start : >>", applicationContext)
      countdownTimer =
          PlayItemFromPlaylistTimer(
              this, Ref.LongRef(), lastPlayId,
              countdownTotalTime,
              countdownTotalTime,
              tick
          )
    }

    measureTimeMillis {
      // The job runs in GlobalScope, so only currentJob.cancel() ends it early. It gets its own
      // mutable copy of the list.
      currentJob = GlobalScope.launch {
        PlayItemFromPlaylistCoroutine(
            this@PlaySelectedFrequencyService,
            currentPlaylist.toMutableList(),
            lastPlayId
        ).playItems(this)
      }
    }

  }

  /**
   * Plays a super sweep stepped once a second on a new Timer, and stores both the task and the
   * Timer so pause and stop can cancel them. On resume it first sends the mode and start volume,
   * then raises the volume one step per 500 ms on an IO coroutine: going from 6 to 9 sends 7, 8
   * and 9 over about 1.5 s.
   */
  fun playSuperSweepModeRife(
      freqSweepList: List<Float>,
      mode: String,
      startVolume: Int, endVolume: Int,
      isFromPause: Boolean = false,
      endListener: (() -> Unit)? = null
  ) {
    val vol1 = getVolumeInHex(startVolume)
    // The volume command without "#" and line end, for example "V 180" for volume 6.
    val vStart = "V $vol1"

    if (isFromPause) {
      sendDataToConnectedDevice("#$mode\r\n#$vStart\r\n")

      if (endVolume > startVolume) {
        // Raise the volume step by step up to the target
        GlobalScope.launch(Dispatchers.IO) {
          for (vol in startVolume + 1..endVolume) {
            val vNext = getVolumeInHex(vol)
            sendDataToConnectedDevice("#V $vNext\r\n")
            delay(500L)
          }
          lastVolumeValue = -1
        }
      }
    }

    val task = PlaySuperSweepRifeTask(
        this, endListener, freqSweepList, isFromPause, mode, vStart,
        Ref.ObjectRef<String>().apply { element = "" },
        Ref.ObjectRef<String>().apply { element = "" },
        Ref.ObjectRef<String>().apply { element = "" }
    )
    val timer = Timer("SS-DR-RIFE")
    timer.scheduleAtFixedRate(
        task,
        0, 1000
    )
    superSweepTimer = task
    superSweepTimerThread = timer
  }

  /**
   * Elapsed time of the RF sweep. A fresh sweep and stop clear it, and a pause keeps it.
   */
  var sweepModeRunningTimeInMillisecond = 0L

  /**
   * Index that both super sweep lists start from, set by each state message.
   */
  var superSweepStartAt = 0

  /**
   * Plays an RF super sweep on a Timer that fires every 100 ms, with hold times in ms from
   * timeList and frequencies from freqSweepList. A fresh start resets elapsed time, index and hold
   * time, while a resume keeps them and continues from currentHoldTime. timeList must not be
   * empty, because its first entry is read even on resume.
   */
  fun playSuperSweepModeRF(
      timeList: List<Long>,
      freqSweepList: List<Float>,
      mode: String,
      startVolume: Int, endVolume: Int,
      isFromPause: Boolean = false,
      endListener: (() -> Unit)? = null
  ) {
    if (!isFromPause) {
      sweepModeRunningTimeInMillisecond = 0
      currentFrequencyIndex = 0
      currentHoldTime = 0L
    }

    val vol1 = getVolumeInHex(startVolume)
    val vStart = "V $vol1"

    var holdTime = timeList[0]

    val interval = 100L

    if (isFromPause) {
      holdTime = currentHoldTime
      // On resume the device first gets the mode and start volume, then the same 500 ms per step
      // ramp as the Rife sweep.
      sendDataToConnectedDevice("#$mode\r\n#$vStart\r\n")
      if (endVolume > startVolume) {
        GlobalScope.launch(Dispatchers.IO) {
          for (vol in startVolume + 1..endVolume) {
            val vNext = getVolumeInHex(vol)
            sendDataToConnectedDevice("#V $vNext\r\n")
            delay(500L)
          }
          lastVolumeValue = -1
        }
      }
    }

    val timer = Timer("SS-RF")

    val task = PlaySuperSweepRfTask(
        this, 7200000,
        endListener, freqSweepList, mode, vStart,
        Ref.LongRef().apply { element = holdTime }, timeList,
        Ref.ObjectRef<String>().apply { element = "" },
        Ref.ObjectRef<String>().apply { element = "" },
        Ref.ObjectRef<String>().apply { element = "" }
    )
    timer.scheduleAtFixedRate(
        task,
        0, interval
    )
    superSweepTimer = task
    superSweepTimerThread = timer
  }

  /**
   * Plays the RF super sweep (hold times from FrequencyHelper.calculateTimeRatioForSuperSweep);
   * onEnd runs when the sweep has played to its end.
   */
  suspend fun suspendSuperSweepFunction(
      mode: String,
      timePortion: Pair<List<Long>, List<Float>>,
      startVolume: Int,
      item: FrequencyItemPresentModel,
      isFromPause: Boolean,
      onEnd: suspend () -> Unit
  ) {
    // lastPlayItemId is copied into a new LongRef, so setting the ref's element does not by itself
    // change lastPlayItemId.
    PlayingRowRef(this, Ref.LongRef().apply { element = lastPlayItemId })
        .playSuperSweep(timePortion.first, timePortion.second, mode, startVolume, item, isFromPause, onEnd)
  }

  /**
   * Plays the super sweep stepped once a second; onEnd runs when the sweep has played to its end.
   */
  suspend fun suspendSingleSweepFunction(
      freqSweepList: List<Float>,
      mode: String,
      startVolume: Int,
      item: FrequencyItemPresentModel,
      isFromPause: Boolean,
      onEnd: suspend () -> Unit
  ) {
    PlayingRow(this, lastPlayItemId)
        .playSuperSweepFromPlaylist(freqSweepList, mode, startVolume, item, isFromPause, onEnd)
  }

  /**
   * Runs before an item's pacing starts: after a pause the volume steps back up from
   * lastVolumeValue to the volume of the item now playing.
   */
  fun updatePauseValue() {
    // Reads playlist[currentPlayIndex], so currentPlayIndex must point inside the playlist when
    // this runs.
    PlayItemVolumeFadeOutFirst(
        PlayingRowRef(this, Ref.LongRef().apply { element = lastPlayItemId }),
        playlist[currentPlayIndex]
    ).invoke()
  }

  /**
   * Inserts a history row marked NOT_FINISH with the current time as its start, and returns its id
   * for callers to close the row later. Developer items are titled "Set <id>" in English and with
   * a Japanese label otherwise, following the RL-LANGUAGE preference.
   */
  suspend fun insertLatestPlayingItem(
      playingFrequency: Float,
      item: FrequencyItemPresentModel
  ): Long {
    val title = item.title
    val realTitle = if (item.dataReferenceType == ReferenceType.DEVELOPER) {
      if (currentLanguage == RLLanguage.ENGLISH) {
        "Set ${item.dataReferenceID}"
      } else "セット ${item.dataReferenceID}"
    } else title

    val lastPlayDataModel = LastPlayDataModel(
        frequencyName = realTitle,
        frequencyPlayTime = item.time,
        frequencyMode = item.frequencyMode.value,
        modeOfCWRF = item.modeOfCWRF.value,
        dataReferenceId = item.dataReferenceID,
        dataReferenceType = item.dataReferenceType.value,
        startTime = Date().time,
        playStatus = PlayStatus.NOT_FINISH.value,
        frequencySelected = playingFrequency
    )

    Log.d("frequencyDAO", "insertLatestPlayingItem: item: ${Gson().toJson(lastPlayDataModel)}")
    setToLogCache(
        "insertLatestPlayingItem: item: ${Gson().toJson(lastPlayDataModel)}",
        applicationContext
    )

    return database.frequencyDAO().insertLatestPlayItem(lastPlayDataModel)
  }

  /**
   * Changes only the status column of the row with this id.
   */
  suspend fun updateLatestPlayingItemById(id: Long, status: String) {
    Log.d("frequencyDAO", "updateLatestPlayingItemById: id: $id, status: $status")
    setToLogCache(
        "updateLatestPlayingItemById: id: $id, status: $status",
        applicationContext
    )

    database.frequencyDAO().updateLatestPlayItemPlayingStatusById(id, status)
  }

  /**
   * Stores a stop time 10 ms after the one passed in.
   */
  suspend fun updateLatestStopPlayTime(id: Long, stopTime: Long) {
    Log.d("frequencyDAO", "updateLatestStopPlayTime: id: $id, stopTime: $stopTime")
    setToLogCache(
        "updateLatestStopPlayTime: id: $id, stopTime: $stopTime",
        applicationContext
    )

    database.frequencyDAO().updateLatestStopItemPlayingStatusById(id, stopTime + 10)
  }

  suspend fun updateLatestPausePlayTime(id: Long, stopTime: Long) {
    Log.d("frequencyDAO", "updateLatestPausePlayTime: id: $id, stopTime: $stopTime")
    setToLogCache(
        "updateLatestStopPlayTime: id: $id, stopTime: $stopTime",
        applicationContext
    )

    // Marks the row PAUSE and records the stop time, also plus 10 ms.
    database.frequencyDAO().run {
      updateLatestPlayItemPlayingStatusById(id, PlayStatus.PAUSE.value)
      updateLatestStopItemPlayingStatusById(id, stopTime + 10)
    }
  }

  /**
   * Id of the history row now playing, where -1 means none. Pause and stop reset it only after
   * their database write finishes.
   */
  var lastPlayItemId = -1L

  var lastPlayFrequencyIndex = 0

  /**
   * Gets the BluetoothManager once and the adapter on every call. Returns false when either is
   * missing, and then no connection is tried.
   */
  private fun initialize(): Boolean {
    if (bluetoothManager == null) {
      bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
      if (bluetoothManager == null) {
        Log.e(TAG, "Unable to initialize BluetoothManager.")
        return false
      }
    }

    bluetoothAdapter = bluetoothManager!!.adapter
    if (bluetoothAdapter == null) {
      Log.e(TAG, "Unable to obtain a BluetoothAdapter.")
      return false
    }

    return true
  }

  private var bluetoothManager: BluetoothManager? = null
  private var bluetoothAdapter: BluetoothAdapter? = null
  private var bluetoothGatt: BluetoothGatt? = null
  private var connectionState = STATE_BLUETOOTH_DISCONNECTED

  /**
   * Starts a connection and returns true as soon as one is under way; the connected state only
   * arrives in bluetoothGattCallback. The same address with an existing GATT object reuses it
   * through connect(), and any other address opens a new GATT with autoConnect false. Returns
   * false without an adapter, with a null address, or when the reused connect() fails.
   */
  fun connectBluetooth(address: String?): Boolean {
    if (bluetoothAdapter == null || address == null) {
      Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.")
      return false
    }

    if (bluetoothDeviceAddress != null && address == bluetoothDeviceAddress && bluetoothGatt != null) {
      Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.")
      return if (bluetoothGatt!!.connect()) {
        connectionState = STATE_BLUETOOTH_CONNECTING
        true
      } else {
        false
      }
    }

    val device = bluetoothAdapter!!.getRemoteDevice(address)
    if (device == null) {
      Log.w(TAG, "Device not found.  Unable to connect.")
      return false
    }
    bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback)
    bluetoothDeviceAddress = address
    connectionState = STATE_BLUETOOTH_CONNECTING
    return true
  }

  /**
   * Only disconnects: the GATT object stays, and the disconnect callback that follows starts
   * reTryConnectBLE.
   */
  fun disconnectBluetoothConnection() {
    if (bluetoothAdapter == null || bluetoothGatt == null) {
      Log.w(TAG, "BluetoothAdapter not initialized")
      return
    }
    bluetoothGatt!!.disconnect()
  }

  private fun closeBluetoothConnection() {
    if (bluetoothGatt == null) {
      return
    }
    bluetoothGatt!!.close()
    bluetoothGatt = null
  }

  private var bluetoothDeviceAddress: String? = null

  /**
   * Read from shared preferences on each access. It is an empty string when no address was stored.
   */
  private val lastBluetoothConnectionAddress: String
    get() {
      val sharePreferences = getSharedPreferences(
          "RL-CONFIGURATION",
          Context.MODE_PRIVATE
      )
      return sharePreferences.getString(
          "DEVICE_ADDRESS",
          ""
      ) ?: ""
    }

  /**
   * The RL-TIMER preference, which chooses between the sounding and the silent success
   * notification.
   */
  private val configNotifyWhenPlaySuccess: Boolean
    get() {
      val sharePreferences = getSharedPreferences(
          "RL-CONFIGURATION",
          Context.MODE_PRIVATE
      )
      return sharePreferences?.getBoolean(
          "RL-TIMER",
          false
      ) ?: false
    }

  /**
   * Falls back to Japanese when the preference is missing or holds an unknown value.
   */
  private val currentLanguage: RLLanguage
    get() {
      val sharePreferences = getSharedPreferences(
          "RL-CONFIGURATION",
          Context.MODE_PRIVATE
      )
      val sharePrefLang = sharePreferences?.getString(
          "RL-LANGUAGE",
          RLLanguage.JAPANESE.value
      ) ?: RLLanguage.JAPANESE.value
      return RLLanguage.values().firstOrNull {
        it.value == sharePrefLang
      } ?: RLLanguage.JAPANESE
    }

  private val bluetoothGattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {
    override fun onConnectionStateChange(
        gatt: BluetoothGatt,
        status: Int,
        newState: Int
    ) {
      val intentAction: String
      // On connect, service discovery starts. Writes depend on its result, which
      // onServicesDiscovered stores.
      if (newState == BluetoothProfile.STATE_CONNECTED) {
        intentAction = ACTION_GATT_CONNECTED
        connectionState = STATE_BLUETOOTH_CONNECTED
        broadcastBluetoothUpdate(intentAction)
        Log.i(TAG, "Connected to GATT server.")

        Log.i(
            TAG, "Attempting to start service discovery:" +
            bluetoothGatt!!.discoverServices()
        )

        Log.d("DAO", "Connected from GATT server.")
        setToLogCache("Connected from GATT server.", applicationContext)


      } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
        intentAction =
            ACTION_GATT_DISCONNECTED
        connectionState = STATE_BLUETOOTH_DISCONNECTED
        broadcastBluetoothUpdate(intentAction)
        Log.i(TAG, "Disconnected from GATT server.")

        Log.d("DAO", "Disconnected from GATT server.")
        setToLogCache("Disconnected from GATT server.", applicationContext)

        // Every reported disconnect starts a new reconnect loop.
        reTryConnectBLE()
      }
    }

    override fun onServicesDiscovered(
        gatt: BluetoothGatt,
        status: Int
    ) {
      // Only a successful discovery replaces the characteristic table; on failure the previous
      // table stays.
      if (status == BluetoothGatt.GATT_SUCCESS) {
        getGATTCharacteristics(bluetoothGatt?.services)
        broadcastBluetoothUpdate(ACTION_GATT_SERVICES_DISCOVERED)
      } else {
        Log.w(
            TAG,
            "BluetoothGatt callback services discovered received: $status"
        )
      }
    }

    override fun onCharacteristicRead(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        broadcastBluetoothUpdate(
            ACTION_DATA_AVAILABLE,
            characteristic
        )
      }
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {
      broadcastBluetoothUpdate(ACTION_DATA_AVAILABLE, characteristic)
    }
  }

  private fun broadcastBluetoothUpdate(action: String) {
    val intent = Intent(action)
    sendBroadcast(intent)
  }

  /**
   * For the heart rate characteristic, the number is read at offset 1 as UINT16 when bit 0 of the
   * characteristic properties is set, and as UINT8 otherwise. Any other characteristic sends its
   * bytes as text followed by a line of hex pairs, so bytes 0x0A and 0xFF give the hex line "0A FF
   * ". A null or empty value sends the intent without EXTRA_DATA.
   */
  private fun broadcastBluetoothUpdate(
      action: String,
      characteristic: BluetoothGattCharacteristic
  ) {
    val intent = Intent(action)

    // This is special handling for the Heart Rate Measurement profile. Data
    // parsing is carried out as per profile specifications.
    if (UUID_HEART_RATE_MEASUREMENT == characteristic.uuid) {
      val flag = characteristic.properties
      val format: Int
      if (flag and 0x01 != 0) {
        format = BluetoothGattCharacteristic.FORMAT_UINT16
        Log.d(TAG, "Heart rate format UINT16.")
      } else {
        format = BluetoothGattCharacteristic.FORMAT_UINT8
        Log.d(TAG, "Heart rate format UINT8.")
      }
      // getIntValue returns null when the value is too short for the format at offset 1, and the
      // !! then throws.
      val heartRate = characteristic.getIntValue(
          format, 1
      )!!
      Log.d(TAG, String.format("Received heart rate: %d", heartRate))
      intent.putExtra(
          EXTRA_DATA,
          heartRate.toString()
      )
    } else {
      // For all other profiles, writes the data formatted in HEX.
      val data = characteristic.value
      if (data != null && data.isNotEmpty()) {
        val stringBuilder = StringBuilder(data.size)
        for (byteChar in data) {
          stringBuilder.append(
              String.format(
                  "%02X ",
                  byteChar
              )
          )
        }
        intent.putExtra(
            EXTRA_DATA,
            String(
                data
            ) + "\n" + stringBuilder.toString()
        )
      }
    }
    sendBroadcast(intent)
  }

  private fun setCharacteristicNotification(
      characteristic: BluetoothGattCharacteristic?,
      enabled: Boolean,
      type: String
  ) {
    if (bluetoothAdapter == null || bluetoothGatt == null) {
      Log.w(TAG, "BluetoothAdapter not initialized")
      return
    }
    bluetoothGatt!!.setCharacteristicNotification(
        characteristic,
        enabled
    )
    // This is specific to Heart Rate Measurement.
    if (UUID_HEART_RATE_MEASUREMENT == characteristic!!.uuid) {
      val descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG))
      descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
      bluetoothGatt!!.writeDescriptor(descriptor)
    }
    try {
      characteristic!!.setValue("#$type\r\n")
      bluetoothGatt!!.writeCharacteristic(characteristic)
    } catch (e: Exception) {
      println("Write value: $type")
      println("Write status: false")
    }
  }

  /**
   * Characteristic last chosen by sendDataToConnectedDevice, reused with a write type set for each
   * message.
   */
  private var bleCharacteristic: BluetoothGattCharacteristic? = null

  /**
   * One list of characteristics per discovered service, in the order the GATT reported them.
   */
  private val bluetoothGATTCharacteristics = arrayListOf<ArrayList<BluetoothGattCharacteristic>>()

  private fun getGATTCharacteristics(gattServices: List<BluetoothGattService>?) {
    if (gattServices == null) return
    // A new discovery replaces the previous one, so index 4 below is always this connection's.
    bluetoothGATTCharacteristics.clear()
    var uuid: String?
    val unknownServiceString = resources.getString(R.string.unknown_service)
    val unknownCharaString = resources.getString(R.string.unknown_characteristic)
    val gattServiceData = ArrayList<HashMap<String, String>>()
    val gattCharacteristicData = ArrayList<ArrayList<HashMap<String, String>>>()

    gattServices.forEach { gattService ->
      val currentServiceData = HashMap<String, String>()
      uuid = gattService.uuid.toString()
      currentServiceData["NAME"] = SampleGattAttributes.lookup(
          uuid!!,
          unknownServiceString
      )
      currentServiceData["UUID"] = uuid!!
      gattServiceData += currentServiceData
      val gattCharacteristicGroupData = ArrayList<HashMap<String, String>>()
      val gattCharacteristics = gattService.characteristics
      val charas = ArrayList<BluetoothGattCharacteristic>()
      // Loops through available Characteristics.
      gattCharacteristics.forEach { gattCharacteristic -> charas += gattCharacteristic
        val currentCharaData = HashMap<String, String>()
        uuid = gattCharacteristic.uuid.toString()
        currentCharaData["NAME"] = SampleGattAttributes.lookup(
            uuid!!,
            unknownCharaString
        )
        currentCharaData["UUID"] = uuid!!
        gattCharacteristicGroupData += currentCharaData
      }
      // Adding one entry per service keeps positions aligned with gattServices, which the fixed
      // index in sendDataToConnectedDevice relies on.
      bluetoothGATTCharacteristics.add(charas)
      gattCharacteristicData += gattCharacteristicGroupData
    }
  }


  /**
   * Writes a text command to the second characteristic of the fifth discovered service. Before
   * discovery, with too few services or characteristics, or without a GATT object, an exception is
   * thrown and caught. The data is then logged under DA_FAILED and nothing is sent.
   */
  fun sendDataToConnectedDevice(data: String) {
    try {
      val mCharaListTmp = bluetoothGATTCharacteristics[4]
      val charas = mCharaListTmp[1]

      val charaProp = charas.properties
      if (charaProp or BluetoothGattCharacteristic.PROPERTY_NOTIFY > 0) {
        this.bleCharacteristic = charas
        // Messages of 20 or more characters use a write with response and shorter ones use no
        // response. For example, "#V 180\r\n" has 8 characters and is written without response.
        this.bleCharacteristic?.writeType =
            if (data.length >= 20) BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            else BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
      }

      if (this.bleCharacteristic != null) {
        val currentBLECharacteristic = this.bleCharacteristic
        currentBLECharacteristic?.writeType =
            if (data.length >= 20) BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            else BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        currentBLECharacteristic!!.setValue(data)
        bluetoothGatt!!.writeCharacteristic(currentBLECharacteristic)
      }


    } catch (e: Exception) {
      Log.d("DA_FAILED", data)
      println("Write value: $data")
      println("Write status: false")
    }

  }

  /**
   * Applies a play-state code. After STATE_STOP clears shouldSendData, every code except
   * STATE_PLAY is dropped until the next play, so late pause, stop or progress messages do
   * nothing.
   */
  private fun checkStateFromState(
      state: Int,
      list: List<FrequencyItemPresentModel> = listOf()
  ) {
    "STATE : $state".debug("STATEDB")
    if (!shouldSendData) {
      if (state != STATE_PLAY) return
    }

    "STATE : $state -> IN".debug("STATEDB")

    when (state) {
      STATE_DEFAULT -> {

      }
      STATE_PLAY -> {
        shouldSendData = true
        playItemFromPlaylist(list)
      }
      STATE_PAUSE -> {
        // The device gets "#M 0" before the work is cancelled. Both the task and its Timer are
        // cancelled, so the sweep thread ends too.
        sendDataToConnectedDevice("#M 0\r\n")
        currentJob?.cancel()
        countdownTimer?.cancel()
        superSweepTimer?.cancel()
        superSweepTimerThread?.cancel()

        countdownTimer = null
        superSweepTimer = null

        // The counters are kept, so the next play resumes from currentTotalPlaySecond.
        isPaused = true

        // The history row is closed as paused on a background coroutine, and lastPlayItemId resets
        // only after that write.
        if (lastPlayItemId != -1L) {
          GlobalScope.launch {
            updateLatestPausePlayTime(lastPlayItemId, Date().time)
            lastPlayItemId = -1
          }
        }
      }
      STATE_STOP -> {
        shouldSendData = false
        sendDataToConnectedDevice("#M 0\r\n")
        currentJob?.cancel()
        countdownTimer?.cancel()
        superSweepTimer?.cancel()
        superSweepTimerThread?.cancel()

        countdownTimer = null
        superSweepTimer = null

        // Unlike pause, stop resets the counters so the next play starts from zero, and
        // stopForeground(true) removes the progress notification.
        currentTotalPlaySecond = 0
        sweepModeRunningTimeInMillisecond = 0L
        currentPlayIndex = 0
        totalPlaySecond = 0
        isPaused = false

        stopForeground(true)
        if (lastPlayItemId != -1L) {
          GlobalScope.launch {
            updateLatestStopPlayTime(lastPlayItemId, Date().time)
            lastPlayItemId = -1
          }
        }
      }
      STATE_FINISH -> {

      }
      STATE_UPDATE_PROGRESS -> {

        // While running, progress and the current position are published. After finish, both
        // values of PlayFrequencyProgress are tempTotalPlaySecond so the bar shows full, then the
        // success notification is posted and STATE_FINISH is broadcast with time -99.
        if (!isFinished) {
          EventBus.getDefault().post(
              PlayFrequencyProgress(
                  currentTotalPlaySecond,
                  totalPlaySecond
              )
          )
          sendBroadcastPositionChanged(currentPlayIndex)

        }
        else {
          EventBus.getDefault().post(
              PlayFrequencyProgress(
                  tempTotalPlaySecond,
                  tempTotalPlaySecond
              )
          )

          showPlayingSuccessful()
          sendBroadcastPositionChanged(currentPlayIndex)
          sendBroadcastProgress(STATE_FINISH, -99L)
        }
      }
    }
  }

  /**
   * Progress and position changes share one action, and receivers tell them apart by which extra
   * is present.
   */
  fun sendBroadcastProgress(state: Int, time: Long) {
    val intentBroadcast = Intent()
    intentBroadcast.action = BROADCAST_FREQUENCY_PLAY
    intentBroadcast.putExtra(EXTRA_PLAY_STATE, state)
    intentBroadcast.putExtra(EXTRA_PLAY_TIME, time)
    sendBroadcast(intentBroadcast)
  }

  fun sendBroadcastPositionChanged(position: Int) {
    val intentBroadcast = Intent()
    intentBroadcast.action = BROADCAST_FREQUENCY_PLAY
    intentBroadcast.putExtra(EXTRA_POSITION_CHANGE, position)
    sendBroadcast(intentBroadcast)
  }

  /**
   * Parses "H:MM" into seconds, with seconds always 0, so "1:30" gives 3600 + 1800 = 5400. A
   * string without a colon, or with parts that are not numbers, throws.
   */
  fun calculateSecondFromDurationString(duration: String): Int {
    val splatArray = duration.split(":")
    val hour = splatArray[0].trim().toInt()
    val minute = splatArray[1].trim().toInt()
    val second = 0

    return second + (hour * 3600) + (minute * 60)
  }

  /**
   * Loads the waves for the language and copies subkey into id, so lookups by id match subkey.
   */
  private fun getFrequencyListFromAsset(selectedLanguage: RLLanguage): List<LocalFrequencyDomainModel> {
    val waves = JsonWavesData.getWaves(
        selectedLanguage == RLLanguage.ENGLISH,
        assets
    )
    waves.forEach {
      it.id = it.subkey
    }
    waves.sortedWith(LocalFrequencyIdComparator())
    return waves
  }

  /**
   * Parses the whole sweep file on each call, and uses the Japanese file only for Japanese.
   */
  private fun getSuperSweepListFromAsset(selectedLanguage: RLLanguage): List<LocalSuperSweepDomainModel> {
    val fileName = if (selectedLanguage == RLLanguage.JAPANESE)
      "super_sweep_jp.json"
    else "super_sweep.json"
    val json = assets.open(fileName).bufferedReader().use {
      it.readText()
    }

    return Gson().fromJson(json, LocalSuperSweepListTypeToken().type)
  }

  /**
   * Each lookup reloads the asset list for the current language, and returns null when no entry
   * has the id.
   */
  private fun findLocalFrequencyFromId(id: Int) =
      getFrequencyListFromAsset(currentLanguage).firstOrNull {
        it.id == id
      }?.toPresenterModel()

  private fun findLocalSuperSweepFromId(id: Int) =
      getSuperSweepListFromAsset(currentLanguage).firstOrNull {
        it.id == id
      }?.toPresenterModel()


  /**
   * Built on first access. Room rejects queries on the main thread by default, so the DAO calls
   * run from coroutines.
   */
  private val database: RLDatabase by lazy {
    Room.databaseBuilder(
        applicationContext,
        RLDatabase::class.java,
        "rifelife"
    ).build()
  }

  suspend fun findDeveloperItemFromId(id: Int): DeveloperProgramPresenterModel? {
    return database.developerProgramDAO().getDeveloperProgramFromId(
        id
    )?.toDomainModel()?.toPresenterModel()
  }

  suspend fun getFrequencyList(id: Int, type: ReferenceType): List<Float> {
    return when (type) {
      ReferenceType.LOCAL -> {
        val item = findLocalFrequencyFromId(id)

        val list = mutableListOf<Float>()
        item?.frequencies?.forEach {
          list.add(it)
        }

        list
      }
      // Developer programs have 20 fixed slots, and -1 marks an empty slot that is filtered out. A
      // missing program therefore gives an empty list, and a stored value of -1 is dropped as
      // well.
      ReferenceType.DEVELOPER -> {
        val item = findDeveloperItemFromId(id)
        listOf(
            item?.frequencyAtPosition_1 ?: -1f,
            item?.frequencyAtPosition_2 ?: -1f,
            item?.frequencyAtPosition_3 ?: -1f,
            item?.frequencyAtPosition_4 ?: -1f,
            item?.frequencyAtPosition_5 ?: -1f,
            item?.frequencyAtPosition_6 ?: -1f,
            item?.frequencyAtPosition_7 ?: -1f,
            item?.frequencyAtPosition_8 ?: -1f,
            item?.frequencyAtPosition_9 ?: -1f,
            item?.frequencyAtPosition_10 ?: -1f,
            item?.frequencyAtPosition_11 ?: -1f,
            item?.frequencyAtPosition_12 ?: -1f,
            item?.frequencyAtPosition_13 ?: -1f,
            item?.frequencyAtPosition_14 ?: -1f,
            item?.frequencyAtPosition_15 ?: -1f,
            item?.frequencyAtPosition_16 ?: -1f,
            item?.frequencyAtPosition_17 ?: -1f,
            item?.frequencyAtPosition_18 ?: -1f,
            item?.frequencyAtPosition_19 ?: -1f,
            item?.frequencyAtPosition_20 ?: -1f
        ).filter {
          it != -1f
        }
      }
      else -> {
        val item = findLocalSuperSweepFromId(id)
        if (item == null) emptyList()
        else {
          val frequencies = item.frequency
          if (frequencies == null) emptyList()
          else {
            // Rotate the list so that playback starts at the selected position
            if (superSweepStartAt > 0) mutableListOf<Float>().apply {
              // With superSweepStartAt 2, [a, b, c, d] becomes [c, d, a, b]. An index above the
              // list size makes subList throw.
              addAll(frequencies.subList(superSweepStartAt, frequencies.size))
              addAll(frequencies.subList(0, superSweepStartAt))
            } else frequencies
          }
        }
      }
    }
  }

  /**
   * Returns the hold times of a super sweep in ms, rotated by superSweepStartAt like
   * getFrequencyList so both lists stay aligned; local and developer items have none. Seconds are
   * multiplied by 1000 and truncated, so 2.5 becomes 2500.
   */
  fun getPlayingTimeList(id: Int, type: ReferenceType): List<Long> {
    return when (type) {
      ReferenceType.LOCAL -> emptyList()
      ReferenceType.DEVELOPER -> emptyList()
      else -> {
        val item = findLocalSuperSweepFromId(id)

        if (item != null) {
          if (superSweepStartAt > 0) {
            if (!item.times.isNullOrEmpty()) {
              item.times = mutableListOf<Float>().apply {
                addAll(
                    item.times!!.subList(
                        superSweepStartAt,
                        item.times!!.size
                    )
                )
                addAll(
                    item.times!!.subList(
                        0,
                        superSweepStartAt
                    )
                )
              }
            }
          }
        }

        return item?.times?.map {
          it.times(1000).toLong()
        } ?: emptyList()
      }
    }
  }


  /**
   * Task of the running sweep, which pause and stop cancel and clear.
   */
  private var superSweepTimer: TimerTask? = null

  /** The Timer running superSweepTimer: cancelling it ends its thread, cancelling the task does not. */
  private var superSweepTimerThread: Timer? = null

  /**
   * Maps W1 through W19 to 0 through 18, and every other value to 19; for example, W5 gives 4.
   */
  fun getFrequencyPositionFromRawValue(raw: FrequencySet): Int = when (raw) {
    FrequencySet.W1 -> 0
    FrequencySet.W2 -> 1
    FrequencySet.W3 -> 2
    FrequencySet.W4 -> 3
    FrequencySet.W5 -> 4
    FrequencySet.W6 -> 5
    FrequencySet.W7 -> 6
    FrequencySet.W8 -> 7
    FrequencySet.W9 -> 8
    FrequencySet.W10 -> 9
    FrequencySet.W11 -> 10
    FrequencySet.W12 -> 11
    FrequencySet.W13 -> 12
    FrequencySet.W14 -> 13
    FrequencySet.W15 -> 14
    FrequencySet.W16 -> 15
    FrequencySet.W17 -> 16
    FrequencySet.W18 -> 17
    FrequencySet.W19 -> 18
    else -> 19
  }

  /**
   * Takes volume minus 6, multiplies it by 64 and adds 384, then writes the result in lowercase
   * hex. The *10 and /10 leave exactly (volume - 6) * 64, so volume 6 gives "180" and 7 gives
   * "1c0".
   */
  fun getVolumeInHex(volume: Int): String {
    val first = (volume - 6) * 10 * 64 / 10
    val second = first + 384

    return second.toString(16)
  }

  /**
   * Cleared by STATE_STOP and set by STATE_PLAY; it decides which codes checkStateFromState
   * accepts.
   */
  private var shouldSendData = true
}
