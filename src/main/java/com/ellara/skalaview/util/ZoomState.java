/*
 * Plain holder for a zoom level, focus point and scale type; the constructor takes a
 * TouchImageView but does not store it.
 */
package com.ellara.skalaview.util;

import android.widget.ImageView;

class ZoomState {
    public float zoom;
    public float focusX;
    public float focusY;
    public ImageView.ScaleType scaleType;

    public ZoomState(TouchImageView view, float zoom, float focusX, float focusY,
                     ImageView.ScaleType scaleType) {
        this.zoom = zoom;
        this.focusX = focusX;
        this.focusY = focusY;
        this.scaleType = scaleType;
    }

}
