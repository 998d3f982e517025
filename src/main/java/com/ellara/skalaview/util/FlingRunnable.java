/*
 * Animates a fling of a TouchImageView's image: the constructor sets state 4 and starts an
 * OverScroller at the matrix's current translation. run is posted once per animation frame; it
 * moves the matrix by the scroller's change since the last frame, clamps it with fixTranslation
 * and reposts itself. Handlers elsewhere stop it by force-finishing scroller, and the next run
 * then sets the field to null.
 */
package com.ellara.skalaview.util;

import android.graphics.Matrix;
import android.widget.OverScroller;

class FlingRunnable implements Runnable {
    OverScroller scroller;

    int lastX;

    int lastY;

    final TouchImageView view;

    FlingRunnable(TouchImageView view, int velocityX, int velocityY) {
        this.view = view;
        TouchImageView.setState(view, 4);
        scroller = new OverScroller(view.context);
        view.matrix.getValues(view.matrixValues);
        int startX = (int) view.matrixValues[Matrix.MTRANS_X];
        int startY = (int) view.matrixValues[Matrix.MTRANS_Y];
        int minX, maxX, minY, maxY;
        // An image wider than the view may travel from viewWidth - imageWidth to 0, e.g. view 1000
        // and image 1500 give -500..0; otherwise min and max equal the start, so that axis stays
        // put.
        if (view.getImageWidth() > view.viewWidth) {
            minX = view.viewWidth - (int) view.getImageWidth();
            maxX = 0;
        } else {
            maxX = startX;
            minX = startX;
        }
        if (view.getImageHeight() > view.viewHeight) {
            minY = view.viewHeight - (int) view.getImageHeight();
            maxY = 0;
        } else {
            maxY = startY;
            minY = startY;
        }
        scroller.fling(startX, startY, velocityX, velocityY, minX,
            maxX, minY, maxY);
        lastX = startX;
        lastY = startY;
    }

    @Override
    public void run() {
        if (view.zoomListener != null) {
            view.zoomListener.onMatrixChanged();
        }
        if (scroller.isFinished()) {
            scroller = null;
            return;
        }
        if (scroller.computeScrollOffset()) {
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            int transX = newX - lastX;
            int transY = newY - lastY;
            lastX = newX;
            lastY = newY;
            view.matrix.postTranslate(transX, transY);
            view.fixTranslation();
            view.setImageMatrix(view.matrix);
            view.postOnAnimation(this);
        }
    }
}
