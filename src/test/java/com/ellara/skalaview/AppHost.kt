package com.ellara.skalaview

import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellara.skalaview.util.TouchImageView
import java.net.InetAddress
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWifiInfo

/** Hosts MainWindow in Robolectric for the start and the tests. */
object AppHost {
    /** The phone's Wi-Fi address, from the setting wifi.address: this machine unless told otherwise. */
    val address: String
        get() = System.getProperty("wifi.address").takeUnless { it.isNullOrBlank() } ?: "127.0.0.1"

    fun setWifiAddress() {
        // Robolectric has no real Wi-Fi: the shadow WifiManager reports a connection at address.
        // Call this before launch so the window starts with it.
        val wifi = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info: WifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(InetAddress.getByName(address))
        shadowOf(wifi).setConnectionInfo(info)
    }

    /**
     * setup() runs create, start and resume, and makes the window visible.
     */
    fun launch(): ActivityController<MainWindow> = Robolectric.buildActivity(MainWindow::class.java).setup()

    /**
     * Runs the main looper until done() holds or millis pass, moving its clock along with real
     * time so that delayed posts, animations and frames run; tells whether done() held.
     */
    fun runUntil(millis: Long, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // Advances the looper clock 20 ms, then sleeps 20 ms so background threads move in
            // real time too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(20)
        }
        // Runs what is already due without moving the clock, then checks once more.
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** Shows bitmap as a received image, the way ImageReceivedRunnable hands it to the window. */
    fun show(window: MainWindow, bitmap: Bitmap): TouchImageView {
        ImageReceivedRunnable(window, bitmap).run()
        runUntil(100)
        return field(window, "imageView")
    }

    /** A touch event of the given pointers, sent to view. */
    fun touch(view: View, action: Int, vararg points: Pair<Float, Float>) {
        val properties = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].first; y = points[it].second; pressure = 1f; size = 1f } }
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, points.size, properties, coords, 0, 0, 1f, 1f, 0, 0,
            InputDevice.SOURCE_TOUCHSCREEN, 0)
        view.dispatchTouchEvent(event)
        runUntil(20)
    }

    /** Presses the open button and returns the computers popup's list, once its rows are laid out. */
    fun openComputers(window: MainWindow): RecyclerView {
        window.findViewById<View>(R.id.open_button).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_view)
        // Rows come on later frames. This waits until each adapter item has a child, which assumes
        // every row fits without scrolling.
        runUntil(3000) { list.childCount == list.adapter!!.itemCount }
        return list
    }

    fun labels(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.label).text.toString() }

    /** A private field of the app's own classes, for reports and checks. */
    @Suppress("UNCHECKED_CAST")
    fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).also { it.isAccessible = true }.get(owner) as T
}
