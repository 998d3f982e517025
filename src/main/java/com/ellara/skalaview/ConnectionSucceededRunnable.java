package com.ellara.skalaview;

import e.k.b.d_2;

/**
 * After a successful connection, refreshes the welcome and connection state, in that order.
 */
public final class ConnectionSucceededRunnable implements Runnable {
    public final MainWindow window;

    @Override
    public void run() {
        MainWindow mainWindow = this.window;
        d_2.d(mainWindow, "this$0");
        MainWindow.onWelcomeChanged(mainWindow);
        MainWindow.onConnectionChanged(mainWindow);
    }

    public ConnectionSucceededRunnable(MainWindow window) {
        this.window = window;
    }
}
