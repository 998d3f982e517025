/*
 * Deferred task that calls the window's showIntro when run; SkalaEventListener queues it when a
 * connection attempt is blocked.
 */
package com.ellara.skalaview;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionBlockedRunnable implements Runnable {
    public final MainWindow window;

    @Override
    public void run() {
        MainWindow mainWindow = this.window;
        Intrinsics.checkNotNullParameter(mainWindow, "this$0");
        mainWindow.showIntro();
    }

    public ConnectionBlockedRunnable(MainWindow window) {
        this.window = window;
    }
}
