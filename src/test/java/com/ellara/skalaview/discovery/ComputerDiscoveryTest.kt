package com.ellara.skalaview.discovery

import android.graphics.Bitmap
import javax.jmdns.ServiceInfo
import javax.jmdns.JmDNS
import javax.jmdns.ServiceEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** ComputerDiscovery keeps one entry per service name and tells the listener of each change. */
@RunWith(RobolectricTestRunner::class)
class ComputerDiscoveryTest {
    private val serviceType = "_skala_preview._tcp.local."

    private fun event(uuid: String, name: String, port: Int): ServiceEvent = object : ServiceEvent(this) {
        override fun getDNS(): JmDNS? = null
        override fun getType(): String = serviceType
        override fun getName(): String = uuid
        override fun getInfo(): ServiceInfo = ServiceInfo.create(serviceType, uuid, port, 0, 0, mapOf("name" to name))
        override fun clone(): ServiceEvent = this
    }

    @Test
    fun addsUpdatesAndRemovesComputers() {
        val events = mutableListOf<String>()
        val discovery = ComputerDiscovery(RuntimeEnvironment.getApplication())
        discovery.listener = object : DiscoveryListener {
            override fun onPreviewReady(bitmap: Bitmap) {}
            override fun onSearchStarted() {}
            override fun onComputerFound(computer: Computer) {}
            override fun onSearchStopped() {}
            override fun onComputerLost(computer: Computer) { events.add("added ${computer.name}:${computer.port}") }
            override fun onComputerUpdated(computer: Computer) { events.add("removed ${computer.name}") }
            override fun onConnectBlocked(computer: Computer) {}
            override fun onConnected(computer: Computer) {}
            override fun onSearchFailed() {}
        }

        discovery.serviceResolved(event("a", "Mac A", 1000))
        discovery.serviceResolved(event("b", "Mac B", 2000))
        discovery.serviceResolved(event("a", "Mac A2", 1001))
        assertEquals(listOf("b:Mac B:2000", "a:Mac A2:1001"), discovery.computerList.map { "${it.uuid}:${it.name}:${it.port}" })

        discovery.serviceRemoved(event("c", "Unknown", 3000))
        discovery.serviceRemoved(event("b", "", 0))
        assertEquals(listOf("a"), discovery.computerList.map { it.uuid })
        assertEquals(listOf("added Mac A:1000", "added Mac B:2000", "added Mac A2:1001", "removed Mac B"), events)
    }
}
