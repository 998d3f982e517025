package com.ellara.skalaview.discovery;

import android.graphics.Bitmap;

/**
 * The DiscoveryListener interface allows communicating with other components
 * about discovery changes
 */
public interface DiscoveryListener {
    void onPreviewReady(Bitmap bitmap);

    void onImageTooBig();

    void onConnectionFailed(Computer computer);

    void onUnsupportedImage();

    void onComputerAdded(Computer computer);

    void onComputerRemoved(Computer computer);

    /**
     * Called by ConnectionCallback when Skala blocks the handshake. onConnected follows a
     * successful handshake.
     */
    void onConnectBlocked(Computer computer);

    void onConnected(Computer computer);

    void onImageLoading();
}
