/*
 * Runs on a timer to ask JmDNS again about a service event whose computer has not been recorded
 * yet. It builds a Computer from the event and looks for that uuid in the discovery's computer
 * list. It sends a fresh persistent service-info request only when no entry matches. It does
 * nothing when the discovery has no JmDNS instance.
 */
package com.ellara.skalaview.discovery;

import com.ellara.skalaview.util.Log2;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;

/**
 * The ResendQueryTask asks JmDNS again for a service whose computer
 * is not yet among the known computers.
 */
public final class ResendQueryTask extends TimerTask {

    final ComputerDiscovery discovery;
    final ServiceEvent event;

    ResendQueryTask(ComputerDiscovery discovery, ServiceEvent event) {
        this.discovery = discovery;
        this.event = event;
    }

    @Override
    public void run() {
        JmDNS jmDns = ComputerDiscovery.getJmDns(discovery);
        if (jmDns == null) {
            return;
        }

        ServiceEvent event = this.event;
        /// Create a new computer using the event.
        InetAddress inet4Address = kotlin.collections.ArraysKt.firstOrNull(event.getInfo().getInet4Addresses());
        if (inet4Address == null) {
            inet4Address = kotlin.collections.ArraysKt.firstOrNull(event.getInfo().getInetAddresses());
        }
        String name = event.getInfo().getPropertyString("name");
        if (name == null) {
            name = "";
        }
        String uuid = event.getName();
        Computer computer = new Computer(uuid, name, event.getInfo().getPort(),
                inet4Address);

        /// See if this computer is known.
        List<Computer> computers = ComputerDiscovery.getComputers(discovery);
        // Only the uuid is compared, so a known computer with a new address or port still counts
        // as a match.
        boolean matchFound = false;
        if (!(computers instanceof Collection && computers.isEmpty())) {
            Iterator<Computer> iterator = computers.iterator();
            while (iterator.hasNext()) {
                if (java.util.Objects.equals((iterator.next()).getUuid(), computer.getUuid())) {
                    matchFound = true;
                    break;
                }
            }
        }
        // The request uses the event's service name under the preview service type, with a 3000 ms
        // timeout.
        if (!matchFound) {
            /// Computer hasn't responded since the last query.
            Log2.debug("Service never responded, asking again");
            /// Ask for it again.
            jmDns.requestServiceInfo("_skala_preview._tcp.local.", event.getName(), true, 3000l);
        }
    }
}
