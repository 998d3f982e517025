/*
 * Callback taking one argument: it hands the chosen ColorFilter to the window, then queues a
 * filter refresh through runOnUiThread, and returns Kotlin's Unit as Function1 requires.
 */
package com.ellara.skalaview;

import com.ellara.skalaview.model.ColorFilter;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class ColourBlindCallback extends kotlin.jvm.internal.Lambda implements Function1 {
    final MainWindow window;

    @Override
    public Object invoke(Object obj) {
        // A non-ColorFilter argument fails this cast, and a null fails the check after it.
        ColorFilter colorFilter = (ColorFilter)obj;
        Intrinsics.checkNotNullParameter(colorFilter, "colourBlind");
        MainWindow.onFilterChanged(window, colorFilter);
        MainWindow mainWindow = window;
        mainWindow.runOnUiThread(new SetWindowFlagRunnable(mainWindow));
        return kotlin.Unit.INSTANCE;
    }

    ColourBlindCallback(MainWindow mainWindow) {
        super(1);
        window = mainWindow;
    }
}
