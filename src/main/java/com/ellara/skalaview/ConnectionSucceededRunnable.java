/*
 * Deferred task queued after a successful connection. It calls the same two window methods in the
 * same order as the failure task, so the window's own state must tell the outcomes apart.
 */
package com.ellara.skalaview;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionSucceededRunnable implements Runnable {
    public final MainWindow window;

    @Override
    public void run() {
        MainWindow mainWindow = this.window;
        Intrinsics.checkNotNullParameter(mainWindow, "this$0");
        MainWindow.onWelcomeChanged(mainWindow);
        MainWindow.onConnectionChanged(mainWindow);
    }

    public ConnectionSucceededRunnable(MainWindow window) {
        this.window = window;
    }
}
