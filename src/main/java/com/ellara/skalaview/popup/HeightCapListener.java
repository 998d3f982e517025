/*
 * One-shot layout listener that keeps a popup layout no taller than the screen. After the first
 * global layout it compares the layout's height with the display height in pixels and caps the
 * layout params if the layout is taller. It then unregisters itself.
 */
package com.ellara.skalaview.popup;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public final class HeightCapListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BasePopup owner;
    final RelativeLayout layout;

    HeightCapListener(BasePopup owner, RelativeLayout layout) {
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        Resources resources = owner.getActivity().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        float maxHeight = displayMetrics.heightPixels;
        int height = layout.getHeight();
        // Example: a display height of 1920 and a layout height of 2100 set the params height to
        // 1920. At 1920 or below, nothing changes.
        if (height > maxHeight) {
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.height = (int) maxHeight;
        }

        ViewTreeObserver vto = layout.getViewTreeObserver();
        vto.removeOnGlobalLayoutListener(this);
    }
}
