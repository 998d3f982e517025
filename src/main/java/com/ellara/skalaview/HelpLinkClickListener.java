/*
 * Click handler that opens a fixed getting-started help address through DeviceUtils.openUrl and
 * passes the stored window along with it.
 */
package com.ellara.skalaview;

import android.view.View;

import com.ellara.skalaview.util.DeviceUtils;

import kotlin.jvm.internal.Intrinsics;

public final class HelpLinkClickListener implements View.OnClickListener {
    public final MainWindow window;

    @Override
    public void onClick(View view) {
        // The clicked view is ignored, so this listener can be attached to any view.
        MainWindow mainWindow = this.window;
        Intrinsics.checkNotNullParameter(mainWindow, "this$0");
        DeviceUtils.openUrl("http://vendor.example/help/preview/gettingstarted/", mainWindow);
    }

    public HelpLinkClickListener(MainWindow window) {
        this.window = window;
    }
}
