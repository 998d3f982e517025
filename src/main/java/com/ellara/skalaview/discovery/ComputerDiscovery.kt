/*
 * Browses the local network for the preview service over multicast DNS and keeps the list of
 * resolved computers. It also manages one connection to a chosen computer at a time. run must
 * execute on its own thread: it prepares a Looper, acquires a multicast lock, starts JmDNS and
 * then loops. connectTo and shutdown post their work onto that loop. JmDNS callbacks add, replace
 * or remove Computer entries and pass each change to the listener, while decoded preview images
 * reach the listener through onImageReady.
 */
package com.ellara.skalaview.discovery

import android.content.Context
import android.graphics.Bitmap
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import com.ellara.skalaview.util.ImageDecoder
import com.ellara.skalaview.util.Log2
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.util.Timer
import javax.jmdns.JmDNS
import javax.jmdns.ServiceEvent
import javax.jmdns.ServiceListener
import javax.jmdns.impl.JmDNSImpl
import org.beyka.tiffbitmapfactory.TiffBitmapFactory

class ComputerDiscovery(private val context: Context) : Runnable,
    ServiceListener,
    ImageListener {

    var listener: DiscoveryListener? = null
    private val computers: MutableList<Computer> = mutableListOf()
    private var jmDns: JmDNS? = null
    /**
     * Stays null until run has prepared the Looper, so work posted before then through
     * handler?.post is silently skipped.
     */
    private var handler: Handler? = null
    private var multicastLock: WifiManager.MulticastLock? = null
    private var connection: SkalaConnection? = null
    /**
     * Set as soon as connectTo is called, before the posted connect has run, and cleared by
     * disconnect, by a failed connect or through setConnecting.
     */
    private var connecting = false

    val computerList: List<Computer>
        get() = computers

    val isConnecting: Boolean
        get() = connecting

    override fun serviceAdded(event: ServiceEvent) {
        // Asks JmDNS to resolve the new service, waiting at most 3000 ms; a successful resolve
        // arrives through serviceResolved.
        jmDns?.requestServiceInfo(SERVICE_TYPE_PREVIEW, event.name, true, 3000)
        Log2.debug("requestServiceInfo: " + event.name)
        // Try again after a few seconds.
        Timer().schedule(ResendQueryTask(this, event), 4000)
    }

    /**
     * The previous connection is dropped at once, on the caller's thread, but the new
     * SkalaConnection is built and connected on the discovery thread, so calls made before run has
     * set handler do nothing beyond setting connecting.
     */
    fun connectTo(computer: Computer) {
        connecting = true
        connection?.disconnect()
        handler?.post {
            try {
                Log2.debug("Connect to " + computer.name + " clicked.")
                connection = SkalaConnection(context, this@ComputerDiscovery)
                connection!!.connect(computer, ConnectionCallback(computer, this))
            } catch (e: IOException) {
                Log2.logError(e)
                connection?.disconnect()
                connection = null
                connecting = false
                // On failure the listener is told and the computer's service info re-requested, so
                // it can be retried.
                listener?.onConnectionFailed(computer)
                // Resend the query for this computer
                Log2.debug("Retry connection")
                jmDns?.requestServiceInfo(
                    SERVICE_TYPE_PREVIEW,
                    computer.uuid,
                    true,
                    3000
                )
            }
        }
    }

    /**
     * Safe to call with no connection; it only resets the state that connectTo set.
     */
    fun disconnect() {
        connection?.disconnect()
        connection = null
        connecting = false
    }

    /**
     * The listener is cleared first, so no callbacks reach it during teardown. The JmDNS teardown
     * is posted to the thread that created it, and the finally block releases the lock and quits
     * the looper even if close throws, which lets run return.
     */
    fun shutdown() {
        listener = null
        connection?.disconnect()
        if (handler == null) return
        handler?.post {
            try {
                jmDns?.removeServiceListener(SERVICE_TYPE_PREVIEW, this)
                jmDns?.close()
                jmDns = null
            } catch (e: Exception) {
                Log2.logError(e)
            } finally {
                multicastLock?.release()
                multicastLock = null
                Looper.myLooper()?.quit()
            }
        }
    }

    /**
     * The event's computer is used only for its uuid to find the stored entry, and an unknown
     * service is ignored. A connection to the removed computer is closed before the entry is
     * dropped and the listener told.
     */
    override fun serviceRemoved(event: ServiceEvent) {
        val computer = createComputerFromServiceEvent(event)
        val storedComputer = computers.find { it.uuid == computer.uuid } ?: return
        Log2.debug("serviceRemoved $storedComputer")
        if (connection?.computer == storedComputer) {
            disconnect()
        }
        computers.remove(storedComputer)
        listener?.onComputerRemoved(storedComputer)
    }

    /**
     * A resolve for a uuid already listed replaces the old entry instead of adding a second one,
     * so repeated resolves of the same service keep one entry per uuid.
     */
    override fun serviceResolved(event: ServiceEvent) {
        val computer = createComputerFromServiceEvent(event)
        Log2.debug("serviceResolved $computer")
        val existingComputer = computers.find { it.uuid == computer.uuid }
        if (existingComputer != null) {
            Log2.debug("This is an update to an existing node, not a new one")
            computers.remove(existingComputer)
            // If we already have a connection to this computer, reconnect
            val connectedComputer = connection?.computer
            if (connectedComputer?.uuid == computer.uuid) {
                disconnect()
                // Reconnecting with the newly resolved computer picks up its current address and
                // port.
                connectTo(computer)
            }
        }
        computers.add(computer)
        Log2.debug("properName ${computer.name}")
        listener?.onComputerAdded(computer)
    }

    override fun onImageLoading() {
        listener?.onImageLoading()
    }

    override fun onImageReady(imageType: ImageFormat, imageFile: File, targetSize: Int) {
        // The listener is read once into a local, so a shutdown that clears the field mid-decode
        // does not affect this call; with no listener nothing is decoded.
        val listener = listener ?: return
        if (ImageFormat.TIFF == imageType) {
            var bitmap: Bitmap?
            try {
                bitmap = TiffBitmapFactory.decodeFile(imageFile, TiffBitmapFactory.Options())
                // A TIFF that decodes to null is dropped without telling the listener.
                if (bitmap == null) return
            } catch (e: OutOfMemoryError) {
                // Running out of memory, whether while decoding or while the listener handles the
                // bitmap, requests a collection and is reported as onImageTooBig.
                System.gc()
                listener.onImageTooBig()
                return
            } catch (e: Throwable) {
                Log2.logError(e)
                return
            }
            try {
                listener.onPreviewReady(bitmap)
            } catch (e: OutOfMemoryError) {
                System.gc()
                listener.onImageTooBig()
            } catch (e: Throwable) {
                Log2.logError(e)
            }
        } else {
            var bitmap: Bitmap
            try {
                // Non-TIFF formats are decoded by ImageDecoder at targetSize; an IOException there
                // is reported as an unsupported image.
                bitmap = ImageDecoder.decodePixmap(imageFile, targetSize, 1)
                listener.onPreviewReady(bitmap)
            } catch (e: IOException) {
                Log2.logError(e)
                listener.onUnsupportedImage()
            } catch (e: OutOfMemoryError) {
                System.gc()
                listener.onImageTooBig()
            }
        }
    }

    /**
     * Blocks in Looper.loop until shutdown quits the looper.
     */
    override fun run() {
        try {
            Looper.prepare()
            val myLooper = Looper.myLooper() ?: return
            handler = Handler(myLooper)
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val connectionInfo = wifiManager.connectionInfo
            val ipInt = connectionInfo.ipAddress
            // Zero means Wi-Fi has no address, and run then returns before starting JmDNS or
            // looping.
            if (ipInt == 0) {
                return
            }
            // WifiManager gives the address as a little-endian int, so the lowest byte is the
            // first octet: 0x0101A8C0 becomes 192.168.1.1.
            val ipAddr = ByteArray(4)
            ipAddr[0] = (ipInt and 0xFF).toByte()
            ipAddr[1] = ((ipInt shr 8) and 0xFF).toByte()
            ipAddr[2] = ((ipInt shr 16) and 0xFF).toByte()
            ipAddr[3] = ((ipInt shr 24) and 0xFF).toByte()
            val ip = InetAddress.getByAddress(ipAddr)
            multicastLock = wifiManager.createMulticastLock("SkalaView WIFI lock")
            // Reference counted, so the single release in shutdown, or in the catch below, balances
            // this single acquire.
            multicastLock?.setReferenceCounted(true)
            multicastLock?.acquire()
            // JmDNS binds to the Wi-Fi address found above rather than to a default interface.
            jmDns = JmDNSImpl(ip, "Browser", 0L)
            jmDns?.addServiceListener(SERVICE_TYPE_PREVIEW, this)
            Looper.loop()
        } catch (e: Exception) {
            Log2.logError(e)
            // Without the loop shutdown's posted release never runs, so the lock is released here.
            if (multicastLock?.isHeld == true) multicastLock?.release()
        }
    }

    companion object {
        private const val SERVICE_TYPE_PREVIEW = "_skala_preview._tcp.local."

        // Called from ConnectionCallback and ResendQueryTask.
        @JvmStatic fun getListener(discovery: ComputerDiscovery) = discovery.listener
        @JvmStatic fun setConnecting(discovery: ComputerDiscovery, connecting: Boolean) { discovery.connecting = connecting }
        @JvmStatic fun getJmDns(discovery: ComputerDiscovery) = discovery.jmDns
        @JvmStatic fun getComputers(discovery: ComputerDiscovery): List<Computer> = discovery.computers

        /**
         * Prefers the first IPv4 address, falls back to any address, and yields null when the
         * service lists none; a missing name property gives an empty name.
         */
        private fun createComputerFromServiceEvent(event: ServiceEvent): Computer {
            val computerIpAddress: InetAddress? =
                event.info.inet4Addresses.firstOrNull() ?: event.info.inetAddresses.firstOrNull()
            val name = event.info.getPropertyString("name") ?: ""
            return Computer(event.name, name, event.info.port, computerIpAddress)
        }
    }
}
