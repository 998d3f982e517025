/*
 * Shows a full-width dialog built from the blocked-dialog layout, with the title, message and
 * detail texts in the Lato font. show creates and displays the Dialog and keeps it in a field.
 * onClick dismisses that Dialog when the OK button is tapped, and a tap outside the dialog also
 * closes it.
 */
package com.ellara.skalaview.popup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ellara.skalaview.R;
import com.ellara.skalaview.databinding.DialogBlockedBinding;
import com.ellara.skalaview.util.FontLoader;

import kotlin.jvm.internal.Intrinsics;

public final class InfoDialog implements View.OnClickListener {
    private final Activity activity;
    /**
     * Null until show runs, so a click before then does nothing.
     */
    private Dialog dialog;

    public InfoDialog(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    public final void show() {
        final DialogBlockedBinding binding = DialogBlockedBinding.inflate(activity.getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(activity.layoutInflater)");
        binding.okBlocked.setOnClickListener(this);
        Typeface typeface = FontLoader.getLatoFont(activity);
        binding.titleText.setTypeface(typeface);
        binding.messageText.setTypeface(typeface);
        binding.detailText.setTypeface(typeface);

        Dialog dialog = new Dialog(activity, R.style.SkalaAlertDialog);
        dialog.setCanceledOnTouchOutside(true);
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        // Each call replaces this reference, so it always holds the most recently shown dialog.
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        if (v.getId() == R.id.okBlocked) {
            Dialog dialog = this.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
