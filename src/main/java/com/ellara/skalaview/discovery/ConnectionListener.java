package com.ellara.skalaview.discovery;

/**
 * Callback interface for connection state changes
 */
public interface ConnectionListener {
    /**
     * Called from connect() when Skala answers the handshake with type 101.
     */
    void onBlocked();

    /**
     * Called on type 100, before preview images are requested.
     */
    void onSuccess();
}
