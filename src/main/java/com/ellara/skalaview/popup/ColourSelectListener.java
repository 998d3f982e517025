/*
 * Callback that receives the ColorFilter the user tapped in the colour list.
 */
package com.ellara.skalaview.popup;

import com.ellara.skalaview.model.ColorFilter;

public interface ColourSelectListener {
    void onColourSelected(ColorFilter colourBlind);
}
