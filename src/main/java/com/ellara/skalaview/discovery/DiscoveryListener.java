package com.ellara.skalaview.discovery;

import android.graphics.Bitmap;

/**
 * The DiscoveryListener interface allows communicating with other components
 * about discovery changes
 */
public interface DiscoveryListener {
    void onPreviewReady(Bitmap bitmap);

    void onSearchStarted();

    void onComputerFound(Computer computer);

    void onSearchStopped();

    void onComputerLost(Computer computer);

    void onComputerUpdated(Computer computer);

    void onConnectBlocked(Computer computer);

    void onConnected(Computer computer);

    void onSearchFailed();
}
