/*
 * Passes the handshake outcome for one computer on to the discovery's listener, then records it in
 * the discovery's connecting flag through static accessors. When there is no listener, only the
 * notification is skipped and the flag is still set.
 */
package com.ellara.skalaview.discovery;

import com.ellara.skalaview.util.Log2;

/**
 * The ConnectionCallback is used internally to send
 * computer connection state updates to the DiscoveryListener.
 */
public final class ConnectionCallback implements ConnectionListener {

    final Computer computer;
    final ComputerDiscovery discovery;

    ConnectionCallback(Computer computer, ComputerDiscovery discovery) {
        this.computer = computer;
        this.discovery = discovery;
    }

    @Override
    public void onBlocked() {
        Log2.debug("Connect to " + computer.getName() + " blocked.");
        DiscoveryListener listener = ComputerDiscovery.getListener(discovery);
        if (listener != null) {
            listener.onConnectBlocked(computer);
        }
        // A blocked handshake stores false here, while a successful one stores true.
        ComputerDiscovery.setConnecting(discovery, false);
    }

    @Override
    public void onSuccess() {
        Log2.debug("Connect to " + computer.getName() + " success.");
        DiscoveryListener listener = ComputerDiscovery.getListener(discovery);
        if (listener != null) {
            listener.onConnected(computer);
        }
        ComputerDiscovery.setConnecting(discovery, true);
    }
}
