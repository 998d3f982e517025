package com.ellara.skalaview;

import com.ellara.skalaview.discovery.Computer;

import e.k.b.d_2;

/**
 * Posts a newly added computer to the window; it must run on the UI thread.
 */
public final class SkalaAddedRunnable implements Runnable {
    public final MainWindow window;
    public final Computer skala;

    @Override
    public void run() {
        MainWindow mainWindow = this.window;
        Computer computer = this.skala;
        // Both captured values must be non-null or this throws before updating the window.
        d_2.d(mainWindow, "this$0");
        d_2.d(computer, "$skala");
        MainWindow.onComputerAdded(mainWindow, computer);
    }

    public SkalaAddedRunnable(MainWindow window, Computer computer) {
        this.window = window;
        this.skala = computer;
    }
}
