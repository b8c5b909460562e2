/*
 * The README's START COMMAND (not part of the test suite; its name does not match *Test):
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the app in Robolectric, its host here, through the real manifest and BaseApplication with
 * the Bluetooth LE device stand-in (BleDeviceStandIn): launches the manifest's launcher activity,
 * runs the main looper through the splash, follows each screen the app starts, delivers the scan
 * and prints which screen is showing and its visible texts.
 */
package stubs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        BleDeviceStandIn.install(app)
        var screen = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        show(screen)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        while (true) {
            val next = shadowOf(screen).nextStartedActivity ?: break
            screen = launch(next)
        }
        BleDeviceStandIn.deliverScan()
        shadowOf(Looper.getMainLooper()).idle()
        show(screen)
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()

    private fun show(screen: Activity) {
        println("== Screen: ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println("   $it") }
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString().replace("\n", " ").take(100))
        else -> emptyList()
    }
}
