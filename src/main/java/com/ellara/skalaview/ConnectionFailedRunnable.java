package com.ellara.skalaview;

import e.k.b.d_2;

/**
 * After a failed connection, refreshes the welcome and connection state, in that order.
 */
public final class ConnectionFailedRunnable implements Runnable {
    public final MainWindow window;

    @Override
    public void run() {
        MainWindow mainWindow = this.window;
        d_2.d(mainWindow, "this$0");
        MainWindow.onWelcomeChanged(mainWindow);
        MainWindow.onConnectionChanged(mainWindow);
    }

    public ConnectionFailedRunnable(MainWindow window) {
        this.window = window;
    }
}
