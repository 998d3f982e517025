package com.ellara.skalaview;

import e.k.b.d_2;

/**
 * Runs the filter refresh with a true flag, posted to the UI thread.
 */
public final class SetWindowFlagRunnable implements Runnable {
    public final MainWindow window;

    @Override
    public void run() {
        MainWindow mainWindow = this.window;
        // Fails fast if the captured window is null.
        d_2.d(mainWindow, "this$0");
        MainWindow.refreshFilter(mainWindow, true);
    }

    public SetWindowFlagRunnable(MainWindow window) {
        this.window = window;
    }
}
