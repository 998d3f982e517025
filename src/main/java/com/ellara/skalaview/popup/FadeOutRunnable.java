/*
 * Fades the MessageBox's view to fully transparent over 250 ms. It is meant to run on the UI
 * thread, where FadeOutTask posts it.
 */
package com.ellara.skalaview.popup;

public final class FadeOutRunnable implements Runnable {
    public final MessageBox overlay;

    public FadeOutRunnable(MessageBox overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        MessageBox.getView(overlay).animate()
            .setDuration(250L)
            .alpha(0f)
            .start();
    }
}
