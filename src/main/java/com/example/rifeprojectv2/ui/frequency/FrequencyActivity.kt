/*
 * Builds and plays a list of frequency rows, or a super-sweep selection, through a bound
 * PlaySelectedFrequencyService, and shows how far playback has got. Commands go out as Messenger
 * messages: initialize, connect, play, pause, stop and config change. Progress comes back three
 * ways: EventBus events for the current frequency and for segment progress, a
 * PLAY-FREQUENCY-PROGRESS broadcast for finish and row changes, and LiveData from the view model.
 * The flags isPlaying, isPausing and isStopped are shared by every handler. They decide which
 * buttons show and which guide text appears, so the play, pause, stop and finish paths must keep
 * them in step. Bluetooth GATT broadcasts pause playback when the device drops and resume it or
 * prompt the user when it returns, while favorites registration and frequency search open as
 * fragments over the list.
 */
package com.example.rifeprojectv2.ui.frequency

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.PowerManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.constant.Amplitude
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.FrequencySet
import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.service.PlaySelectedFrequencyService
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.dialog.ConfirmDisconnectedDialog
import com.example.rifeprojectv2.ui.dialog.ConfirmReconnectedDialog
import com.example.rifeprojectv2.ui.dialog.MessageBoxFragment
import com.example.rifeprojectv2.ui.dialog.OnDialogButtonClickListener
import com.example.rifeprojectv2.ui.favorites.MyFavoritesDataManager
import com.example.rifeprojectv2.ui.favorites.MyFavoritesFragment
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.ui.frequency.model.ProgressPercentPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.SearchResultPresenterItem
import com.example.rifeprojectv2.ui.frequency.model.bus.PlayFrequencyProgress
import com.example.rifeprojectv2.ui.frequency.model.bus.PlayFrequencyResultDetail
import com.example.rifeprojectv2.util.alphaClick
import com.example.rifeprojectv2.util.debug
import com.google.gson.Gson
import com.valtarex.demo_8.view.constant.RLLanguage

import java.math.BigDecimal
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the row callbacks from the list adapter, the dialog button callbacks, RecyclerView
 * touch interception and ItemActionCallback. The same instance is also passed to the guide view,
 * so all these overrides act on the shared playback flags below.
 */
class FrequencyActivity : LocalizeAppCompatActivity(), OnFrequencyRowListener,
                          OnDialogButtonClickListener, RecyclerView.OnItemTouchListener, ItemActionCallback {

    /**
     * Created on first access with thread-safety checks turned off. That holds only while every
     * access comes from the main thread: lifecycle methods, UI listeners, MAIN-mode EventBus
     * subscribers and receivers registered without a handler all run there.
     */
    val viewModel: VMFrequencySet by lazy(LazyThreadSafetyMode.NONE, FrequencyActivityViewModelProvider(this, null, null))
    private val progressReceiver by lazy { PlayProgressReceiver() }
    /**
     * Client side of the bound service. It stays null until onServiceConnected and becomes null
     * again after onServiceDisconnected, so every sender below does nothing while it is null.
     */
    private var messenger: Messenger? = null
    private var countdownTimer : CountDownTimer? = null
    /**
     * Row index reported by the service in a POSITION-CHANGE extra. It is reset to 0 when play is
     * pressed and is used to scroll the list after play and pause.
     */
    var changeToPosition = 0

    /**
     * Playback flags read by the button handlers, the guide text chooser and the drag helper.
     * Example: after play and then pause, isPlaying and isPausing are both true and isStopped is
     * false, which getGuideDialogMessageString maps to the paused message.
     */
    internal var isPlaying = false
    internal var isPausing = false
    internal var isStopped = false
    internal var isFinished = false
    /**
     * True when the stored device name equals DEMO. In that case the play button gets no click
     * listener and checkPlayTime does nothing.
     */
    var isDEMO = false
    /**
     * Holds the last disconnected dialog shown, so the GATT-connected branch can dismiss it.
     */
    var disConnectedDialog: ConfirmDisconnectedDialog? = null
    /**
     * Set when play or pause was pressed while no device was available. The next GATT-connected
     * broadcast then swaps the disconnected dialog for the reconnected one and clears this flag.
     */
    var isDisableBeforePlay = false

    /**
     * Bind state, set by bindService and cleared by unbindService.
     */
    private var isServiceStarted = false
    /**
     * Binding is asynchronous, so the binder arrives some time after bindService returns.
     * Bluetooth initialization starts here because the connect step in onResume needs a messenger
     * and usually runs before the binding has completed.
     */
    private val frequencyServiceConnection = object: ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            messenger = Messenger(service)
            initializeBluetoothConnection()
            "Service connected".debug("BLE_CN")
        }

        // Only the messenger is cleared; the flags and views keep their state.
        override fun onServiceDisconnected(arg0: ComponentName) {
            messenger = null
            "Service disconnected".debug("BLE_CN")
        }
    }

    /**
     * Reacts to GATT state broadcasts while the activity is resumed; it is registered in onResume
     * and removed in onPause. isTryingToConnect lives on this receiver object and marks a
     * disconnect that happened during playback, so the next connect knows it has to recover.
     */
    private val bluetoothServiceGattUpdateReceiver: BroadcastReceiver = object: BroadcastReceiver() {

        var isTryingToConnect = false

        override fun onReceive(context: Context, intent: Intent) {

            when (intent.action) {
                "com.example.bluetooth.le.ACTION_GATT_CONNECTED" -> {
                    "ACTION_GATT_CONNECTED".debug("BLE_CN")

                    // Recovery from a drop during playback: the disconnected dialog is dismissed
                    // first, then the screen state picks between asking the user and resuming on
                    // its own.
                    if(isTryingToConnect) {

                        isTryingToConnect = false
                        disConnectedDialog?.dismissAllowingStateLoss()

                        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
                        // isInteractive exists from API 20 on; older releases fall back to the
                        // deprecated isScreenOn.
                        val isScreenOn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                            powerManager.isInteractive
                        } else {
                            @Suppress("DEPRECATION")
                            powerManager.isScreenOn
                        }

                        // With the screen on, the user confirms through the reconnected dialog.
                        // Availability in this branch is left to the later
                        // ACTION_GATT_SERVICES_DISCOVERED broadcast.
                        if(isScreenOn) {
                            showConnectedDialog()

                        }
                        // Screen is off: resume playing right away
                        else {
                            // With the screen off no one can answer the reconnected dialog, so
                            // playback is resumed by clicking play in code, on the device now back.
                            isBluetoothDeviceAvailable = true
                            // The click runs checkPlayTime, which may first ask about a session
                            // longer than three hours, and then setViewPlayState. Availability has
                            // to be true before the click, or setViewPlayState would show the
                            // disconnected dialog again.
                            findViewById<ImageView>(R.id.button_play)?.performClick()
                        }
                    }
                    else if (isDisableBeforePlay) {
                        // The device came back after play or pause had been refused because no
                        // device was available.
                        disConnectedDialog?.dismissAllowingStateLoss()
                        showConnectedDialog()
                        isDisableBeforePlay = false
                        isBluetoothDeviceAvailable = true
                    }
                }

                "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED" -> {
                    "ACTION_GATT_DISCONNECTED".debug("BLE_CN")

                    // Only an active session arms the reconnect path; isPlaying stays true while
                    // paused. A drop while idle only marks the device unavailable.
                    if (isPlaying) {

                        "Pause on playing".debug("BLE_CN")

                        isTryingToConnect = true
                        // The pause click runs before availability is cleared below. This way
                        // setViewPauseState still sends the pause instead of taking its
                        // unavailable branch.
                        findViewById<ImageView>(R.id.button_pause)?.performClick()
                        disConnectedDialog = ConfirmDisconnectedDialog()
                        // The dialog cannot be cancelled, so it stays up until a GATT-connected
                        // broadcast dismisses it.
                        disConnectedDialog?.isCancelable = false
                        disConnectedDialog?.show(supportFragmentManager, "DisConnectedDialog")

                    }

                    isBluetoothDeviceAvailable = false
                }

                "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED" -> {
                    "ACTION_GATT_SERVICES_DISCOVERED".debug("BLE_CN")
                    // Once services are discovered, play and pause stop refusing.
                    isBluetoothDeviceAvailable = true
                }
                "com.example.bluetooth.le.ACTION_DATA_AVAILABLE" -> {
                    "ACTION_DATA_AVAILABLE".debug("BLE_CN")
                }

            }
        }
    }

    private fun showConnectedDialog() {
        val dialog = ConfirmReconnectedDialog()
        dialog.show(supportFragmentManager, "DialogReconnected")
    }

    /**
     * initialValue runs first because it passes the bundle to viewModel.extractData and binds the
     * service. initialView, initialObserver and initialAction all branch on isSuperSweepMode and
     * the other view model state that follows from that bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.re_activity_frequency)

        val deviceName = getSharedPreferences("RL-CONFIGURATION", Context.MODE_PRIVATE).getString("DEVICE_NAME", "")
        // Read once at creation; changing the stored device name takes effect only when the
        // activity is created again.
        isDEMO = if (deviceName == "DEMO") true else false

        // A restored state bundle, which carries the two mode keys from onSaveInstanceState, takes
        // precedence over the launching intent's extras.
        initialValue(savedInstanceState ?: intent.extras)
        initialView()
        initialObserver()
        initialAction()

        findViewById<ImageView>(R.id.button_pause)?.alphaClick()
        findViewById<ImageView>(R.id.button_stop)?.alphaClick()
        findViewById<Button>(R.id.button_add_to_favorites)?.alphaClick()
        findViewById<Button>(R.id.button_to_main_menu)?.alphaClick()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The mode keys initialValue reads back from the saved state.
        outState.putBoolean("MY_FREQ-SWEEP", viewModel.isMyFrequencyMode)
        outState.putBoolean("SUPER-SWEEP", viewModel.isSuperSweepMode)
    }

    override fun onStart() {

        super.onStart()
        // Registered in onStart and unregistered in onStop, so the two @Subscribe handlers receive
        // events only while the screen is visible.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {

        super.onResume()
        // Both receivers exist only between onResume and onPause, so broadcasts sent while the
        // screen is paused are never seen. The progress request below asks the service for a
        // progress update so the views can catch up.
        registerReceiver(progressReceiver, IntentFilter("PLAY-FREQUENCY-PROGRESS"))
        registerReceiver(bluetoothServiceGattUpdateReceiver, makeGattUpdateIntentFilter())

        // This block runs only once the service is bound. On the first resume after onCreate the
        // binding has usually not completed yet, and onServiceConnected starts the connection
        // instead.
        messenger?.let {

            connectBluetooth()
            if (viewModel.playlistState != PlayState.NONE) {

                "RESUME update progress : PlayState -> ${viewModel.playlistState.name}".debug("UDProgress")
                requestProgressUpdate()
            }
        }

        // Clears the flag that was set when the search dialog opened, so the localFrequency
        // observer starts reloading the list again.
        isSearching = false
    }

    override fun onPause() {

        super.onPause()
        unregisterReceiver(bluetoothServiceGattUpdateReceiver)
        unregisterReceiver(progressReceiver)
        // The selection is stored whenever the screen leaves the foreground, not only when it
        // finishes.
        viewModel.saveSelectedFrequency()
    }

    override fun onStop() {

        // Marks the guide for the current mode as shown, but only while its stored flag is still
        // null. A value already written through the guide's hide listener is kept.
        if (viewModel.isSuperSweepMode && viewModel.isGuideInSuperSweepShouldShow() == null) {
            viewModel.setGuideInSuperSweepIsShowed()
        }
        else if (!viewModel.isSuperSweepMode) {
            if (viewModel.isGuideInFrequencyShouldShow() == null) {
                viewModel.setGuideInFrequencyIsShowed()
            }
        }

        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {

        super.onDestroy()
        // The binding is released only here, so it lasts for the whole lifetime of the activity
        // and not just while it is in the foreground.
        unbindService()
    }

    /**
     * -1F means there is no previous or next frequency and shows as ---. Each value goes through
     * its decimal string into BigDecimal and is rounded half up to three places; for example,
     * 7.83F is shown as 7.830 kHz.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayingFrequencyChanged(frequency: PlayFrequencyResultDetail) {

        findViewById<TextView>(R.id.next_frequency).text = if (frequency.nextPlayingFrequency != -1F) "${frequency.nextPlayingFrequency.toString().toBigDecimal()
            .setScale(3, BigDecimal.ROUND_HALF_UP)} kHz" else "---"

        findViewById<TextView>(R.id.current_frequency).text = "${frequency.currentPlayingFrequency.toString().toBigDecimal()
            .setScale(3, BigDecimal.ROUND_HALF_UP)} kHz"

        findViewById<TextView>(R.id.previous_frequency).text = if (frequency.previousPlayingFrequency != -1F) "${frequency.previousPlayingFrequency.toString().toBigDecimal()
            .setScale(3, BigDecimal.ROUND_HALF_UP)} kHz" else "---"
    }

    /**
     * In list mode one running total is spread over six segment bars. In super-sweep mode the
     * single bar takes the event's max and current values as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayingProgressChanged(progress: PlayFrequencyProgress) {

        // Marks a progress segment as already played
        fun ProgressBar.asWhite() {
            // Marks a bar as finished by tinting it white.
            progressTintList = ColorStateList.valueOf(Color.WHITE)
        }

        "onPlayingProgressChanged".debug("UDProgress")

        if (!viewModel.isSuperSweepMode) {
            // Tints white every bar before the last one that has started, because a bar is
            // whitened only once the bar after it has progress. Example: bars 2 and 3 above 0 and
            // bar 4 at 0 turn bars 1 and 2 white and leave bar 3 in its running colour.
            if (findViewById<ProgressBar>(R.id.playing_progress_item_2).progress > 0) {
                findViewById<ProgressBar>(R.id.playing_progress_item_1).asWhite()
                if (findViewById<ProgressBar>(R.id.playing_progress_item_3).progress > 0) {
                    findViewById<ProgressBar>(R.id.playing_progress_item_2).asWhite()
                    if (findViewById<ProgressBar>(R.id.playing_progress_item_4).progress > 0) {
                        findViewById<ProgressBar>(R.id.playing_progress_item_3).asWhite()
                        if (findViewById<ProgressBar>(R.id.playing_progress_item_5).progress > 0) {
                            findViewById<ProgressBar>(R.id.playing_progress_item_4).asWhite()
                            if (findViewById<ProgressBar>(R.id.playing_progress_item_6).progress > 0) findViewById<ProgressBar>(R.id.playing_progress_item_5).asWhite()
                        }
                    }
                }
            }

            // Walks the bars and adds up the max of each full bar until the total falls inside one
            // of them. Example with maxes 100, 200 and 300 and currentProgress 250: bar 1 is
            // passed (increment becomes 100), bar 2 meets 100 + 200 >= 250 and gets progress 150,
            // and bar 3 is left untouched.
            var increment = 0
            for (progressBar in listOf<ProgressBar>(
                findViewById(R.id.playing_progress_item_1),
                findViewById(R.id.playing_progress_item_2),
                findViewById(R.id.playing_progress_item_3),
                findViewById(R.id.playing_progress_item_4),
                findViewById(R.id.playing_progress_item_5),
                findViewById(R.id.playing_progress_item_6)
            )) {

                "$increment, ${progressBar.max}, ${progress.currentProgress}".debug("UDProgress")

                // Because the test is >=, a total exactly at the end of a bar fills that bar
                // instead of starting the next one at 0. Example: a total of 100 with a first max
                // of 100 sets bar 1 to 100.
                if ((increment + progressBar.max) >= progress.currentProgress) {

                    progressBar.progress = progress.currentProgress - increment
                    break
                }
                else {

                    increment += progressBar.max
                    // A bar the total has fully passed goes through ProgressBarMaxAction before
                    // the walk moves on.
                    ProgressBarMaxAction(progressBar)
                }

            }

            // Bar 1 gets the same treatment whenever bar 2 has progress, wherever the walk stopped
            // on this event.
            if (findViewById<ProgressBar>(R.id.playing_progress_item_2).progress > 0) {
                ProgressBarMaxAction(findViewById(R.id.playing_progress_item_1))
            }
        }
        else {

            findViewById<ProgressBar>(R.id.playing_progress).max = progress.maxProgress
            findViewById<ProgressBar>(R.id.playing_progress).progress = progress.currentProgress
        }

        // Remaining is max minus current, passed to convertMillisecondsToHourAndMinutes. Nothing
        // is written once it reaches 0, so the text keeps its last value or whatever
        // setStateFinish put there.
        if (progress.maxProgress - progress.currentProgress > 0) {
            val remain = viewModel.convertMillisecondsToHourAndMinutes((progress.maxProgress - progress.currentProgress).toLong())

            findViewById<TextView>(R.id.text_progress).setText(getString(R.string.frequency_current_progress_time) + " $remain")
        }

        // While the completion text is showing, bar 1 is whitened as well.
        if (findViewById<TextView>(R.id.text_progress).text.equals(getString(R.string.frequency_progress_complete_title))) {
            findViewById<ProgressBar>(R.id.playing_progress_item_1).asWhite()
        }
    }

    override fun onPositiveButtonClick(dialog: DialogFragment) {

        // Any dialog that reports a positive click through this activity's
        // OnDialogButtonClickListener closes the screen. The finish override below saves the last
        // playing list first.
        finish()
    }

    override fun onNegativeButtonClick(dialog: DialogFragment) {

    }

    /**
     * The screen is kept on unless the view model allows it to turn off. The bundle is extracted
     * before the configuration is loaded and before the service is bound.
     */
    private fun initialValue(extra: Bundle?) {

        if (!viewModel.isAllowDisplayPutOff) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        viewModel.extractData(extra)

        viewModel.getConfiguration(this)
        bindService()
    }

    /**
     * Sets up the list and headers for the current mode. The ItemTouchHelper gives long-press
     * reordering under the rules of FrequencyMoveItemHelper. This activity is added as an item
     * touch listener only to feed the gesture detector.
     */
    private fun initialView() {

        if (viewModel.isSuperSweepMode) {
            findViewById<TextView>(R.id.page_sub_title).setText(getString(R.string.frequency_ready_sub_title))
        }
        val helper = ItemTouchHelper(FrequencyMoveItemHelper())
        findViewById<RecyclerView>(R.id.frequency_list).apply {

            layoutManager = LinearLayoutManager(this@FrequencyActivity).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        }
        helper.attachToRecyclerView(findViewById<RecyclerView>(R.id.frequency_list))

        // Total time starts at 00:00; the total time observer fills it in later.
        findViewById<TextView>(R.id.total_time).setText(getString(R.string.frequency_timer_total_time_text) + " 00:00")
        findViewById<TextView>(R.id.text_progress).setText("")

        findViewById<RecyclerView>(R.id.frequency_list).addOnItemTouchListener(this)
        findViewById<LinearLayout>(R.id.showHz).visibility = View.INVISIBLE


        findViewById<LinearLayout>(R.id.sweep_frequency_header_container).visibility = if (viewModel.isSuperSweepMode) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.frequency_header_container).visibility = if (viewModel.isSuperSweepMode.not()) View.VISIBLE else View.GONE

        if (viewModel.isSuperSweepMode) {
            findViewById<ImageView>(R.id.button_play).visibility = View.VISIBLE
            findViewById<TextView>(R.id.total_time).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.page_title).text = getString(R.string.super_sweep_page_title)
            findViewById<TextView>(R.id.progress_title).text = getString(R.string.super_sweep_progress_title)
            findViewById<TextView>(R.id.start_freq).text = getString(R.string.super_sweep_start_freq_title)
        }

        else {
            // In list mode play stays hidden until the playlistCheckedChange observer reports
            // checked rows.
            findViewById<ImageView>(R.id.button_play).visibility = View.INVISIBLE
        }

        // Each of the two fragments is created at most once per activity instance; their
        // containers are shown and hidden as needed.
        createMyFavorites()
        createMessageBoxFragment()
        initialGuideDialog()
    }

    /**
     * Also run through invalidateGuideDialog, so outside code can refresh the guide text from the
     * current flags.
     */
    private fun initialGuideDialog() {

        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setGuideButton(
            this,
            this.findViewById(R.id.guide_icon),
            R.drawable.g1,
            R.drawable.g2)

        if (viewModel.isSuperSweepMode) {
            showGuideMessage(getString(R.string.guide_super_sweep_message_1))
        }
        else {
            showGuideMessage(getGuideDialogMessageString())
        }
    }

    /**
     * Conditions are tested top to bottom and the first match wins: empty list, then playing, then
     * paused, then the checked count. Outside my-frequency mode every count branch gives
     * super-sweep message 1. Example: in my-frequency mode, idle, with three rows checked, the
     * result is message 3_1 formatted with 3.
     */
    fun getGuideDialogMessageString () : String{

        "isPlaying : $isPlaying , isPausing : $isPausing , isStopped : $isStopped".debug("FAIR")

        return if (!viewModel.isFrequencyListIsNotEmpty()) getString(R.string.guide_frequency_message_1)
        else if (isPlaying && !isPausing && !isStopped) getString(R.string.guide_super_sweep_message_2)
        else if (isPlaying && isPausing && !isStopped) getString(R.string.guide_super_sweep_message_3)
        else if (viewModel.frequencyCheckedCount() == 1) if (viewModel.isMyFrequencyMode) getString(R.string.guide_frequency_message_3) else getString(R.string.guide_super_sweep_message_1)
        else if (viewModel.frequencyCheckedCount() > 1) if (viewModel.isMyFrequencyMode) getString(R.string.guide_frequency_message_3_1, viewModel.frequencyCheckedCount()) else getString(R.string.guide_super_sweep_message_1)
        else if (viewModel.isFrequencyListIsNotEmpty()) if (viewModel.isMyFrequencyMode) getString(R.string.guide_frequency_message_2) else getString(R.string.guide_super_sweep_message_1)
        else getString(R.string.guide_frequency_message_1)

    }

    private fun initialAction() {
        
        // In DEMO only the image is changed; no listener is set, so pressing play starts nothing.
        if (isDEMO) {
            ResourcesCompat.getDrawable(resources, R.drawable.play303, theme)?.let {
                findViewById<ImageView>(R.id.button_play).setImageDrawable(it)
                findViewById<ImageView>(R.id.button_play).clearColorFilter()
            }
        }
        else {
            // Play always goes through checkPlayTime, so the three-hour confirmation is asked
            // before setViewPlayState runs.
            findViewById<ImageView>(R.id.button_play).alphaClick().setOnClickListener {
                checkPlayTime()
            }
        }

        findViewById<ImageView>(R.id.button_pause).setOnClickListener {

            setViewPauseState()
        }

        findViewById<ImageView>(R.id.button_stop).setOnClickListener {

            setViewStopState()
        }

        // This first listener is later replaced by stopPlaying, setStateFinish and
        // resetToDefaultState, each of which installs its own.
        findViewById<Button>(R.id.button_to_main_menu).setOnClickListener {
            findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)?.hide()
            finish()
        }

        // Hiding the guide stores false for the current mode's show-guide setting.
        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setOnViewHideListener {

                if (viewModel.isSuperSweepMode) viewModel.setShowGuideInSuperSweep(false)
                else viewModel.setShowGuideInFrequency(false)
        }

        // Sets the starting look of the favorites button from the checked count.
        setupAddToFavoritesButton(ValidationMethod.CheckFromListToPlay, null)
        handleClickingAddToFavoritesButton()
    }

    private fun handleClickingAddToFavoritesButton() {

        findViewById<Button>(R.id.button_add_to_favorites).setOnClickListener {

            // Builds the favorite from the first checked row that has a title. The title goes into
            // the Japanese slot when the view model language is Japanese and into the English slot
            // otherwise, leaving the other slot empty. Returns null when no checked row has a
            // title.
            fun dataSet() : SearchResultPresenterItem? {

                val item = viewModel.playList.firstOrNull { it.isChecked && it.title.isNotEmpty() } ?: return null
                return SearchResultPresenterItem(
                    id = item.dataReferenceID,
                    titleEN = if (viewModel.getLanguage() == RLLanguage.JAPANESE.value) "" else item.title,
                    titleJP = if (viewModel.getLanguage() == RLLanguage.JAPANESE.value) item.title else "",
                    titleJP_HIRA = "",
                    titleJP_JIS = "",
                    dataReferenceType = ReferenceType.LOCAL
                )
            }

            // With zero rows or several rows checked the click does nothing;
            // setupAddToFavoritesButton also disables the button in those cases.
            if (viewModel.frequencyCheckedCount() == 1) {

                // Rows of the developer type cannot be registered as favorites; a notice is shown
                // instead.
                if (viewModel.playList.firstOrNull { it.isChecked }?.dataReferenceType == ReferenceType.DEVELOPER) {
                    showConfirmedDialog(resources.getString(R.string.favorites_set_from_developer),
                        AddToFavoritesClickListener, false, "OK")
                    return@setOnClickListener
                }

                val favorite = dataSet() ?: return@setOnClickListener
                // Stored before the checks, so both the message box's replace path and
                // showMyFavorites register this same item.
                pendingFavoriteData = favorite

                val manager = MyFavoritesDataManager()
                manager.initialize(baseContext)

                // A new manager is created and initialized on every click. An id that already
                // exists for the current language leads to DataExists and a full list leads to
                // ListFull; the favorites list opens for Add only when both checks pass.
                if (manager.containsDiseaseID(viewModel.getLanguage(), favorite.id))
                    return@setOnClickListener showMyFavoritesMessageBoxCategoryMessageBox(MyFavoritesMessageBoxCategory.DataExists)

                if (manager.isFull(viewModel.getLanguage()))
                    return@setOnClickListener showMyFavoritesMessageBoxCategoryMessageBox(MyFavoritesMessageBoxCategory.ListFull)

                showMyFavorites(MyFavoritesPurpose.Add)
            }
        }
    }

    /**
     * The item waiting to be registered; it is an empty SearchResultPresenterItem until a click
     * fills it.
     */
    private var pendingFavoriteData : SearchResultPresenterItem = SearchResultPresenterItem()
    /**
     * commitNow attaches the fragment synchronously, so it is in place before any later message
     * box call. createMyFavorites, by contrast, commits asynchronously.
     */
    private fun createMessageBoxFragment () {

        if (myFavoritesMessageBox == null) {

            myFavoritesMessageBox = MessageBoxFragment()
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.frequencyMessageBoxContainer, myFavoritesMessageBox!!)
                commitNow()
            }
        }
    }

    /**
     * Blue marks an enabled favorites button and grey a disabled one; the blue is also passed as
     * the message box's first button colour.
     */
    private val registFavoritesButtonColorNormal = Color.rgb(26, 121, 199)
    private val registFavoritesButtonColorDisabled = Color.rgb(128, 128, 128)
    enum class MyFavoritesMessageBoxCategory {

        DataExists,
        ListFull,
    }

    private var myFavoritesMessageBox : MessageBoxFragment? = null
    /**
     * Wires the buttons before showing the container. The left-button callback hides the box and
     * opens favorites in Replace mode, while the middle and right callbacks only hide it.
     */
    private fun showMyFavoritesMessageBoxCategoryMessageBox(category: MyFavoritesMessageBoxCategory) {

        myFavoritesMessageBox?.setOnClickLeftButton {

            findViewById<FrameLayout>(R.id.frequencyMessageBoxContainer).visibility = View.GONE
            showMyFavorites(MyFavoritesPurpose.Replace)
        }

        myFavoritesMessageBox?.setOnClickRightButton { findViewById<FrameLayout>(R.id.frequencyMessageBoxContainer).visibility = View.GONE }
        myFavoritesMessageBox?.setOnClickMiddleButton { findViewById<FrameLayout>(R.id.frequencyMessageBoxContainer).visibility = View.GONE }

        findViewById<FrameLayout>(R.id.frequencyMessageBoxContainer).visibility = View.VISIBLE
        myFavoritesMessageBox?.run {

            when(category) {
                MyFavoritesMessageBoxCategory.DataExists -> {
                    // The settings are handed over inside the setOnReady block instead of being
                    // applied directly.
                    setOnReady {

                        // Visibility flags are (false, true, false). The texts come in the same
                        // order: delete-and-register, OK, cancel. The title is hidden.
                        setButtonsVisibility(false, true, false)
                        setButtonsColor(registFavoritesButtonColorNormal, null, null)
                        setButtonsText(this@FrequencyActivity.getString(R.string.message_box_button_delete_and_register),
                            this@FrequencyActivity.getString(R.string.message_box_button_ok),
                            this@FrequencyActivity.getString(R.string.message_box_button_cancel))

                        hideTitleText()
                        setDialogText(this@FrequencyActivity.resources.getString(R.string.message_box_favorites_data_exists))
                    }
                }

                MyFavoritesMessageBoxCategory.ListFull -> {

                    setOnReady {

                        // Visibility flags are (true, false, true), matching the
                        // delete-and-register and cancel texts. The title is shown with its own
                        // text.
                        setButtonsVisibility(true, false, true)
                        setButtonsColor(registFavoritesButtonColorNormal, null, null)
                        setButtonsText(this@FrequencyActivity.getString(R.string.message_box_button_delete_and_register),
                            this@FrequencyActivity.getString(R.string.message_box_button_ok),
                            this@FrequencyActivity.getString(R.string.message_box_button_cancel))

                        showTitleText()
                        setTitleText("m(_ _)m")
                        setDialogText(this@FrequencyActivity.getString(R.string.message_box_favorites_slot_full))
                    }
                }
            }
        }

    }

    /**
     * Add is chosen directly from the favorites button; Replace comes only from the message box's
     * left button.
     */
    enum class MyFavoritesPurpose {

        Add,
        Replace,
    }

    private var myFavoritesFragment: MyFavoritesFragment? = null
    private fun createMyFavorites () {

        if (myFavoritesFragment == null) {

            myFavoritesFragment = MyFavoritesFragment()
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.frequencyFavoritesFragmentContainer, myFavoritesFragment!!)
                commit()
            }
        }
    }

    /**
     * Saves the guide text on entry and shows it again when the favorites view closes, so the
     * guide returns to what the list screen was showing.
     */
    private fun showMyFavorites(purpose: MyFavoritesPurpose) {

        findViewById<FrameLayout>(R.id.frequencyFavoritesFragmentContainer).visibility = View.VISIBLE
        myFavoritesFragment?.run {

            val currentMessage = findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)?.currentMessage ?: ""

            when(purpose) {
                MyFavoritesPurpose.Add -> {

                    // In Add mode the guide shows message 7 while favorites are open; only the
                    // confirm callback closes the view.
                    findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (this@FrequencyActivity.resources.getString(R.string.guide_search_frequency_message_7))
                    handleAddingNewItemFromOtherView(viewModel.getLanguage(),pendingFavoriteData)
                    setOnConfirmAdding {
                        findViewById<FrameLayout>(R.id.frequencyFavoritesFragmentContainer).visibility = View.GONE
                        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (currentMessage)
                    }
                }

                MyFavoritesPurpose.Replace -> {

                    // In Replace mode the guide is hidden, and both the back and the confirm
                    // callbacks close the view and restore the saved text.
                    findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).hide()
                    handleReplacingItemFromOtherView(viewModel.getLanguage(), pendingFavoriteData)
                    setOnClickBackButton {
                        findViewById<FrameLayout>(R.id.frequencyFavoritesFragmentContainer).visibility = View.GONE
                        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (currentMessage)
                    }
                    setOnConfirmAdding {
                        findViewById<FrameLayout>(R.id.frequencyFavoritesFragmentContainer).visibility = View.GONE
                        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (currentMessage)
                    }
                }
            }
        }
    }

    private fun initialObserver() {

        // A language change reloads the data for the current mode. Any exception recreates the
        // activity, which runs onCreate again with the saved mode keys.
        viewModel.selectedLanguage.observe(this, Observer {

            try {
                
                if (viewModel.isSuperSweepMode.not()) {
                    viewModel.getFrequencyDataFromLocal()
                    viewModel.getDeveloperProgram()
                }
                else viewModel.getSuperSweepDataFromLocal()
            }
            catch (exception: Exception) {
                recreate()
            }
        })

        viewModel.selectedFrequency.observe(this, FrequencyActivityInitialObserver(this))

        // Skipped while the search dialog is open. Only the first delivery after creation passes
        // isInitialFreq as true, together with the saved list from getLastPlaying; the flag is
        // cleared right after.
        viewModel.localFrequency.observe(this, Observer { localFrequency ->

            if (!isSearching) {
                viewModel.getSelectedFrequency(isInitialFreq = isInitialFreq, lastPlaying = getLastPlaying())
                isInitialFreq = false
            }
        })

        viewModel.localSuperSweep.observe(this, Observer { localSuperSweep ->
            viewModel.getSuperSweep()
        })

        viewModel.totalPlayTime.observe(this, FrequencyActivityTotalTimeObserver(this))
        // Runs whenever the total changes. It refreshes the favorites button, restores the play
        // image outside DEMO, re-enables the play button, picks the subtitle and sets the single
        // super-sweep bar's max to the seconds.
        viewModel.totalPlaySecond.observe(this, Observer { seconds ->

            setupAddToFavoritesButton(ValidationMethod.CheckFromListToPlay, null)

            if (!isDEMO) {
                ResourcesCompat.getDrawable(resources, R.drawable.play302, theme)?.let {
                    findViewById<ImageView>(R.id.button_play).setImageDrawable(it)
                    findViewById<ImageView>(R.id.button_play).clearColorFilter()
                }
            }
            findViewById<ImageView>(R.id.button_play).isEnabled = true
            findViewById<ImageView>(R.id.button_play).isClickable = true

            // The subtitle is the stop text while stopped. Otherwise a positive total shows the
            // ready text, and a total of 0 shows the page subtitle in list mode or the ready text
            // in super-sweep mode.
            if (isStopped) {
                findViewById<TextView>(R.id.page_sub_title).text = getString(R.string.super_sweep_stop_page_subtitle)
            } else {
                if (seconds > 0) findViewById<TextView>(R.id.page_sub_title).text = getString(R.string.frequency_ready_sub_title)
                else findViewById<TextView>(R.id.page_sub_title).text =
                    getString(if (!viewModel.isSuperSweepMode) R.string.frequency_page_subtitle else R.string.frequency_ready_sub_title)
            }

            findViewById<ProgressBar>(R.id.playing_progress).max = seconds
        })

        viewModel.mappingSelectedFrequencyChanged.observe(this, Observer {
            viewModel.setSelectedFrequencyPresentData()
        })

        viewModel.progressbarChanged.observe(this, Observer { progressList ->
            onProgressBarChange(progressList)
        })

        // Only list mode reacts: play appears when results is true, and the guide text is worked
        // out again from the flags.
        viewModel.playlistCheckedChange.observe(this, Observer { results ->
            if (viewModel.isSuperSweepMode.not()) {
                findViewById<ImageView>(R.id.button_play).visibility = if (results) View.VISIBLE else View.GONE
                findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(getGuideDialogMessageString())
            }
        })

        // The pair is used in reverse order: second is sent as the volume and first as the
        // position.
        viewModel.playVolumeChange.observe(this, Observer { playVolumes ->
            volumeChange(playVolumes.second, playVolumes.first)
        })

        viewModel.swapPosition.observe(this, Observer {

            // The whole list is redrawn after a swap.
            findViewById<RecyclerView>(R.id.frequency_list).adapter?.let {

                it.notifyDataSetChanged()
            }
        })
    }

    /**
     * Starts as true, so play is allowed before any GATT broadcast arrives. A disconnect clears
     * it; services discovered or a recovered connection sets it again.
     */
    private var isBluetoothDeviceAvailable = true

    private fun showGuideMessage(message: String) {
        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show(message)
    }

    /**
     * Sets up the segment bars from the view model's list. The entry index picks a bar, with index
     * 5 and above all landing on bar 6. The weight sets the bar's share of the row, and a max of 0
     * hides it. Example: entries with max 60, 0 and 120 show bars 1 and 3 and hide bar 2.
     */
    private fun onProgressBarChange(progress: List<ProgressPercentPresenterModel>) {
        "onProgressBarChange".debug("UDProgress")

        progress.forEachIndexed { index, item ->

            val progressBarId = when(index) {

                0 -> R.id.playing_progress_item_1
                1 -> R.id.playing_progress_item_2
                2 -> R.id.playing_progress_item_3
                3 -> R.id.playing_progress_item_4
                4 -> R.id.playing_progress_item_5
                else -> R.id.playing_progress_item_6
            }

            findViewById<ProgressBar>(progressBarId).apply {

                // The cast requires each bar to sit directly inside a LinearLayout.
                layoutParams = (layoutParams as LinearLayout.LayoutParams).apply { weight = item.weight }
                if (item.max > 0) this.visibility = View.VISIBLE else this.visibility = View.GONE
                max = item.max
                this.progress = item.progress
            }
        }
    }

    /**
     * Lists the same four actions the GATT receiver handles.
     */
    private fun makeGattUpdateIntentFilter(): IntentFilter {

        return IntentFilter().apply {
            addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED")
            addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED")
            addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED")
            addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")
        }
    }

    /**
     * Does nothing in DEMO. Otherwise totalPlayTime must split on ':' into two integer parts; a
     * missing value counts as not over three hours. Examples: "03:00" gives false, "03:01" gives
     * true and "04:00" gives true.
     */
    private fun checkPlayTime() {

        if (!isDEMO) {
            // more than 3 hours
            val isMoreThan3Hr = viewModel.totalPlayTime.value?.let {
                val hourMinute = it.split(":")
                val hour = hourMinute[0].trim().toInt()
                val minute = hourMinute[1].trim().toInt()

                if (hour == 3) minute > 0 else hour > 3
            } ?: false

            // A session over three hours asks for confirmation through CheckPlayTimeClickListener;
            // anything shorter starts at once.
            if (isMoreThan3Hr) showConfirmedDialog(
                resources.getString(R.string.confirm_3_hr),
                CheckPlayTimeClickListener, false
            )
            else setViewPlayState()
        }
    }

    /**
     * Used both for a fresh start, when isPlaying is false, and for resuming from pause, when
     * isPausing is true. In both cases it sends STATE_PLAY with the whole playlist.
     */
    private fun setViewPlayState() {

        "setViewPlayState".debug("UDProgress")
        changeToPosition = 0
                
        // With no device, playback is refused: the disconnected dialog is shown, a connection is
        // requested and no flag or view is changed. The GATT receiver later clears
        // isDisableBeforePlay.
        if(!isBluetoothDeviceAvailable) {
            isDisableBeforePlay = true
            disConnectedDialog = ConfirmDisconnectedDialog()
            disConnectedDialog?.isCancelable = false
            disConnectedDialog?.show(supportFragmentManager, "DisConnectedDialog")

            connectBluetooth()
            return
        }

        findViewById<Button>(R.id.button_add_to_favorites).visibility = View.INVISIBLE
        viewModel.superSweepStartAtSelectAble = false
        findViewById<TextView>(R.id.page_sub_title).animation?.cancel()

        // An empty playlist leaves the buttons and flags as they are, but the scroll call at the
        // end still runs.
        if (!viewModel.isPlaylistEmpty()) {

            viewModel.playlistState = PlayState.PLAY
            // The edited list is saved before playback starts.
            saveLastPlaying()

            findViewById<ImageView>(R.id.button_play).visibility = View.GONE
            findViewById<Button>(R.id.button_to_main_menu).visibility = View.GONE
            findViewById<ImageView>(R.id.button_pause).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.button_stop).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.showHz).visibility = View.VISIBLE

            // Only the first start locks the list; resuming from pause leaves it as it is.
            if (!isPlaying) {

                if (viewModel.isSuperSweepMode) {
                    findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (
                        resources.getString(R.string.guide_super_sweep_message_2), "#DEEBF7"
                    )
                } else {
                    findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (
                        resources.getString(R.string.guide_super_sweep_message_2)
                    )
                }
                isPlaying = true
                isPausing = false

                if (viewModel.isSuperSweepMode) viewModel.disablePlaylist() else viewModel.invalidatePlaylist()
            }
            else if (isPausing) {

                if (viewModel.isSuperSweepMode) {
                    findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (
                        resources.getString(R.string.guide_super_sweep_message_2), "#DEEBF7"
                    )
                } else {
                    findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (
                        resources.getString(R.string.guide_super_sweep_message_2)
                    )
                }
                isPausing = false
            }
            isStopped = false
            isFinished = false
            findViewById<TextView>(R.id.page_sub_title).setText(getString(R.string.super_sweep_playing_page_subtitle))
            // Sent after the flags are set. The bars are zeroed afterwards, so the next progress
            // event fills them from the start.
            startPlayFrequency()

            if(viewModel.isSuperSweepMode.not()) {
                findViewById<ProgressBar>(R.id.playing_progress_item_1).progress = 0
                findViewById<ProgressBar>(R.id.playing_progress_item_2).progress = 0
                findViewById<ProgressBar>(R.id.playing_progress_item_3).progress = 0
                findViewById<ProgressBar>(R.id.playing_progress_item_4).progress = 0
                findViewById<ProgressBar>(R.id.playing_progress_item_5).progress = 0
                findViewById<ProgressBar>(R.id.playing_progress_item_6).progress = 0

                setTableTitleColor(ResourcesCompat.getColor(resources, R.color.colorSuperSweepDisabledRow, theme))
            }
            else {
                setSuperSweepTableTitleColor(ResourcesCompat.getColor(resources, R.color.colorSuperSweepDisabledRow, theme))
            }
            findViewById<TextView>(R.id.progress_title).setText(getString(R.string.super_sweep_progress_title))
        }

        // changeToPosition was reset to 0 above, so this moves to the first row.
        invalidatePositionChange(changeToPosition)
    }

    /**
     * Like play, pause is refused with the disconnected dialog when no device is available.
     */
    private fun setViewPauseState () {
        
        if(!isBluetoothDeviceAvailable) {
            isDisableBeforePlay = true
            disConnectedDialog = ConfirmDisconnectedDialog()
            disConnectedDialog?.isCancelable = false
            disConnectedDialog?.show(supportFragmentManager, "DisConnectedDialog")

            connectBluetooth()
            return
        }
        
        viewModel.superSweepStartAtSelectAble = false

        findViewById<ImageView>(R.id.button_pause).visibility = View.GONE
        findViewById<ImageView>(R.id.button_play).visibility = View.VISIBLE

        // isPausing is set before the pause is sent. Later volume and CWRF edits read it to decide
        // what to send.
        isPausing = true
        pausePlayFrequency()

        if (viewModel.isSuperSweepMode) {

            findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (
                resources.getString(R.string.guide_super_sweep_message_3), "#DEEBF7"
            )
            viewModel.invalidateSuperSweepPausePlaylist()
        }

        else {

            findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (
                resources.getString(R.string.guide_super_sweep_message_3)
            )
            viewModel.invalidatePausePlaylist()
        }

        // The subtitle blinks until play, stop or finish cancels the animation.
        blinkAnimation(findViewById(R.id.page_sub_title))
        findViewById<TextView>(R.id.page_sub_title).setText(getString(R.string.super_sweep_pausing_page_subtitle))

        findViewById<TextView>(R.id.amplitude_title).setTextColor(Color.parseColor("#16a53f"))

        invalidatePositionChange(changeToPosition)
    }

    /**
     * Playback is changed only while playing or paused. The favorites button and the start
     * frequency field are updated in every case.
     */
    private fun setViewStopState() {

        findViewById<Button>(R.id.button_add_to_favorites).visibility = if(viewModel.isSuperSweepMode) View.INVISIBLE else View.VISIBLE
        viewModel.superSweepStartAtSelectAble = false
        findViewById<TextView>(R.id.start_freq_tv)?.isClickable = true
        findViewById<TextView>(R.id.page_sub_title).animation?.cancel()

        // set View
        if (isPlaying || isPausing) {
            findViewById<ImageView>(R.id.button_stop).visibility = View.GONE
            findViewById<ImageView>(R.id.button_pause).visibility = View.GONE
            findViewById<Button>(R.id.button_to_main_menu).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.button_play).apply {
                this.visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.showHz).visibility = View.INVISIBLE

            findViewById<TextView>(R.id.text_progress).text = ""
            findViewById<TextView>(R.id.next_frequency).text = "1 kHz"
            findViewById<TextView>(R.id.current_frequency).text = ""
            findViewById<TextView>(R.id.previous_frequency).text = ""

            // The flags are cleared before stopPlaying, which sets isStopped, sends STATE_STOP and
            // points the main-menu button at resetToDefaultState.
            isPlaying = false
            isPausing = false
            stopPlaying()
            viewModel.playlistState = PlayState.STOP

            if (viewModel.isSuperSweepMode) {

                // Only the label is changed here; the listener from stopPlaying stays in place.
                findViewById<Button>(R.id.button_to_main_menu)?.run {
                    text = resources.getString(R.string.frequency_search_back_to_super_sweep_button)
                }

                viewModel.invalidateSuperSweepListWhenStop()
                findViewById<TextView>(R.id.sweep_name_title).setTextColor(ResourcesCompat.getColor(resources, R.color.colorSuperSweepDisabledRow, theme))
            }

            else {

                viewModel.resetProgress()
                viewModel.invalidateStopPlaylist()
            }

            findViewById<TextView>(R.id.page_sub_title).setText(getString(R.string.super_sweep_stop_page_subtitle))
        }
    }

    /**
     * Colours the list-mode column titles; play dims them and stop highlights them.
     */
    private fun setTableTitleColor(color: Int) {

        findViewById<TextView>(R.id.name_title).setTextColor(color)
        findViewById<TextView>(R.id.mode_title).setTextColor(color)
        findViewById<TextView>(R.id.amplitude_title).setTextColor(color)
        findViewById<TextView>(R.id.set_time_title).setTextColor(color)
    }

    /**
     * The same for the two super-sweep column titles.
     */
    private fun setSuperSweepTableTitleColor(color: Int) {

        findViewById<TextView>(R.id.sweep_amplitude_title).setTextColor(color)
        findViewById<TextView>(R.id.sweep_name_title).setTextColor(color)
    }

    fun onNameItemClick (v: View?, p: Int) {

        runOnUiThread {
            // Shows the row as pressed; onNameItemRelease restores the colour the view model gives
            // for that position.
            v?.setBackgroundColor(Color.GRAY)
        }
    }

    fun onNameItemRelease (v: View?, p: Int) {

        runOnUiThread {
            v?.setBackgroundColor(viewModel.getColorByPosition(p))
        }
    }

    override fun onFrequencyTitleClicked(titleBackground: View, view: TextView, position: Int, data: FrequencyItemPresentModel) {

        // Super
        if (!viewModel.isSuperSweepMode) {

            // The search result goes to the last selectable row counted from the pressed one,
            // which is not necessarily the pressed row.
            val pressedFromPosition = viewModel.getLastSelectableFrequency(position)
            // Stops the localFrequency observer from reloading the list until onResume clears the
            // flag.
            isSearching = true
            onNameItemClick(titleBackground, position)
            viewModel.resetSearchResult()

            SearchFrequencyFragment().also { fragment ->

                fragment.setPressedFromPosition(pressedFromPosition)
                // The pressed highlight is released once the dialog is showing.
                fragment.setOnShownCallback {

                    onNameItemRelease(titleBackground, position)
                }

                fragment.show(supportFragmentManager, "SEARCH-FREQUENCY")
                val listener = SearchFrequencyListener(pressedFromPosition, dialog = fragment)

                fragment.setOnItemCheckedChange(listener)
                fragment.setOnDeveloperProgramSelect(listener)
            }
        }

        // SuperSweep
        else {

            // In super-sweep mode a title tap only moves the selection, and only while not
            // playing.
            if (!isPlaying) {
                viewModel.setSuperSweepSelectIndex(position)
            }
        }
    }

    private var isSearching = false

    /**
     * Every selection is written to the row given at construction, which is pressedFromPosition.
     * The checked-item callbacks are ignored. Submit, click and developer selection each write the
     * row, dismiss the dialog and update the favorites button with CheckRecentlyAddedData, which
     * leaves the button hidden.
     */
    private inner class SearchFrequencyListener (private val position: Int, private val dialog: DialogFragment):  OnItemSelectChange, OnDeveloperProgramSelect {

        override fun onCheckedItem(position: Int, data: SearchResultPresenterItem, isChecked: Boolean) { }
        override fun onCheckedItemsId(ids: LinkedHashSet<SearchResultPresenterItem>) { }
        override fun onSubmitSelectItem(ids: LinkedHashSet<SearchResultPresenterItem>) {

            // The first item in insertion order, since LinkedHashSet keeps the order of addition.
            val item = ids.asSequence().toList()[0]

            // Local items are stored as a one-element id set; any other type is stored as a
            // developer program id.
            if (item.dataReferenceType == ReferenceType.LOCAL )
                viewModel.setSelectedFrequencyIdListWithPosition(position, linkedSetOf(item.id))

            else viewModel.setSelectedDeveloperProgramIdWithPosition(position, item.id)
            dialog.dismiss()

            setupAddToFavoritesButton(ValidationMethod.CheckRecentlyAddedData, item)

        }

        override fun onClickedItem(adapterPosition: Int, data: SearchResultPresenterItem) {

            if (data.dataReferenceType == ReferenceType.LOCAL )
                viewModel.setSelectedFrequencyIdListWithPosition(position, linkedSetOf(data.id))

            else
                viewModel.setSelectedDeveloperProgramIdWithPosition(position, data.id)
            dialog.dismiss()

            setupAddToFavoritesButton(ValidationMethod.CheckRecentlyAddedData, data)
        }

        override fun onDeveloperProgramSelected(i: Int) {
            viewModel.setSelectedDeveloperProgramIdWithPosition(position, i)
            dialog.dismiss()

            setupAddToFavoritesButton(ValidationMethod.CheckRecentlyAddedData, null)
        }
    }

    /**
     * CheckFromListToPlay judges the button by the checked rows; CheckRecentlyAddedData is used
     * right after a search pick.
     */
    enum class ValidationMethod {
        CheckFromListToPlay,
        CheckRecentlyAddedData
    }

    /**
     * Enabled means exactly one checked row, or any pick from search. It is visible only when some
     * row is checked, the method is CheckFromListToPlay and the mode is not super-sweep. Example:
     * with two rows checked the button is visible but grey and disabled.
     */
    private fun setupAddToFavoritesButton(validationMethod: ValidationMethod, recentlyAddedData: SearchResultPresenterItem?) {

        val isEnable = when(validationMethod) {

            ValidationMethod.CheckFromListToPlay -> (viewModel.frequencyCheckedCount() == 1)
            ValidationMethod.CheckRecentlyAddedData -> true
        }

        if (isEnable) {
            findViewById<Button>(R.id.button_add_to_favorites).setBackgroundColor(registFavoritesButtonColorNormal)
            findViewById<Button>(R.id.button_add_to_favorites).isEnabled = true
        }
        else {
            findViewById<Button>(R.id.button_add_to_favorites).setBackgroundColor(registFavoritesButtonColorDisabled)
            findViewById<Button>(R.id.button_add_to_favorites).isEnabled = false
        }

        findViewById<Button>(R.id.button_add_to_favorites).visibility = if (viewModel.frequencyCheckedCount() != 0 && validationMethod != ValidationMethod.CheckRecentlyAddedData) View.VISIBLE else View.INVISIBLE
        if (viewModel.isSuperSweepMode) findViewById<Button>(R.id.button_add_to_favorites).visibility = View.INVISIBLE
    }

    override fun onFrequencyChecked(position: Int, isChecked: Boolean, data: FrequencyItemPresentModel) {
        "From onFrequencyChecked".debug("PROGRESS")
        // The favorites button follows the new checked count immediately.
        viewModel.setPlayItemFromIndex(position, isChecked)

        setupAddToFavoritesButton(ValidationMethod.CheckFromListToPlay, null)

        // After a stop in my-frequency mode, any change to a checkbox shows the end guide text.
        if (isStopped && viewModel.isMyFrequencyMode) {

            findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (
                getString(R.string.guide_frequency_message_8_end))
        }
    }

    override fun onFrequencyVolumeChanged(position: Int, volume: Int, data: FrequencyItemPresentModel) {

        // Read before setVolumeAtIndex, so it holds the view model's value from before this
        // change.
        val currentVolume = viewModel.currentItemPlayVolume

        viewModel.setVolumeAtIndex(position, data.dataReferenceID, data.dataReferenceType, volume)

        // While playing, the view model gets both the new and the old volume. While paused, the
        // old value is sent straight to the service, but only for the row now playing or in
        // super-sweep mode.
        if (isPlaying && !isPausing) {

            viewModel.setVolumeChanged(volume, currentVolume, position)
        }
        else if (isPausing) {

            if (position == viewModel.currentPlayingPositionInPlaylist || viewModel.isSuperSweepMode) {
                volumeChange(currentVolume, position)
            }
        }
    }

    override fun onFrequencyTimeChanged(position: Int, time: String, data: FrequencyItemPresentModel) {
        // Stored before the time is changed.
        viewModel.recentSelection = position
        viewModel.setPlayTimeAtIndex(position, data.dataReferenceID, data.dataReferenceType, time)
    }

    var VolMsgHolder = ""
    override fun onVolClick() {

        // The current guide text is saved so onFrequencyVolDismiss can show it again.
        VolMsgHolder = findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).currentMessage ?: ""
        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (
            getString(R.string.guide_frequency_message_4))
    }

    override fun onFrequencyVolDismiss() {
        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (
            VolMsgHolder)

    }

    override fun onFrequencyAmplitudeChanged(position: Int, amplitude: Amplitude, data: FrequencyItemPresentModel) {
        viewModel.setAmplitudeAtIndex(position, data.dataReferenceID, data.dataReferenceType, amplitude)
    }

    var CWRFMsgHolder = ""
    override fun onFrequencyCWRFDismiss() {
        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (
            CWRFMsgHolder)
    }

    override fun onFrequencyCWRFModeChanged(position: Int, mode: CWRFMode, data: FrequencyItemPresentModel) {

        // The mode is always stored, but the service hears of it only while playing and not
        // paused. The row now playing is sent as -1, any other row by its index.
        viewModel.setCWRFModeAtIndex(position, data.dataReferenceID, data.dataReferenceType, mode)

        if (isPlaying && !isPausing) {

            if (viewModel.currentPlayingPositionInPlaylist == position) cwrfModeChange(-1, mode.value)
            else cwrfModeChange(position, mode.value)
        }
    }

    override fun onCWRFClick (position: Int) {
        // The current guide text is saved so onFrequencyCWRFDismiss can show it again.
        CWRFMsgHolder = findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).currentMessage ?: ""

        val str = getString(R.string.guide_frequency_message_6)
        val highlightMsg = if (isPausing) getString(R.string.guide_frequency_message_7) else ""
        val target = SpannableString(str)
        target.setSpan(ForegroundColorSpan(Color.RED), str.length, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (
            target.toString())
    }

    var MODEMsgHolder = ""
    override fun onFrequencyModeDismiss() {
        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (
            MODEMsgHolder)
    }
    override fun onFrequencyModeClick(position: Int) {

        // The current guide text is saved so onFrequencyModeDismiss can show it again.
        MODEMsgHolder = findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).currentMessage ?: ""
        findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (
            getString(R.string.guide_frequency_message_5))
    }

    override fun onFrequencyModeChanged(position: Int, mode: FrequencyMode, data: FrequencyItemPresentModel) {
        viewModel.setFrequencyModeById(position, data.dataReferenceID, data.dataReferenceType, mode)
    }

    override fun onFrequencyHertzChanged(position: Int, hertz: FrequencySet, data: FrequencyItemPresentModel) {

        viewModel.setFrequencyHertzById(position, data.dataReferenceID, data.dataReferenceType, hertz)
    }

    /**
     * Required by RecyclerView.OnItemTouchListener; only onInterceptTouchEvent does any work.
     */
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

    }

    override fun onTimerClick(position: Int) {

    }

    override fun onVolumeClick(position: Int) {

    }

    /**
     * Shared by the stop button and the finish path, whose callers clear isPlaying first. It marks
     * the screen as stopped, sends STATE_STOP, resets the hertz index and points the main-menu
     * button at resetToDefaultState.
     */
    private fun stopPlaying() {
        viewModel.superSweepStartAtSelectAble = false
        isStopped = true
        countdownTimer?.cancel()
        stopPlayFrequency()

        viewModel.resetCurrentHertzIndex()

        findViewById<TextView>(R.id.text_progress).setText(getString(R.string.app_stop))

        findViewById<Button>(R.id.button_to_main_menu).run {
            text = getString(R.string.frequency_search_back_to_now_setting_button)
            setOnClickListener {

                this@FrequencyActivity.findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)?.hide()
                resetToDefaultState()
            }
        }

        if (!viewModel.isSuperSweepMode) setTableTitleColor(Color.parseColor("#16a53f"))
        else setSuperSweepTableTitleColor(ResourcesCompat.getColor(resources, R.color.colorSuperSweepSelectedRow, theme))
        // Set after the table colours, so the name column is always greyed even in list mode.
        findViewById<TextView>(R.id.name_title).setTextColor(ResourcesCompat.getColor(resources, R.color.colorSuperSweepDisabledRow, theme))
    }

    /**
     * Runs on a STATE_FINISH broadcast whatever the flags are. Compared with stop, it shows the
     * completion text and the end guide message. The main-menu button returns RESULT_OK with an
     * action extra instead of resetting the screen.
     */
    private fun setStateFinish() {
        findViewById<Button>(R.id.button_add_to_favorites).visibility = if(viewModel.isSuperSweepMode) View.INVISIBLE else View.VISIBLE
        viewModel.superSweepStartAtSelectAble = false
        findViewById<TextView>(R.id.start_freq_tv)?.isClickable = true
        findViewById<TextView>(R.id.page_sub_title).animation?.cancel()

        // set View
        findViewById<ImageView>(R.id.button_stop).visibility = View.GONE
        findViewById<ImageView>(R.id.button_pause).visibility = View.GONE
        findViewById<Button>(R.id.button_to_main_menu).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.button_play).apply {
            this.visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.showHz).visibility = View.INVISIBLE

        isPlaying = false
        stopPlaying()

        findViewById<TextView>(R.id.text_progress).text = getString(R.string.frequency_progress_complete_title)
        findViewById<TextView>(R.id.next_frequency).text = "1 kHz"
        findViewById<TextView>(R.id.current_frequency).text = ""
        findViewById<TextView>(R.id.previous_frequency).text = ""

        if (viewModel.isSuperSweepMode) {

            findViewById<Button>(R.id.button_to_main_menu)?.run {
                text = resources.getString(R.string.frequency_search_back_to_super_sweep_button)
            }

            viewModel.invalidateSuperSweepListWhenStop()
            findViewById<TextView>(R.id.sweep_name_title).setTextColor(ResourcesCompat.getColor(resources, R.color.colorSuperSweepDisabledRow, theme))
        }
        else {
            // Only list mode sets STOP here; in super-sweep mode the state is left as it was.
            viewModel.playlistState = PlayState.STOP
            viewModel.resetProgress()
            viewModel.invalidateStopPlaylist()
        }

        findViewById<TextView>(R.id.page_sub_title).setText(getString(R.string.super_sweep_stop_page_subtitle))

        if (viewModel.isMyFrequencyMode) showGuideMessage(message = getString(R.string.guide_frequency_message_8_end))
        else showGuideMessage(message = getString(R.string.guide_frequency_message_8_sweep))

        // Replaces the listener that stopPlaying has just installed.
        findViewById<Button>(R.id.button_to_main_menu).run {

            text = getString(R.string.frequency_search_back_to_now_setting_button)
            setOnClickListener {

                Intent().apply {

                    // Reports MYFREQ or SUPER to the caller, depending on the mode.
                    putExtra("action", if(viewModel.isMyFrequencyMode) "MYFREQ" else "SUPER")
                    setResult(RESULT_OK, this)
                    finish()
                }
            }
        }
    }

    /**
     * Reached from the main-menu button after a stop; it returns the screen to editing. The button
     * goes back to its first purpose, hide the guide and finish.
     */
    private fun resetToDefaultState () {

        "resetToDefaultState".debug("UDProgress")

        isStopped = false
        // The super-sweep start becomes selectable again, starting from 0.
        viewModel.superSweepStartAtSelectAble = true
        viewModel.superSweepStartAt = 0
        findViewById<TextView>(R.id.page_sub_title).setText(getString(if (viewModel.isSuperSweepMode) R.string.frequency_ready_sub_title else R.string.frequency_page_subtitle))
        findViewById<TextView>(R.id.total_time).setText(getString(R.string.frequency_timer_total_time_text) + " 00:00")
        findViewById<TextView>(R.id.text_progress).setText("")

        findViewById<Button>(R.id.button_to_main_menu).run {
            text = getString(R.string.frequency_back_to_main_menu_button_text)
            setOnClickListener {
                this@FrequencyActivity.findViewById<GuideDialogMessageView>(R.id.guide_dialog_message)?.hide()
                finish()
            }
        }

        // NONE keeps onResume from asking the service for progress.
        viewModel.playlistState = PlayState.NONE
        if(!viewModel.isSuperSweepMode) {

            findViewById<TextView>(R.id.progress_title).setText(getString(R.string.frequency_timer_ratio_title))

            findViewById<ImageView>(R.id.button_play).visibility = View.INVISIBLE
            // In list mode the selection is reloaded, the playlist cleared and all six bars zeroed
            // and hidden until onProgressBarChange lays them out again.
            viewModel.getSelectedFrequency()
            viewModel.clearPlaylist()

            findViewById<ProgressBar>(R.id.playing_progress_item_1).progress = 0
            findViewById<ProgressBar>(R.id.playing_progress_item_1).visibility = View.GONE

            findViewById<ProgressBar>(R.id.playing_progress_item_2).progress = 0
            findViewById<ProgressBar>(R.id.playing_progress_item_2).visibility = View.GONE

            findViewById<ProgressBar>(R.id.playing_progress_item_3).progress = 0
            findViewById<ProgressBar>(R.id.playing_progress_item_3).visibility = View.GONE

            findViewById<ProgressBar>(R.id.playing_progress_item_4).progress = 0
            findViewById<ProgressBar>(R.id.playing_progress_item_4).visibility = View.GONE

            findViewById<ProgressBar>(R.id.playing_progress_item_5).progress = 0
            findViewById<ProgressBar>(R.id.playing_progress_item_5).visibility = View.GONE

            findViewById<ProgressBar>(R.id.playing_progress_item_6).progress = 0
            findViewById<ProgressBar>(R.id.playing_progress_item_6).visibility = View.GONE

            viewModel.resetProgressBar()

            setTableTitleColor(ResourcesCompat.getColor(resources, R.color.colorSuperSweepSelectedRow, theme))

        }
        else {

            // In super-sweep mode the single bar is zeroed and the sweep data reloaded.
            findViewById<ProgressBar>(R.id.playing_progress).progress = 0

            viewModel.clearPlaylist()
            viewModel.getSuperSweep()

            findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show (
                resources.getString(R.string.guide_super_sweep_message_1)
            )
        }
    }

    /**
     * Each message carries a reply Messenger wrapping resultHandler, which only prints what comes
     * back.
     */
    private fun initializeBluetoothConnection() {

        messenger?.run {
            val message = Message.obtain(null, PlaySelectedFrequencyService.INITIALIZE_BLUETOOTH)
            message.replyTo = Messenger(resultHandler)
            send(message)
        }
    }

    private fun connectBluetooth() {

        messenger?.run {
            val message = Message.obtain(null, PlaySelectedFrequencyService.CONNECT_BLUETOOTH)
            message.replyTo = Messenger(resultHandler)
            send(message)
        }
    }

    /**
     * PLAY-ITEM-AT carries superSweepStartAt in super-sweep mode and -1 otherwise. The full
     * playlist travels as a parcelable list.
     */
    private fun startPlayFrequency() {

        messenger?.run {

            val message = Message.obtain(null, PlaySelectedFrequencyService.TRIGGER_STATE_CHANGE)
            message.replyTo = Messenger(resultHandler)

            val extras = Bundle().apply {
                putInt("PLAY-STATE", PlaySelectedFrequencyService.STATE_PLAY) // Start Play
                putInt("PLAY-ITEM-AT", if(viewModel.isSuperSweepMode) viewModel.superSweepStartAt else -1)
                putParcelableArrayList("PLAY-ITEM", viewModel.playList)
            }

            message.data = extras
            send(message)
        }
    }

    /**
     * Sends only the state; the service keeps the playlist it received with the play message.
     */
    private fun pausePlayFrequency() {

        messenger?.run {

            val message = Message.obtain(null, PlaySelectedFrequencyService.TRIGGER_STATE_CHANGE)
            message.replyTo = Messenger(resultHandler)

            val extras = Bundle().apply { putInt("PLAY-STATE", PlaySelectedFrequencyService.STATE_PAUSE) } // Pause Play
            message.data = extras

            send(message)
        }
    }

    /**
     * Carries a volume and a row position; a CWRF change uses the same message type with a string
     * key instead.
     */
    private fun volumeChange(volume: Int, position: Int) {

        messenger?.run {

            val message = Message.obtain(null, PlaySelectedFrequencyService.TRIGGER_CONFIG_CHANGE)
            message.replyTo = Messenger(resultHandler)
            val extras = Bundle().apply {

                putInt("CONFIG-VOLUME", volume)
                putInt("CONFIG-POSITION", position)
            }
            message.data = extras
            send(message)
        }
    }

    private fun cwrfModeChange(position: Int, mode: String) {

        messenger?.run {

            val message = Message.obtain(null, PlaySelectedFrequencyService.TRIGGER_CONFIG_CHANGE)
            message.replyTo = Messenger(resultHandler)
            val extras = Bundle().apply {

                putString("CONFIG-CWRF", mode)
                putInt("CONFIG-POSITION", position)
            }
            message.data = extras
            send(message)
        }
    }

    /**
     * Called only from stopPlaying, which also clears the local state.
     */
    private fun stopPlayFrequency() {

        messenger?.run {

            val message = Message.obtain(null, PlaySelectedFrequencyService.TRIGGER_STATE_CHANGE)
            message.replyTo = Messenger(resultHandler)

            val extras = Bundle().apply { putInt("PLAY-STATE", PlaySelectedFrequencyService.STATE_STOP) } // Stop Play
            message.data = extras

            send(message)
        }
    }

    /**
     * List mode only. The view model is told about the row, and the list scrolls only when the row
     * lies past the last fully visible one. Example: with the last fully visible row at 4, row 6
     * scrolls and row 3 does not.
     */
    private fun invalidatePositionChange(position: Int) {

        if (!viewModel.isSuperSweepMode) {

            viewModel.invalidatePlaylistPositionChange(position)
            val layoutManager = findViewById<RecyclerView>(R.id.frequency_list).layoutManager as LinearLayoutManager
            val isLastItemVisible = layoutManager.findLastCompletelyVisibleItemPosition() >= position

            if (!isLastItemVisible)
                findViewById<RecyclerView>(R.id.frequency_list).smoothScrollToPosition(position)
        }
    }

    /**
     * Asks the service for a progress update; it is used on resume while a playlist state is set.
     */
    private fun requestProgressUpdate() {

        messenger?.run {

            val message = Message.obtain(null, PlaySelectedFrequencyService.TRIGGER_STATE_CHANGE)
            message.replyTo = Messenger(resultHandler)

            val extras = Bundle().apply { putInt("PLAY-STATE", PlaySelectedFrequencyService.STATE_UPDATE_PROGRESS) } // Request Update Progress
            message.data = extras

            send(message)
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. The connection arrives later through
     * frequencyServiceConnection.
     */
    private fun bindService() {

        bindService(Intent(this, PlaySelectedFrequencyService::class.java),
            frequencyServiceConnection, Context.BIND_AUTO_CREATE)
        isServiceStarted = true
    }

    private fun unbindService() {

        unbindService(frequencyServiceConnection)
        isServiceStarted = false
    }

    /**
     * Fades from invisible to fully visible over 1000 ms, starting again from invisible with no
     * limit until cancelled.
     */
    private fun blinkAnimation(view: View) {

        val animation: Animation = AlphaAnimation(0.0f, 1.0f)
        animation.duration = 1000L
        animation.startOffset = 0L
        animation.repeatMode = Animation.RESTART
        animation.repeatCount = Animation.INFINITE
        view.startAnimation(animation)
    }

    /**
     * Public entry for redrawing the guide from the current mode and flags.
     */
    fun invalidateGuideDialog() {
        initialGuideDialog()
    }

    private inner class PlayProgressReceiver: BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {

            // Only the finish state acts; STATE_PLAY and unknown states are ignored.
            if (intent?.action == "PLAY-FREQUENCY-PROGRESS") {

                when (intent.getIntExtra("PLAY-STATE", PlaySelectedFrequencyService.STATE_DEFAULT)) {

                    // Play State
                    PlaySelectedFrequencyService.STATE_PLAY -> {}

                    // Finish State
                    PlaySelectedFrequencyService.STATE_FINISH -> { setStateFinish() }

                    else -> {}
                }

                // The position is stored even when it is 0, but the list scrolls only for
                // positions above 0.
                if (intent.extras?.containsKey("POSITION-CHANGE") == true) {

                    changeToPosition = intent.getIntExtra("POSITION-CHANGE", 0)
                    if (changeToPosition > 0) {
                        invalidatePositionChange(changeToPosition)
                    }
                }
            }
        }
    }

    /**
     * Does nothing in super-sweep mode. Rows without a language get the selected language, or "en"
     * when none is set. Rows with dataReferenceID -1 are left out. The rest are stored as JSON
     * under "data" in FQ_PLAYING.
     */
    fun saveLastPlaying () {

        if (viewModel.isSuperSweepMode) return

        // Set language before saved.
        viewModel.playList.forEach {
            if (it.lng.isNullOrEmpty()) it.lng = viewModel.selectedLanguage.value?.value ?: "en"
        }

        val lastEdited = ArrayList<FrequencyItemPresentModel>()
        viewModel.frequencies.forEach { item ->

            if (item.dataReferenceID != -1) {
                lastEdited.add(item)
            }
        }

        getSharedPreferences("FQ_PLAYING", MODE_PRIVATE).edit().apply {

            putString("data", Gson().toJson(lastEdited))
            apply()
        }
    }

    /**
     * Returns null in super-sweep mode, when nothing is stored, or when parsing fails. Each row
     * that is read back gets generateTag called before it is returned.
     */
    fun getLastPlaying () : ArrayList<FrequencyItemPresentModel>? {

        if (viewModel.isSuperSweepMode) return null

        return try {

            getSharedPreferences("FQ_PLAYING", MODE_PRIVATE).getString("data", null)?.run {

                this.debug("getLastPlaying")

                Gson().fromJson<ArrayList<FrequencyItemPresentModel>>(this, FrequencyItemListTypeToken().type).apply {

                    forEach { it.generateTag() }
                }
            }
        }
        catch (e: Exception) {
            null
        }
    }

    /**
     * True until the first localFrequency delivery has been handled.
     */
    var isInitialFreq = true
    /**
     * Receives replies to every message sent to the service and only prints their data.
     */
    private val resultHandler = object : Handler() {

        override fun handleMessage(msg: Message) {

            println("ResultHandler : ${msg.data}")
        }
    }

    private val gestureDetector: GestureDetector by lazy { GestureDetector(this, GestureListener()) }
    override fun onInterceptTouchEvent(view: RecyclerView, event: MotionEvent): Boolean {

        // Returning false lets every touch pass on to the rows; the detector only watches.
        gestureDetector.onTouchEvent(event)
        return false
    }

    private class GestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * A long press is only logged; the reordering itself comes from ItemTouchHelper.
         */
        override fun onLongPress(event: MotionEvent) {

            "on Long Pressed".debug("DRAG")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A confirmed pick stores the start index for the sweep and shows its label; a missing
        // extra gives 0 and an empty label.
        if(requestCode == START_FREQ_SELECTOR && resultCode == RESULT_OK) {

            findViewById<TextView>(R.id.start_freq_tv)?.run {

                viewModel.superSweepStartAt = data?.getIntExtra("position", 0) ?: 0
                text = data?.getStringExtra("data") ?: ""
            }
        }
    }

    /**
     * Reorders rows by dragging. The view model is told only once, when the drag is released.
     */
    inner class FrequencyMoveItemHelper : ItemTouchHelper.Callback() {

        /**
         * A long-press drag is off while playing, while paused and in super-sweep mode.
         */
        override fun isLongPressDragEnabled() = if (isPlaying || isPausing || viewModel.isSuperSweepMode) false else true
        override fun isItemViewSwipeEnabled() = false

        /**
         * Returns no movement for a row without data or while playlistState is FINISH or STOP;
         * otherwise it allows up and down. Example: in state NONE a filled row can move.
         */
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {

            val isEmpty = (viewHolder as FrequencyItemAdapter.FrequencyItemViewHolder).isDataEmpty()
            val isPlaying = viewModel.playlistState.let { it != PlayState.FINISH && it != PlayState.STOP }

            return if (isEmpty or !isPlaying) 0 else makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        }

        /**
         * Only the adapter is told during the drag. dragFrom keeps the first source and dragTo the
         * latest target.
         */
        override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {

            val from = source.adapterPosition
            val to = target.adapterPosition
            if (dragFrom == -1) dragFrom = from
            dragTo = to
            findViewById<RecyclerView>(R.id.frequency_list).adapter?.notifyItemMoved(from, to)

            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        var dragFrom = -1
        var dragTo = -1

        /**
         * On release the whole drag is applied as one swap. Example: dragging row 1 past row 2 to
         * row 3 calls onMove(1, 2) and then onMove(2, 3), which gives swapFrequencyPosition(1, 3).
         * Both fields are then set back to -1.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {

            super.clearView(recyclerView, viewHolder)

            if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {

                "$dragFrom -> $dragTo".debug("DRAG")
                viewModel.swapFrequencyPosition(dragFrom ,dragTo)
            }

            dragFrom = -1
            dragTo = -1
        }
    }

    /**
     * The system back key does nothing here; the on-screen buttons call finish.
     */
    override fun onBackPressed() {

    }

    /**
     * Every finish path saves the last playing list first.
     */
    override fun finish() {
        saveLastPlaying()
        super.finish()
    }
}
