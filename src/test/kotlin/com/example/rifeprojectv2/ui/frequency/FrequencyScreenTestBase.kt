/*
 * Gives each FrequencyActivity test a shared Robolectric setup. The PlaySelectedFrequencyService
 * is created and its binder is registered for bindService. BleDeviceStandIn is installed and its
 * address is stored as the configured device. The activity is then opened over rows seeded into
 * preferences. Subclasses call open and then drive the screen through the extension helpers, which
 * idle the main looper before reading or clicking, so posted work lands first. tearDown sends the
 * binder a message, idles, destroys the service and stops Koin, so every test starts from a fresh
 * Koin context.
 */
package com.example.rifeprojectv2.ui.frequency

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.os.Message
import android.os.Messenger
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.service.PlaySelectedFrequencyService
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.google.gson.Gson
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.BleDeviceStandIn

/** FrequencyActivity as Home opens it, bound to the real service, the device stand-in in reach. */
abstract class FrequencyScreenTestBase {
    protected val app = RuntimeEnvironment.getApplication()
    private val service = Robolectric.buildService(PlaySelectedFrequencyService::class.java)
    /**
     * Lazy, so create() runs once, on first access in setUp, and tearDown messages that same
     * binder; the !! fails setup if onBind gives null.
     */
    private val binder by lazy { service.create().get().onBind(Intent())!! }
    /**
     * Set by open; recreate() swaps the activity, so code after a recreate must read
     * controller.get() again.
     */
    protected lateinit var controller: ActivityController<FrequencyActivity>

    @Before
    fun setUp() {
        // Spinners report a selection after layout, with the selected view, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        BleDeviceStandIn.install(app)
        // commit is synchronous, so the address is written before any activity reads it.
        app.getSharedPreferences("RL-CONFIGURATION", Context.MODE_PRIVATE).edit()
            .putString("DEVICE_ADDRESS", BleDeviceStandIn.ADDRESS).commit()
        // The screen only binds the service: Robolectric hands out this one's binder
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlaySelectedFrequencyService::class.java), binder)
    }

    @After
    fun tearDown() {
        // Cleared so the spinner behaviour does not carry into other test classes run in the same
        // JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection")
        // stop whatever still plays: the service's sweep timers outlive it
        Messenger(binder).send(Message.obtain(null, 98).apply { data = Bundle().apply { putInt("PLAY-STATE", 4) } })
        // Runs the message and whatever it posts before the service is destroyed.
        shadowOf(getMainLooper()).idle()
        service.destroy()
        // Without stopKoin, the next test's application start would find Koin already started.
        stopKoin()
    }

    /** Rows saved by the last visit (prefs FQ_PLAYING/data), then the screen opened with Home's extra. */
    protected fun open(extra: String, vararg saved: FrequencyItemPresentModel): FrequencyActivity {
        // Gson writes the vararg array as a JSON array, so open with no rows stores "[]" and every
        // slot starts empty.
        app.getSharedPreferences("FQ_PLAYING", Context.MODE_PRIVATE).edit().putString("data", Gson().toJson(saved)).commit()
        // setup() drives create, start, resume and visible; the extra key chosen by the caller,
        // set to true, selects the screen's mode.
        controller = Robolectric.buildActivity(FrequencyActivity::class.java,
            Intent(app, FrequencyActivity::class.java).putExtra(extra, true)).setup()
        // The adapter fills asynchronously, so this waits for at least one row before handing the
        // activity back.
        return controller.get().also { a -> waitUntil { (a.list.adapter?.itemCount ?: 0) > 0 } }
    }

    protected fun waitUntil(what: () -> Boolean) {
        // Wall-clock deadline of 8000 ms; the failure message shows what BleDeviceStandIn.written
        // holds, for diagnosis.
        val end = System.currentTimeMillis() + 8000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out; the device got ${BleDeviceStandIn.written}" }
            shadowOf(getMainLooper()).idle()
            // The sleep gives work on other threads time to post results between looper idles.
            Thread.sleep(10)
        }
    }

    protected val FrequencyActivity.list: RecyclerView get() = findViewById(R.id.frequency_list)

    protected fun FrequencyActivity.holder(i: Int): RecyclerView.ViewHolder? {
        shadowOf(getMainLooper()).idle()
        // Robolectric does not lay the list out on its own; without an explicit 1080x1920 layout,
        // findViewHolderForAdapterPosition finds no holder.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(i)
    }

    /**
     * row throws when no holder is bound, while title gives null, so title can sit inside
     * waitUntil.
     */
    protected fun FrequencyActivity.row(i: Int) = holder(i)!!.itemView

    protected fun FrequencyActivity.title(i: Int) = holder(i)?.itemView?.text(R.id.super_sweep_title)

    protected fun FrequencyActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    protected fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    protected fun FrequencyActivity.click(id: Int) {
        shadowOf(getMainLooper()).idle() // what the service posted so far comes first, as on a device
        // Fails when the view or an ancestor is hidden, so a click never reaches a control the
        // user could not see.
        check(findViewById<View>(id).isShown) { "not on screen" }
        findViewById<View>(id).performClick()
        shadowOf(getMainLooper()).idle()
    }

    protected fun FrequencyActivity.dialog(tag: String): View {
        shadowOf(getMainLooper()).idle()
        // The cast throws if no fragment carries the tag, and requireView throws if its view is
        // not created yet.
        return (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    }

    /**
     * The choices are the group's children, so index counts from the first child in layout order.
     */
    protected fun View.pick(group: Int, index: Int) = findViewById<RadioGroup>(group).getChildAt(index).performClick()
}
