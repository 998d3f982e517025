/*
 * One-shot layout listener that runs once the popup layout has its measured height. It sets the
 * window's y offset from anchorY, the layout height and the two margins, applies the params and
 * shows the window's decor view. It then unregisters itself.
 */
package com.ellara.skalaview.popup;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public final class WindowPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final WindowManager.LayoutParams params;
    final int anchorY;
    final RelativeLayout layout;
    final int bottomMargin;
    final int topMargin;
    final Window window;

    WindowPositionListener(WindowManager.LayoutParams params, int anchorY, RelativeLayout layout, int bottomMargin, int topMargin, Window window) {
        this.params = params;
        this.anchorY = anchorY;
        this.layout = layout;
        this.bottomMargin = bottomMargin;
        this.topMargin = topMargin;
        this.window = window;
    }

    @Override
    public void onGlobalLayout() {
        // Example: anchorY 1500, height 400, bottomMargin 20 and topMargin 60 give y = 1500 − 400
        // − 20 + 60 = 1140.
        params.y = (anchorY - layout.getHeight()) - bottomMargin + topMargin;
        window.setAttributes(params);
        window.getDecorView().setVisibility(View.VISIBLE);

        ViewTreeObserver vto = layout.getViewTreeObserver();
        vto.removeOnGlobalLayoutListener(this);
    }
}
