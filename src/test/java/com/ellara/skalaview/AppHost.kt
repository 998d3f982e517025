package com.ellara.skalaview

import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.net.InetAddress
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
        val wifi = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info: WifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(InetAddress.getByName(address))
        shadowOf(wifi).setConnectionInfo(info)
    }

    fun launch(): ActivityController<MainWindow> = Robolectric.buildActivity(MainWindow::class.java).setup()

    /** Runs the main looper until done() holds or millis pass; tells whether done() held. */
    fun runUntil(millis: Long, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** Presses the open button and returns the computers popup's list, once its rows are laid out. */
    fun openComputers(window: MainWindow): RecyclerView {
        window.findViewById<View>(R.id.open_button).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_view)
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
