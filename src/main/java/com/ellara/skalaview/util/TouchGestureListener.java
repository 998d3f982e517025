/*
 * Maps the gesture detector's events onto the TouchImageView. A confirmed single tap and a long
 * press become performClick and performLongClick, a fling replaces any running fling with a new
 * FlingRunnable, and a double tap in state 1 animates the zoom around the tap point.
 */
package com.ellara.skalaview.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

    final TouchImageView view;

    TouchGestureListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return view.performClick();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (view.fling != null) {
            if (view.fling.scroller != null) {
                TouchImageView.setState(view.fling.view, 1);
                view.fling.scroller.forceFinished(true);
            }
        }
        // Velocities are truncated to whole pixels per second for the scroller.
        view.fling = new FlingRunnable(view,
            (int) velocityX, (int) velocityY);
        view.postOnAnimation(view.fling);
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        view.performLongClick();
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        boolean consumed = false;
        if (view.state == 1) {
            // Toggles between 1 and 2: any zoom other than exactly 1, such as 1.5, goes back to 1.
            float targetZoom = (view.currentZoom == 1) ? 2 : 1;
            ZoomAnimation zoomAnimation = new ZoomAnimation(view,
                targetZoom,
                event.getX(),
                event.getY(),
                false);
            view.postOnAnimation(zoomAnimation);
            consumed = true;
        }
        return consumed;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }
}
