/*
 * Deferred task queued when an unsupported image arrives; it calls the window's
 * showUnsupportedVersionDialog.
 */
package com.ellara.skalaview;

import kotlin.jvm.internal.Intrinsics;

public final class UnsupportedImageRunnable implements Runnable {
    public final MainWindow window;

    @Override
    public void run() {
        MainWindow mainWindow = this.window;
        Intrinsics.checkNotNullParameter(mainWindow, "this$0");
        MainWindow.showUnsupportedVersionDialog(mainWindow);
    }

    public UnsupportedImageRunnable(MainWindow window) {
        this.window = window;
    }
}
