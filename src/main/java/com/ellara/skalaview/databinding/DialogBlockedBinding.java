/*
 * Inflates layout/dialog_blocked without a parent and looks up its button and three text views
 * once, so callers reach them through these final fields instead of repeated findViewById calls.
 */
package com.ellara.skalaview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.ellara.skalaview.R;

/**
 * View binding of layout/dialog_blocked: the dialog shown when a computer blocks this device.
 */
public final class DialogBlockedBinding {
    private final View root;
    public final Button okBlocked;
    public final TextView titleText;
    public final TextView messageText;
    public final TextView detailText;

    private DialogBlockedBinding(View root) {
        this.root = root;
        okBlocked = root.findViewById(R.id.okBlocked);
        titleText = root.findViewById(R.id.title_text);
        messageText = root.findViewById(R.id.message_text);
        detailText = root.findViewById(R.id.detail_text);
    }

    public static DialogBlockedBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false the inflated root comes back detached, for the
        // caller to set as a dialog's content.
        return new DialogBlockedBinding((View) inflater.inflate(R.layout.dialog_blocked, null, false));
    }

    public View getRoot() {
        return root;
    }
}
