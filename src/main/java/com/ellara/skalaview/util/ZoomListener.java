/*
 * Notified by the touch, pinch, fling and zoom code after matrix changes.
 */
package com.ellara.skalaview.util;

public interface ZoomListener {

    void onMatrixChanged();
}
