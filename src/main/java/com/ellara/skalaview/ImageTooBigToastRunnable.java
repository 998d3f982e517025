/*
 * Deferred task that shows a short toast saying the image is too big for this device; it is queued
 * through runOnUiThread because Toast must be shown from a looper thread.
 */
package com.ellara.skalaview;

import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

public final class ImageTooBigToastRunnable implements Runnable {
    public final MainWindow window;

    @Override
    public void run() {
        MainWindow mainWindow = this.window;
        Intrinsics.checkNotNullParameter(mainWindow, "this$0");
        Toast.makeText(mainWindow, "Image too big to show\non this device.", Toast.LENGTH_SHORT).show();
    }

    public ImageTooBigToastRunnable(MainWindow window) {
        this.window = window;
    }
}
