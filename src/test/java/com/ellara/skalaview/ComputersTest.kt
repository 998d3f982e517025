/*
 * Drives MainWindow under Robolectric against DesktopSender instances bound to the phone's Wi-Fi
 * address, checking discovery, the computers popup, connecting, blocking, remembering the last
 * computer in preferences and showing received images. Each test starts its own senders, tracked
 * in senders so that stop closes them even after a failed assertion; a test that closes a sender
 * itself clears the list so stop skips it. Waits go through AppHost.runUntil with generous limits,
 * and each test ends by pausing, stopping and destroying its controller.
 */
package com.ellara.skalaview

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.TextView
import com.ellara.skalaview.discovery.Computer
import com.ellara.skalaview.discovery.ComputerDiscovery
import com.ellara.skalaview.util.TouchImageView
import java.awt.image.BufferedImage
import java.io.File
import java.net.InetAddress
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import sender.DesktopSender

/** Find, connect to and receive from the sender stand-in on this machine, through MainWindow. */
@RunWith(RobolectricTestRunner::class)
class ComputersTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val senders = mutableListOf<DesktopSender>()
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Sets the shadow WifiManager's address before each launch, so the app sees the same address
     * that sender() binds each DesktopSender to.
     */
    @Before
    fun wifi() = AppHost.setWifiAddress()

    @After
    fun stop() = senders.forEach { it.close() }

    private fun sender(name: String, blocked: Boolean = false) =
        DesktopSender(InetAddress.getByName(AppHost.address), name, blocked).also { senders.add(it) }

    /**
     * Polls up to 20 s for the window's discovery client to list a computer with this sender's
     * uuid and name; the client is read by reflection and may be null, which counts as not found.
     */
    private fun found(window: MainWindow, sender: DesktopSender) = AppHost.runUntil(20000) {
        AppHost.field<ComputerDiscovery?>(window, "client")?.computerList
            ?.any { it.uuid == sender.uuid && it.name == sender.name } == true
    }

    /**
     * Searches from welcome_container because message_text is also an id in main_layout, so a
     * lookup from the window root could return a different view.
     */
    private fun welcomeText(window: MainWindow) =
        window.findViewById<View>(R.id.welcome_container).findViewById<TextView>(R.id.message_text).text.toString()

    /**
     * Compares the resource id the computer icon's background was created from, as recorded by
     * Robolectric's shadow drawable.
     */
    private fun computerIcon(window: MainWindow) =
        shadowOf(window.findViewById<View>(R.id.computer_icon).background).createdFromResId

    @Test
    fun findsComputersAndLosesThem() {
        val controller = AppHost.launch()
        val window = controller.get()
        var list = AppHost.openComputers(window)
        // With no sender running the list holds only the Photos row, and the no-computers label
        // shows.
        assertEquals(listOf("Open in Photos"), AppHost.labels(list))
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.no_computers_label).visibility)
        ShadowDialog.getLatestDialog().dismiss()

        val mac = sender("Studio Mac")
        assertTrue(found(window, mac))
        list = AppHost.openComputers(window)
        assertEquals(listOf("Studio Mac", "Open in Photos"), AppHost.labels(list))
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.no_computers_label).visibility)
        ShadowDialog.getLatestDialog().dismiss()

        mac.close()
        senders.clear()
        // The list is read once and polled in place, so the wait relies on the window changing
        // this same list object rather than replacing it.
        val computers: List<Computer> = AppHost.field(window, "computers")
        assertTrue(AppHost.runUntil(10000) { computers.isEmpty() })
        assertEquals(View.VISIBLE, window.findViewById<View>(R.id.welcome_container).visibility)

        // Pausing drops the discovery client and resuming creates a new one.
        controller.pause()
        assertNull(AppHost.field(window, "client"))
        controller.resume()
        assertNotNull(AppHost.field(window, "client"))
        controller.pause().stop().destroy()
    }

    @Test
    fun connectsRemembersReconnectsAndDisconnects() {
        val mac = sender("Studio Mac")
        var controller = AppHost.launch()
        var window = controller.get()
        assertTrue(found(window, mac))
        // Row 0 is the only computer found; its row_button starts the connection.
        AppHost.openComputers(window).getChildAt(0).findViewById<View>(R.id.row_button).performClick()
        assertTrue(AppHost.runUntil(10000) { welcomeText(window).startsWith("Connected to Studio Mac") })
        assertEquals(R.drawable.icon_computer_connected, computerIcon(window))
        assertEquals(mac.uuid, PreferencesKt.getLastComputerUuid(context))
        assertEquals("Studio Mac", PreferencesKt.getLastComputerName(context))
        controller.pause().stop().destroy()

        // a later start reconnects by itself once the computer is found
        controller = AppHost.launch()
        window = controller.get()
        // No row is clicked here: the uuid and name saved by the first run are what lead to
        // reconnecting.
        assertTrue(AppHost.runUntil(20000) { welcomeText(window).startsWith("Connected to Studio Mac") })

        // the connected icon disconnects and forgets the computer
        val row = AppHost.openComputers(window).getChildAt(0)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.connected).visibility)
        row.findViewById<View>(R.id.connected).performClick()
        AppHost.runUntil(500)
        assertFalse(AppHost.field<ComputerDiscovery>(window, "client").isConnecting)
        assertNull(PreferencesKt.getLastComputerUuid(context))
        assertEquals(R.drawable.icon_computer, computerIcon(window))
        assertTrue(welcomeText(window).startsWith("To connect"))
        controller.pause().stop().destroy()
    }

    @Test
    fun blockedAndFailedConnections() {
        val blocking = sender("Locked Mac", blocked = true)
        val controller = AppHost.launch()
        val window = controller.get()
        assertTrue(found(window, blocking))
        AppHost.openComputers(window).getChildAt(0).findViewById<View>(R.id.row_button).performClick()
        // Waits for the blocked dialog by looking for its okBlocked button in the latest dialog,
        // which may be null before any dialog has been shown.
        assertTrue(AppHost.runUntil(10000) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.okBlocked) != null })
        assertEquals(View.VISIBLE, window.findViewById<View>(R.id.welcome_container).visibility)
        assertTrue(welcomeText(window).startsWith("To connect"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.okBlocked).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // a computer that went away before the connection refuses it
        val row = AppHost.openComputers(window).getChildAt(0)
        // The row is fetched while the computer is still listed, then the sender closes, so the
        // click reaches a computer that no longer answers.
        blocking.close()
        senders.clear()
        row.findViewById<View>(R.id.row_button).performClick()
        assertTrue(AppHost.runUntil(10000) { computerIcon(window) == R.drawable.icon_computer })
        assertFalse(AppHost.field<ComputerDiscovery>(window, "client").isConnecting)
        assertTrue(welcomeText(window).startsWith("To connect"))
        controller.pause().stop().destroy()
    }

    @Test
    fun showsReceivedImages() {
        val mac = sender("Studio Mac")
        // Saving the sender's uuid and name before launch makes the window connect on start
        // without opening the popup.
        PreferencesKt.setLastComputerUuid(mac.uuid, context)
        PreferencesKt.setLastComputerName(mac.name, context)
        val controller = AppHost.launch()
        val window = controller.get()
        assertTrue(AppHost.runUntil(20000) { welcomeText(window).startsWith("Connected to") })

        // The same PNG file is sent with the TIFF and then the PIXMAP type; awaitImage requires
        // each to show as 400 by 600.
        mac.send(picture(400, 600), DesktopSender.TIFF)
        var view = awaitImage(window, null)
        // Pixel (10, 10) must be the fill colour 0xcc3311 written by picture, with full alpha
        // added.
        assertEquals(0xffcc3311.toInt(), (view.drawable as BitmapDrawable).bitmap.getPixel(10, 10))
        assertEquals(View.GONE, window.findViewById<View>(R.id.welcome_container).visibility)
        assertEquals(View.VISIBLE, window.findViewById<View>(R.id.bottom_tool_bar).visibility)

        // Zoom 2 centred at 30% across and 40% down must survive the next image: the new view
        // keeps the zoom within 0.001 and the centre within 0.01.
        view.setZoom(2f, 0.3f, 0.4f)
        mac.send(picture(400, 600), DesktopSender.PIXMAP)
        // Passing the old view makes awaitImage wait for a new TouchImageView object, not just any
        // image.
        view = awaitImage(window, view)
        assertEquals(0xffcc3311.toInt(), (view.drawable as BitmapDrawable).bitmap.getPixel(10, 10))
        assertEquals(2f, view.currentZoom(), 0.001f)
        assertEquals(0.3f, view.currentCenter().x, 0.01f)
        assertEquals(0.4f, view.currentCenter().y, 0.01f)

        // a pixmap the decoder rejects warns once about the version
        val unsupported = byteArrayOf(0, 0, 0, 0, 4, 0, 0, 0, 4, 0, 0, 0, 12, 2, 3, 8) + ByteArray(48)
        mac.send(unsupported, DesktopSender.PIXMAP)
        assertTrue(AppHost.runUntil(10000) { ShadowAlertDialog.getLatestAlertDialog() != null })
        assertEquals("Unsupported Version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        // Sending the same bytes again must raise no second alert: after 1.5 s, counting only
        // AlertDialogs among all shown dialogs, there is one.
        mac.send(unsupported, DesktopSender.PIXMAP)
        AppHost.runUntil(1500)
        assertEquals(1, ShadowAlertDialog.getShownDialogs().count { it is android.app.AlertDialog })
        controller.pause().stop().destroy()
    }

    private fun awaitImage(window: MainWindow, previous: TouchImageView?): TouchImageView {
        assertTrue(AppHost.runUntil(20000) {
            AppHost.field<TouchImageView?>(window, "imageView").let { it != null && it !== previous }
        })
        val view: TouchImageView = AppHost.field(window, "imageView")
        // Both sizes are checked on every received image, so swapped width and height would fail
        // here.
        assertEquals(400, view.drawable.intrinsicWidth)
        assertEquals(600, view.drawable.intrinsicHeight)
        return view
    }

    /**
     * Fills every pixel with one colour through java.awt on the test JVM and saves a PNG in the
     * temporary folder, which the rule deletes after the test.
     */
    private fun picture(width: Int, height: Int): File {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until height) for (x in 0 until width) image.setRGB(x, y, 0xcc3311)
        return folder.newFile().also { ImageIO.write(image, "png", it) }
    }
}
