package com.ellara.skalaview;

import android.widget.Toast;

import e.k.b.d_2;

/**
 * Tells the user the received image cannot be shown on this device.
 */
public final class ImageTooBigToastRunnable implements Runnable {
    public final MainWindow window;

    @Override
    public void run() {
        MainWindow mainWindow = this.window;
        d_2.d(mainWindow, "this$0");
        // Duration 0 is a short toast.
        Toast.makeText(mainWindow, "Image too big to show\non this device.", 0).show();
    }

    public ImageTooBigToastRunnable(MainWindow window) {
        this.window = window;
    }
}
