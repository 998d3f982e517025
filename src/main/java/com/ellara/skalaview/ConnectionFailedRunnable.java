/*
 * Deferred task queued by SkalaEventListener after a failed connection; it calls the window's
 * onWelcomeChanged, then onConnectionChanged.
 */
package com.ellara.skalaview;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionFailedRunnable implements Runnable {
    public final MainWindow window;

    @Override
    public void run() {
        MainWindow mainWindow = this.window;
        Intrinsics.checkNotNullParameter(mainWindow, "this$0");
        MainWindow.onWelcomeChanged(mainWindow);
        MainWindow.onConnectionChanged(mainWindow);
    }

    public ConnectionFailedRunnable(MainWindow window) {
        this.window = window;
    }
}
