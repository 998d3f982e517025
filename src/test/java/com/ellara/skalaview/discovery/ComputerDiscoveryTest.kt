package com.ellara.skalaview.discovery

import javax.jmdns.ServiceInfo
import javax.jmdns.impl.ServiceInfoImpl
import com.ellara.skalaview.AppHost
import java.net.Inet4Address
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Collections
import javax.jmdns.JmDNS
import javax.jmdns.ServiceEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** ComputerDiscovery keeps one entry per service name and tells the listener of each change. */
@RunWith(RobolectricTestRunner::class)
class ComputerDiscoveryTest {
    /**
     * The service type carried by every event built below.
     */
    private val serviceType = "_skala_preview._tcp.local."

    /**
     * The service name is the uuid, and the shown name comes from the "name" property.
     */
    private fun event(uuid: String, name: String, port: Int): ServiceEvent = object : ServiceEvent(this) {
        override fun getDNS(): JmDNS? = null
        override fun getType(): String = serviceType
        override fun getName(): String = uuid
        override fun getInfo(): ServiceInfo = ServiceInfo.create(serviceType, uuid, port, 0, 0, mapOf("name" to name)).also {
            // the computer's address, which JmDNS sets from the answers it reads
            ServiceInfoImpl::class.java.getDeclaredMethod("addAddress", Inet4Address::class.java)
                .apply { isAccessible = true }.invoke(it, InetAddress.getByName("127.0.0.1"))
        }
        override fun clone(): ServiceEvent = this
    }

    @Test
    fun addsUpdatesAndRemovesComputers() {
        val events = mutableListOf<String>()
        val discovery = ComputerDiscovery(RuntimeEnvironment.getApplication())
        discovery.listener = Recorder(events)

        discovery.serviceResolved(event("a", "Mac A", 1000))
        discovery.serviceResolved(event("b", "Mac B", 2000))
        // The same name again replaces its entry and moves it to the end. The listener hears this
        // as another "added".
        discovery.serviceResolved(event("a", "Mac A2", 1001))
        assertEquals(listOf("b:Mac B:2000", "a:Mac A2:1001"), discovery.computerList.map { "${it.uuid}:${it.name}:${it.port}" })

        // Removal matches only by name. An unknown name changes nothing, and the listener hears
        // nothing for it.
        discovery.serviceRemoved(event("c", "Unknown", 3000))
        discovery.serviceRemoved(event("b", "", 0))
        assertEquals(listOf("a"), discovery.computerList.map { it.uuid })
        assertEquals(listOf("added Mac A", "added Mac B", "added Mac A2", "removed Mac B"), events)
    }

    @Test
    fun updateOfTheConnectedComputerReconnectsToItsNewPort() {
        AppHost.setWifiAddress()
        val accepted = mutableListOf<Int>()
        // Two loopback servers on free ports, each taking one connection.
        val servers = List(2) { ServerSocket(0, 1, InetAddress.getLoopbackAddress()) }
        for (server in servers) Thread {
            server.accept().use {
                synchronized(accepted) { accepted.add(server.localPort) }
                // Reads one byte at a time until the request's closing ">".
                while (!String(it.getInputStream().readNBytes(1)).endsWith(">")) continue
                it.getOutputStream().write("<skala type=\"100\"></skala>".toByteArray())
                // kept open until the app closes it: closing on unread bytes would reset the connection
                while (it.getInputStream().read() >= 0) continue
            }
        }.start()
        // Events arrive from other threads, so the list is synchronized.
        val events = Collections.synchronizedList(mutableListOf<String>())
        val discovery = ComputerDiscovery(RuntimeEnvironment.getApplication())
        discovery.listener = Recorder(events)
        // Discovery runs on its own thread, and the sleep gives it time to start.
        Thread(discovery).start()
        Thread.sleep(500)

        discovery.serviceResolved(event("a", "Mac A", servers[0].localPort))
        discovery.connectTo(discovery.computerList.single())
        // the update is of a computer the app is connected to, so it waits for the app to say so
        assertTrue(AppHost.runUntil(5000) { "connected Mac A" in events })
        // Same name, new port: the app should drop the first server and connect to the second.
        discovery.serviceResolved(event("a", "Mac A", servers[1].localPort))
        // room for the app's retry path: a failing connection re-requests the service for up to 3 s
        assertTrue(AppHost.runUntil(10000) { synchronized(accepted) { accepted == servers.map { it.localPort } } })
        // Stops the discovery thread and its connection.
        discovery.shutdown()
    }
}
