/*
 * Passes popup selection events on to the window. A disconnect clears the shown image and a
 * connect forwards the chosen computer, and both first reject a null computer.
 */
package com.ellara.skalaview;

import com.ellara.skalaview.discovery.Computer;
import com.ellara.skalaview.popup.ComputerSelectionListener;

import kotlin.jvm.internal.Intrinsics;

public final class ComputerEventListener implements ComputerSelectionListener
{
    final MainWindow window;

    @Override
    public void onComputerDisconnected(Computer computer) {
        Intrinsics.checkNotNullParameter(computer, "computer");
        MainWindow.onClearImage(window);
    }

    @Override
    public void onComputerConnected(Computer computer) {
        Intrinsics.checkNotNullParameter(computer, "computer");
        MainWindow.onComputerConnected(window, computer);
    }

    /**
     * The window is fixed for the listener's lifetime and is its only state.
     */
    ComputerEventListener(MainWindow mainWindow) {
        super();
        window = mainWindow;
    }
}
