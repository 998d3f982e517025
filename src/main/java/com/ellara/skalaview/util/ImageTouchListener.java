/*
 * Handles raw touches on a TouchImageView: every event goes first to the view's scale and gesture
 * detectors. In states 1, 2 and 4, down stops any running fling and enters drag state 2, move pans
 * the matrix while in state 2, and up or pointer-up returns to state 1. Whatever the state, it
 * then applies the matrix, forwards the event to the view's own touch listener, notifies the zoom
 * listener and reports the event as consumed.
 */
package com.ellara.skalaview.util;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class ImageTouchListener implements View.OnTouchListener {
    /**
     * Position of the previous event of the drag; each move pans by the distance from here.
     */
    private PointF lastTouch;

    final TouchImageView view;

    ImageTouchListener(TouchImageView view) {
        this.view = view;
        lastTouch = new PointF();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        view.scaleDetector.onTouchEvent(event);
        view.gestureDetector.onTouchEvent(event);
        PointF currentTouch = new PointF(event.getX(), event.getY());
        if (view.state == 1 || view.state == 2 || view.state ==
        	4) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastTouch.set(event.getX(), event.getY());
                    // Force-finishing the scroller makes the fling's next frame see it finished
                    // and stop.
                    if (view.fling != null) {
                        if (view.fling.scroller != null) {
                            TouchImageView.setState(view.fling.view, 1);
                            view.fling.scroller.forceFinished(true);
                        }
                    }
                    TouchImageView.setState(view, 2);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    TouchImageView.setState(view, 1);
                    break;
                case MotionEvent.ACTION_UP:
                    TouchImageView.setState(view, 1);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (view.state == 2) {
                        float deltaX = currentTouch.x - lastTouch.x;
                        float deltaY = currentTouch.y - lastTouch.y;
                        // No dragging along an axis where the image fits inside the view
                        float fixTransX = view.getImageWidth() <= view.viewWidth
                            ? 0.0F : deltaX;
                        float fixTransY = view.getImageHeight() <= view.viewHeight
                            ? 0.0F : deltaY;
                        view.matrix.postTranslate(fixTransX,
                            fixTransY);
                        view.fixTranslation();
                        // Updated after every handled move so each one pans only by its own
                        // increment.
                        lastTouch.set(currentTouch.x, currentTouch.y);
                    }
                    break;
            }
        }
        view.setImageMatrix(view.matrix);
        if (view.userTouchListener != null) {
            view.userTouchListener.onTouch(v, event);
        }
        if (view.zoomListener != null) {
            view.zoomListener.onMatrixChanged();
        }
        return true;
    }
}
