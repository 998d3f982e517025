/*
 * Each discovery event is logged through Log2 and answered by building a small runnable bound to
 * the window, which goes to runOnUiThread so window code does not run on the calling thread. Only
 * the added and removed events forward their computer; the connected, failed and blocked events
 * check it for null and then drop it. Success and failure post runnables that call the same two
 * window methods. Image loading posts the shared no-op.
 */
package com.ellara.skalaview;

import android.graphics.Bitmap;

import com.ellara.skalaview.discovery.Computer;
import com.ellara.skalaview.discovery.DiscoveryListener;
import com.ellara.skalaview.util.Log2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Turns discovery callbacks into work on the window's UI thread.
 */
public final class SkalaEventListener implements DiscoveryListener {
    /**
     * The only state, fixed at construction and shared by every runnable this listener creates.
     */
    final MainWindow window;

    @Override
    public void onConnected(Computer computer) {
        Intrinsics.checkNotNullParameter(computer, "skala");
        Log2.log("Computers: connectionDidSucceed");
        MainWindow mainWindow = window;
        mainWindow.runOnUiThread(new ConnectionSucceededRunnable(mainWindow));
    }

    @Override
    public void onPreviewReady(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "image");
        Log2.log("Computers: imageReceived");
        MainWindow mainWindow = window;
        // A new runnable per image keeps each bitmap paired with its own delivery, even if several
        // arrive before the UI thread runs them.
        mainWindow.runOnUiThread(new ImageReceivedRunnable(mainWindow, bitmap));
    }

    @Override
    public void onImageTooBig() {
        Log2.log("Computers: notEnoughMemoryToDisplayImage");
        MainWindow mainWindow = window;
        mainWindow.runOnUiThread(new ImageTooBigToastRunnable(mainWindow));
    }

    @Override
    public void onConnectionFailed(Computer computer) {
        Intrinsics.checkNotNullParameter(computer, "skala");
        Log2.log("Computers: connectionDidFail");
        MainWindow mainWindow = window;
        mainWindow.runOnUiThread(new ConnectionFailedRunnable(mainWindow));
    }

    @Override
    public void onUnsupportedImage() {
        Log2.log("Computers: unsupportedImageReceived");
        MainWindow mainWindow = window;
        mainWindow.runOnUiThread(new UnsupportedImageRunnable(mainWindow));
    }

    @Override
    public void onComputerAdded(Computer computer) {
        Intrinsics.checkNotNullParameter(computer, "skala");
        Log2.log("Computers: skalaInstanceAdded");
        MainWindow mainWindow = window;
        mainWindow.runOnUiThread(new SkalaAddedRunnable(mainWindow, computer));
    }

    @Override
    public void onComputerRemoved(Computer computer) {
        Intrinsics.checkNotNullParameter(computer, "skala");
        Log2.log("Computers: skalaInstanceRemoved");
        MainWindow mainWindow = window;
        mainWindow.runOnUiThread(new SkalaRemovedRunnable(mainWindow, computer));
    }

    @Override
    public void onConnectBlocked(Computer computer) {
        Intrinsics.checkNotNullParameter(computer, "skala");
        Log2.log("Computers: connectionWasBlocked");
        MainWindow mainWindow = window;
        mainWindow.runOnUiThread(new ConnectionBlockedRunnable(mainWindow));
    }

    @Override
    public void onImageLoading() {
        Log2.log("Computers: imageDidStartLoading");
        // Only the log line has an effect; the posted task does nothing.
        window.runOnUiThread(NoOpRunnable.instance);
    }

    /**
     * Package-private, so only code in this package can create the listener.
     */
    SkalaEventListener(MainWindow mainWindow) {
        super();
        window = mainWindow;
    }
}
