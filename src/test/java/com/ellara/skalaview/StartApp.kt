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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on this machine (README): not part of the test run, only run by name. It points
 * the phone's Wi-Fi at this machine, runs MainWindow for start.seconds, prints what the screen
 * shows and saves target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        AppHost.setWifiAddress()
        val controller = AppHost.launch()
        val window = controller.get()
        val seconds = System.getProperty("start.seconds")?.toLongOrNull() ?: 8
        AppHost.runUntil(seconds * 1000)
        report(window)
        screenshot(window.window.decorView, File("target/start-screenshot.png"))
        controller.pause().stop().destroy()
    }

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
        val computers: List<Computer> = AppHost.field(window, "computers")
        println("computers found: " + computers.joinToString { it.name })
        val client: ComputerDiscovery? = AppHost.field(window, "client")
        println("connected: " + (client?.isConnecting == true))
        val image: TouchImageView? = AppHost.field(window, "imageView")
        val drawable = image?.drawable
        println(if (drawable == null) "image: none"
            else "image: ${drawable.intrinsicWidth}x${drawable.intrinsicHeight} at zoom ${image.currentZoom()}")
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString().replace("\n", " "))
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }

    private fun screenshot(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }
}
