/*
 * Turns pinch gestures into zoom: scaling begins in state 3, each step scales the view around the
 * pinch focus by the detector's factor, and the end returns to state 1. If the pinch left the zoom
 * outside minScale..maxScale, it posts a ZoomAnimation back to the nearest bound around the view
 * centre.
 */
package com.ellara.skalaview.util;

import android.view.ScaleGestureDetector;

class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final TouchImageView view;

    ScaleGestureListener(
            TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        double deltaScale = detector.getScaleFactor();
        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();
        view.scaleImage(deltaScale, focusX, focusY, true);
        if (view.zoomListener != null) {
            view.zoomListener.onMatrixChanged();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        TouchImageView.setState(view, 3);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        TouchImageView.setState(view, 1);
        // E.g. zoom 4.5 with maxScale 3 animates to 3; a zoom inside the range returns without
        // animating.
        float targetZoom = view.currentZoom;
        if (view.currentZoom > view.maxScale) {
            targetZoom = view.maxScale;
        } else if (view.currentZoom < view.minScale) {
            targetZoom = view.minScale;
        } else {
            return;
        }
        ZoomAnimation zoomAnimation = new ZoomAnimation(view,
        	targetZoom,
            view.viewWidth / 2,
            view.viewHeight / 2,
            true);
        view.postOnAnimation(zoomAnimation);
    }
}
