/*
 * Receives the three actions of the computer list: picking a computer, tapping its connected icon,
 * or tapping the extra row.
 */
package com.ellara.skalaview.popup;

import com.ellara.skalaview.discovery.Computer;

public interface ComputersPopupListener {
    void onSelect(Computer computer);
    void onConnect(Computer computer);
    void onOpenInPhotos();
}
