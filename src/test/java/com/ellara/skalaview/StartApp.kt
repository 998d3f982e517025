/*
 * Runs the app's start against the local network as one long Robolectric test and reports what it
 * sees. start sets the Wi-Fi address, optionally starts a DesktopSender, launches MainWindow and
 * keeps the main looper running for the configured time. Once discovery lists the sender, it
 * chooses that computer in the popup. It then prints the visible texts and the bar states and
 * writes a PNG of the window, and it closes the sender only after the activity has been destroyed.
 */
package com.ellara.skalaview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ellara.skalaview.discovery.Computer
import com.ellara.skalaview.discovery.ComputerDiscovery
import com.ellara.skalaview.util.TouchImageView
import java.io.File
import java.net.InetAddress
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import sender.DesktopSender

/**
 * The app's start on this machine (README): not part of the test run, only run by name. It points
 * the phone's Wi-Fi at this machine, runs MainWindow for start.seconds, prints what the screen
 * shows and saves target/start-screenshot.png. With sender.images it also starts the sender
 * stand-in with those files, and chooses that computer in the computers popup once it is found.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        AppHost.setWifiAddress()
        val sender = startSender()
        val controller = AppHost.launch()
        val window = controller.get()
        // Falls back to 8 seconds when start.seconds is unset or is not a number.
        val seconds = System.getProperty("start.seconds")?.toLongOrNull() ?: 8
        // The end is fixed before waiting for the sender, so time spent finding it counts toward
        // the same total; for example, finding it after 3 of 8 s leaves 5 s for the final wait.
        val end = System.currentTimeMillis() + seconds * 1000
        // runUntil gives true as soon as discovery lists the sender's uuid, or false once the time
        // runs out, in which case no computer is chosen.
        if (sender != null && AppHost.runUntil(seconds * 1000) { discovered(window).any { it.uuid == sender.uuid } }) {
            val list = AppHost.openComputers(window)
            val row = AppHost.labels(list).indexOf(sender.name)
            list.getChildAt(row).findViewById<View>(R.id.row_button).performClick()
        }
        // maxOf keeps the wait at zero if the discovery wait already used up all the time.
        AppHost.runUntil(maxOf(0, end - System.currentTimeMillis()))
        report(window)
        screenshot(window.window.decorView, File("target/start-screenshot.png"))
        controller.pause().stop().destroy()
        sender?.close()
    }

    private fun startSender(): DesktopSender? {
        // sender.images is a comma-separated list of paths; blank entries, such as those from
        // stray commas, are dropped.
        val files = System.getProperty("sender.images").orEmpty().split(',').filter { it.isNotBlank() }.map(::File)
        if (files.isEmpty()) return null
        val sender = DesktopSender(InetAddress.getByName(AppHost.address), InetAddress.getLocalHost().hostName,
            System.getProperty("sender.blocked") == "true")
        for (file in files) {
            // Extensions are compared case-insensitively, so IMG.TIF counts as TIFF; every other
            // file is sent as PIXMAP.
            val tiff = file.extension.lowercase() in setOf("tif", "tiff")
            sender.send(file, if (tiff) DesktopSender.TIFF else DesktopSender.PIXMAP)
        }
        println("sender ${sender.name} started with ${files.joinToString()}")
        return sender
    }

    private fun discovered(window: MainWindow): List<Computer> =
        AppHost.field<ComputerDiscovery?>(window, "client")?.computerList.orEmpty()

    private fun report(window: MainWindow) {
        println("== Skala View on this machine (Wi-Fi address ${AppHost.address})")
        val texts = mutableListOf<String>()
        collectTexts(window.window.decorView, texts)
        println("texts: " + texts.joinToString(" | "))
        for ((name, id) in listOf("toolbar" to R.id.toolbar, "bottom toolbar" to R.id.bottom_tool_bar,
                "status bar background" to R.id.status_bar_background,
                "navigation bar background" to R.id.navigation_bar_background,
                "welcome screen" to R.id.welcome_container)) {
            println("$name: " + if (window.findViewById<View>(id).visibility == View.VISIBLE) "shown" else "hidden")
        }
        println("computers found: " + discovered(window).joinToString { it.name })
        val client: ComputerDiscovery? = AppHost.field(window, "client")
        // A missing client reads as not connecting.
        println("connected: " + (client?.isConnecting == true))
        val image: TouchImageView? = AppHost.field(window, "imageView")
        val drawable = image?.drawable
        println(if (drawable == null) "image: none"
            else "image: ${drawable.intrinsicWidth}x${drawable.intrinsicHeight} at zoom ${image.currentZoom()}")
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // A hidden view is skipped together with its whole subtree, so only what is on screen is
        // reported.
        if (!view.isShown) return
        // Line breaks are flattened so each text stays on the single report line.
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString().replace("\n", " "))
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }

    private fun screenshot(view: View, file: File) {
        // Uses the decor view's laid-out size; the NATIVE graphics mode set on the class is what
        // makes draw produce real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }
}
