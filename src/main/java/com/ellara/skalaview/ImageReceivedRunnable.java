/*
 * Deferred task that carries one received preview bitmap to the window's onBitmapLoaded.
 * SkalaEventListener creates one per image, and both fields are null-checked only when it runs.
 */
package com.ellara.skalaview;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class ImageReceivedRunnable implements Runnable {
    public final MainWindow window;
    public final Bitmap image;

    @Override
    public void run() {
        MainWindow mainWindow = this.window;
        Bitmap bitmap = this.image;
        Intrinsics.checkNotNullParameter(mainWindow, "this$0");
        Intrinsics.checkNotNullParameter(bitmap, "$image");
        MainWindow.onBitmapLoaded(mainWindow, bitmap);
    }

    public ImageReceivedRunnable(MainWindow window, Bitmap bitmap) {
        this.window = window;
        this.image = bitmap;
    }
}
