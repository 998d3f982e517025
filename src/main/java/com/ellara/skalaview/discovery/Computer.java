/*
 * Holds one service found over MDNS: its uuid, name, port and address, all fixed at construction.
 * Two instances are equal only when all four fields match, and hashCode mixes the same four fields
 * so that equal instances hash alike.
 */
package com.ellara.skalaview.discovery;

import java.net.InetAddress;
import java.util.Objects;

/**
 * The Computer class is used to model a service that is registered
 * via MDNS. It stores the uuid, name and port of the service as well
 * as its ip address.
 */
public final class Computer {

    private final String uuid;
    private final String name;
    private final int port;
    private final InetAddress inetAddress;

    public Computer(String uuid, String name, int port, InetAddress inetAddress) {
        this.uuid = uuid;
        this.name = name;
        this.port = port;
        this.inetAddress = inetAddress;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }

    public String getName() {
        return name;
    }

    public int getPort() {
        return port;
    }

    public String getUuid() {
        return uuid;
    }

    public String getIdentifier() {
        return uuid;
    }

    public String getDisplayName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Computer)) {
            return false;
        }
        Computer computer = (Computer) o;
        // Objects.equals treats two null fields as equal, so two instances that both have no
        // address can still match.
        if (!Objects.equals(uuid, computer.uuid)) {
            return false;
        }
        if (!Objects.equals(name, computer.name)) {
            return false;
        }
        if (port != computer.port) {
            return false;
        }
        if (!Objects.equals(inetAddress, computer.inetAddress)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash;
        hash = 31 * uuid.hashCode();
        hash = 31 * (hash + name.hashCode()) + port;
        // A null address adds nothing, since hash * 31 equals 31 * hash + 0. Example: a uuid hash
        // of 1, a name hash of 2 and port 3 give 31, then 31 * 33 + 3 = 1026, then 31806.
        if (inetAddress == null) {
            hash *= 31;
        } else {
            hash = 31 * hash + inetAddress.hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        return "Computer(uuid=" + uuid + ", name=" + name + ", port=" + port + ", inetAddress=" + inetAddress + ')';
    }
}
