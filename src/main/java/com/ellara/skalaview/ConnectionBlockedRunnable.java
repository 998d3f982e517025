package com.ellara.skalaview;

import e.k.b.d_2;

/**
 * Returns the window to its intro screen when a connection is blocked.
 */
public final class ConnectionBlockedRunnable implements Runnable {
    public final MainWindow window;

    @Override
    public void run() {
        MainWindow mainWindow = this.window;
        d_2.d(mainWindow, "this$0");
        mainWindow.showIntro();
    }

    public ConnectionBlockedRunnable(MainWindow window) {
        this.window = window;
    }
}
