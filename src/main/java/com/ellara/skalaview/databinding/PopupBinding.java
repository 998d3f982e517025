/*
 * Inflates layout/popup, whose root must be a RelativeLayout, and exposes the content area and
 * both arrow images as fields for the code that shows a popup.
 */
package com.ellara.skalaview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.ellara.skalaview.R;

/**
 * View binding of layout/popup: the popup frame, its content and its two arrows.
 */
public final class PopupBinding {
    private final RelativeLayout root;
    public final RelativeLayout content;
    public final ImageView popupoverArrowUp;
    public final ImageView popupoverArrowDown;

    private PopupBinding(RelativeLayout root) {
        this.root = root;
        content = root.findViewById(R.id.content);
        popupoverArrowUp = root.findViewById(R.id.popupover_arrow_up);
        popupoverArrowDown = root.findViewById(R.id.popupover_arrow_down);
    }

    public static PopupBinding inflate(LayoutInflater inflater) {
        // The RelativeLayout cast fails if the layout's root changes type; with no parent the root
        // stays detached until the caller attaches it.
        return new PopupBinding((RelativeLayout) inflater.inflate(R.layout.popup, null, false));
    }

    public RelativeLayout getRoot() {
        return root;
    }
}
