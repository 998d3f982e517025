/*
 * Deferred task that passes a newly discovered computer to the window's onComputerAdded.
 * SkalaEventListener builds it so the discovery argument reaches the window through runOnUiThread,
 * and both captured fields are null-checked only at run time.
 */
package com.ellara.skalaview;

import com.ellara.skalaview.discovery.Computer;

import kotlin.jvm.internal.Intrinsics;

public final class SkalaAddedRunnable implements Runnable {
    public final MainWindow window;
    public final Computer skala;

    @Override
    public void run() {
        MainWindow mainWindow = this.window;
        Computer computer = this.skala;
        Intrinsics.checkNotNullParameter(mainWindow, "this$0");
        Intrinsics.checkNotNullParameter(computer, "$skala");
        MainWindow.onComputerAdded(mainWindow, computer);
    }

    public SkalaAddedRunnable(MainWindow window, Computer computer) {
        this.window = window;
        this.skala = computer;
    }
}
