/*
 * Deferred task that passes a computer reported gone by discovery to the window's
 * onComputerRemoved, mirroring SkalaAddedRunnable. The window and computer are captured at
 * construction and null-checked only when the task runs.
 */
package com.ellara.skalaview;

import com.ellara.skalaview.discovery.Computer;

import kotlin.jvm.internal.Intrinsics;

public final class SkalaRemovedRunnable implements Runnable {
    public final MainWindow window;
    public final Computer skala;

    @Override
    public void run() {
        MainWindow mainWindow = this.window;
        Computer computer = this.skala;
        Intrinsics.checkNotNullParameter(mainWindow, "this$0");
        Intrinsics.checkNotNullParameter(computer, "$skala");
        MainWindow.onComputerRemoved(mainWindow, computer);
    }

    public SkalaRemovedRunnable(MainWindow window, Computer computer) {
        this.window = window;
        this.skala = computer;
    }
}
