package com.ellara.skalaview;

import android.graphics.Bitmap;

import e.k.b.d_2;

/**
 * Hands a received bitmap to the window on the UI thread.
 */
public final class ImageReceivedRunnable implements Runnable {
    public final MainWindow window;
    public final Bitmap image;

    @Override
    public void run() {
        MainWindow mainWindow = this.window;
        Bitmap bitmap = this.image;
        // Both the window and bitmap must be non-null, otherwise this throws.
        d_2.d(mainWindow, "this$0");
        d_2.d(bitmap, "$image");
        MainWindow.onBitmapLoaded(mainWindow, bitmap);
    }

    public ImageReceivedRunnable(MainWindow window, Bitmap bitmap) {
        this.window = window;
        this.image = bitmap;
    }
}
