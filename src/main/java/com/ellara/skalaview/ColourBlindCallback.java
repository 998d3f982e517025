package com.ellara.skalaview;

import com.ellara.skalaview.filter.ColorFilter;

import e.k.a.b_2;
import e.k.b.d_2;

/**
 * One-argument callback that applies the chosen colour filter, then posts a filter refresh to the
 * UI thread.
 */
final class ColourBlindCallback extends e.k.b.e_2 implements b_2 {
    final MainWindow window;

    @Override
    public Object e(Object obj) {
        ColorFilter colorFilter = (ColorFilter)obj;
        d_2.d(colorFilter, "colourBlind");
        // Applied before the refresh is posted, so the refresh sees the new filter.
        MainWindow.onFilterChanged(window, colorFilter);
        MainWindow mainWindow = window;
        mainWindow.runOnUiThread(new SetWindowFlagRunnable(mainWindow));
        return e.g.a;
    }

    ColourBlindCallback(MainWindow mainWindow) {
        super(1);
        window = mainWindow;
    }
}
