/*
 * Tests run SkalaConnection against a loopback server thread that plays one scripted computer. The
 * script reads the app's hello and answers with a type code, and it may then stream
 * gzip-compressed image messages. SkalaConnection.connect runs on the test thread and returns only
 * once the exchange ends, so an accepted connection is ended by a watcher thread that calls
 * disconnect. Discovery events reach events through Recorder, and image callbacks reach images, so
 * each test checks both lists after connect returns.
 */
package com.ellara.skalaview.discovery

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.zip.GZIPOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The handshake and image headers of SkalaConnection, against a scripted computer. */
@RunWith(RobolectricTestRunner::class)
class SkalaConnectionTest {
    private val context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    private val images = mutableListOf<String>()
    private val discovery = ComputerDiscovery(context).apply { listener = Recorder(events) }
    private val imageListener = object : ImageListener {
        override fun onImageLoading() {
            images.add("loading")
        }

        // Records the format, the file's content read back as text, and mapLength. The expected
        // "TIFF tiff bytes 10" shows that the file holds the unzipped body and that mapLength is
        // the header's pixlen.
        override fun onImageReady(format: ImageFormat, file: File, mapLength: Int) {
            images.add("$format ${String(file.readBytes())} $mapLength")
        }
    }

    /** Connects to a computer that plays script, until it has handed over imagesExpected images. */
    private fun connect(imagesExpected: Int = 0, script: (InputStream, Socket) -> Unit): SkalaConnection {
        // Port 0 takes any free port, and the backlog of 1 suits the single client.
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        // Exactly one client is accepted, and use closes its socket once the script returns; the
        // app sees that close as the computer hanging up.
        Thread { server.accept().use { script(it.getInputStream(), it) }; server.close() }.start()
        val computer = Computer("uuid-1", "Mac", server.localPort, InetAddress.getLoopbackAddress())
        val connection = SkalaConnection(context, imageListener)
        // Polls every 20 ms until enough non-"loading" entries exist, and gives up after 10 s so a
        // short stream cannot hang the test.
        val watcher = Thread {
            val end = System.currentTimeMillis() + 10000
            while (images.count { it != "loading" } < imagesExpected && System.currentTimeMillis() < end) Thread.sleep(20)
            connection.disconnect()
        }
        // With no images expected there is no watcher, so the script's reply or its close must end
        // connect by itself.
        if (imagesExpected > 0) watcher.start()
        // ConnectionCallback is the path by which connected and blocked reports reach discovery
        // and so Recorder.
        connection.connect(computer, ConnectionCallback(computer, discovery))
        return connection
    }

    private fun readMessage(input: InputStream): String {
        val text = StringBuilder()
        // Reads one byte at a time and stops at the closing tag or at end of stream, so it never
        // consumes bytes of a following message.
        while (!text.endsWith("</skala>")) text.append(input.read().takeIf { it >= 0 }?.toChar() ?: break)
        return text.toString()
    }

    private fun answer(socket: Socket, type: Int) = socket.getOutputStream()
        .write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><skala type=\"$type\"></skala>".toByteArray())

    /**
     * len is the gzip size and pixlen is passed separately. The app must read exactly len bytes
     * after the header to find the next header.
     */
    private fun image(type: Int, body: String, pixlen: Int): ByteArray {
        val zipped = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(body.toByteArray()) } }
        return "<skala len=\"${zipped.size()}\" type=\"$type\" pixlen=\"$pixlen\"></skala>".toByteArray() + zipped.toByteArray()
    }

    @Test
    fun acceptedConnectionReadsEachImageByItsHeader() {
        var hello = ""
        var request = ""
        connect(imagesExpected = 2) { input, socket ->
            hello = readMessage(input)
            answer(socket, 100)
            request = readMessage(input)
            val out = socket.getOutputStream()
            // This header has len 0, and the expected list has no entry for it, so an empty image
            // must raise neither loading nor ready.
            out.write("<skala len=\"0\" type=\"0\" pixlen=\"0\"></skala>".toByteArray())
            // Both images go out in one write, back to back, so the parser must split them by len
            // alone.
            out.write(image(0, "tiff bytes", 10) + image(1, "pixmap bytes", 12))
            out.flush()
            // Keeps the socket open, so the watcher ends the connection rather than the computer
            // closing it.
            Thread.sleep(3000)
        }
        assertTrue(hello, hello.contains("<skala type=\"1\" name=\"") && hello.contains("compression=\"1\""))
        assertTrue(request, request.contains("<skala type=\"2\">"))
        assertEquals(listOf("connected Mac"), events)
        // After an accepted connection, isConnecting stays true; a blocked one leaves it false.
        assertTrue(discovery.isConnecting)
        assertEquals(listOf("loading", "TIFF tiff bytes 10", "loading", "PIXMAP pixmap bytes 12"), images)
    }

    /** The watcher ends a connection that misses the close after 10 s, and that one returns without failing. */
    @Test(expected = IOException::class)
    fun connectionClosedByTheComputerFails() {
        connect(imagesExpected = 1) { input, socket ->
            readMessage(input)
            answer(socket, 100)
            readMessage(input)
        }
    }

    @Test
    fun blockedConnectionReportsBlocked() {
        // The script closes right after answering 101, and connect must still return normally,
        // with only the blocked event.
        connect { input, socket ->
            readMessage(input)
            answer(socket, 101)
        }
        assertEquals(listOf("blocked Mac"), events)
        assertFalse(discovery.isConnecting)
    }

    @Test(expected = IOException::class)
    fun connectionWithoutAnswerFails() {
        try {
            // The script closes after the hello without answering; connect must throw, and the
            // finally block checks that no discovery event was sent even so.
            connect { input, _ -> readMessage(input) }
        } finally {
            assertEquals(emptyList<String>(), events)
        }
    }
}

/** Writes down the discovery events it is told of. */
class Recorder(private val events: MutableList<String>) : DiscoveryListener {
    /**
     * Only added, removed, blocked and connected are recorded, each as a word plus the computer
     * name, so tests compare strings such as "connected Mac".
     */
    override fun onPreviewReady(bitmap: Bitmap) {}
    override fun onImageTooBig() {}
    override fun onConnectionFailed(computer: Computer) {}
    override fun onUnsupportedImage() {}
    override fun onComputerAdded(computer: Computer) { events.add("added ${computer.name}") }
    override fun onComputerRemoved(computer: Computer) { events.add("removed ${computer.name}") }
    override fun onConnectBlocked(computer: Computer) { events.add("blocked ${computer.name}") }
    override fun onConnected(computer: Computer) { events.add("connected ${computer.name}") }
    override fun onImageLoading() {}
}
