/*
 * Timer task that starts the MessageBox fade. It runs on the Timer's background thread, so it
 * posts FadeOutRunnable to the view, and the animation then runs on the UI thread.
 */
package com.ellara.skalaview.popup;

import android.view.View;

import java.util.TimerTask;

public final class FadeOutTask extends TimerTask {
    final MessageBox overlay;

    FadeOutTask(MessageBox overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        View view = MessageBox.getView(overlay);
        view.post(
            new FadeOutRunnable(overlay)
        );
    }
}
