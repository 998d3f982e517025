/*
 * Deferred task queued by ColourBlindCallback after a filter change; it calls the window's
 * refreshFilter with true as its second argument.
 */
package com.ellara.skalaview;

import kotlin.jvm.internal.Intrinsics;

public final class SetWindowFlagRunnable implements Runnable {
    public final MainWindow window;

    @Override
    public void run() {
        MainWindow mainWindow = this.window;
        Intrinsics.checkNotNullParameter(mainWindow, "this$0");
        MainWindow.refreshFilter(mainWindow, true);
    }

    public SetWindowFlagRunnable(MainWindow window) {
        this.window = window;
    }
}
