/*
 * Zooms a TouchImageView to a target scale while bringing a chosen point to the view centre. The
 * constructor sets state 5 and maps the focus from view to bitmap coordinates and back. run then
 * scales to endScale around that bitmap point, translates the matrix so the point lands on the
 * view centre, corrects it with fixScaleTranslation and sets state 1.
 */
package com.ellara.skalaview.util;

import android.graphics.PointF;

class ZoomAnimation implements Runnable {
    private PointF startFocus;

    private PointF centerTarget;

    private float endScale;

    private float startScale;

    private boolean stretch;

    private float focusX;

    private float focusY;

    final TouchImageView view;

    ZoomAnimation(TouchImageView view, float targetScale, float focusX, float focusY, boolean stretchImageToSuper) {
        this.view = view;
        TouchImageView.setState(view, 5);
        startScale = view.currentZoom;
        endScale = targetScale;
        stretch = stretchImageToSuper;
        PointF endFocus = view.transformTouchToBitmap(focusX, focusY, false);
        this.focusX = endFocus.x;
        this.focusY = endFocus.y;
        startFocus = TouchImageView.transformBitmapToTouch(view, this.focusX, this.focusY);
        centerTarget = new PointF(view.viewWidth / 2, view.viewHeight / 2);
    }

    @Override
    public void run() {
        // The blend factor is fixed at 1, so a single run reaches endScale; e.g. going from zoom 1
        // to 2 gives deltaScale 2 / 1 = 2.
        float currentScale = startScale + (1.0f * (endScale - startScale));
        double deltaScale = (double) currentScale / view.currentZoom;
        view.scaleImage(deltaScale, focusX, focusY, stretch);
        float interpolatedFocusX = startFocus.x + (1.0f * (centerTarget.x - startFocus.x));
        float interpolatedFocusY = startFocus.y + (1.0f * (centerTarget.y - startFocus.y));
        PointF currentFocus = TouchImageView.transformBitmapToTouch(view, focusX, focusY);
        view.matrix.postTranslate(interpolatedFocusX - currentFocus.x, interpolatedFocusY - currentFocus.y);
        view.fixScaleTranslation();
        view.setImageMatrix(view.matrix);
        if (view.zoomListener != null) {
            view.zoomListener.onMatrixChanged();
        }
        TouchImageView.setState(view, 1);
    }
}
