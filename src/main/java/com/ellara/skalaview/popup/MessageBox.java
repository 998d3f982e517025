/*
 * Shows a short text overlay and fades it out after a delay. The constructor sets the font and
 * makes the view transparent at once. showText posts the text change and an instant reveal to the
 * UI thread. scheduleHide starts a Timer that runs FadeOutTask after 500 ms, and that task posts a
 * 250 ms fade through FadeOutRunnable.
 */
package com.ellara.skalaview.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ellara.skalaview.R;
import com.ellara.skalaview.util.FontLoader;

import kotlin.jvm.internal.Intrinsics;

import java.util.Timer;

public final class MessageBox {
    private final View view;
    private final TextView text;
    private Timer hideTimer;

    public MessageBox(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.view = view;
        View viewById = view.findViewById(R.id.zoom_text);
        TextView textView = (TextView) viewById;
        Context context = textView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        textView.setTypeface(FontLoader.getLatoFont(context));
        Intrinsics.checkNotNullExpressionValue(viewById, "view.findViewById<TextView>(R.id.zoom_text).apply {\n        typeface = FontUtil.getLatoFont(context)\n    }");
        this.text = textView;
        view.animate()
            .setDuration(0L)
            .alpha(0f)
            .start();
    }

    public static void setTextAndShow(MessageBox this$0, String message) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.text.setText(message);
        this$0.view.animate()
                .setDuration(0L)
                .alpha(1f)
                .start();
    }

    public final void showText(String text) {
        view.post(() -> setTextAndShow(this, text));
    }

    /**
     * Cancelling the previous Timer drops its pending fade, so repeated calls keep the box visible
     * until 500 ms after the last one. Each call starts a new Timer thread.
     */
    public final void scheduleHide() {
        Timer previousTimer = this.hideTimer;
        if (previousTimer != null) {
            previousTimer.cancel();
        }

        Timer nextTimer = new Timer();
        nextTimer.schedule(new FadeOutTask(this), 500L);
        this.hideTimer = nextTimer;
    }

    /**
     * Static accessor that FadeOutTask and FadeOutRunnable use to reach the view.
     */
    public static final View getView(MessageBox messageBox) {
        return messageBox.view;
    }
}
