package com.ellara.skalaview.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that pans, flings and zooms its image through its own matrix. Zoom 1 is the image at
 * the size its scale type gives it (CENTER: one image pixel per screen pixel). Centres are given
 * as fractions of the image's width and height.
 */
public class TouchImageView extends ImageView {
    // Pinches may overshoot the zoom bounds by these factors before springing back.
    private static final float OVERSHOOT_MIN = 0.75f;
    /**
     * With the default bounds of 1 to 3, a pinch may reach 0.75 to 3.75.
     */
    private static final float OVERSHOOT_MAX = 1.25f;

    final Context context;
    final Matrix matrix = new Matrix();
    final float[] matrixValues = new float[9];
    int viewWidth;
    int viewHeight;
    float currentZoom = 1f;
    float minScale = 1f;
    float maxScale = 3f;
    /** 1 none, 2 drag, 3 pinch, 4 fling, 5 animated zoom. */
    int state;
    FlingRunnable fling;
    final ScaleGestureDetector scaleDetector;
    final GestureDetector gestureDetector;
    ZoomListener zoomListener;
    OnTouchListener userTouchListener;

    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private float baseWidth;
    private float baseHeight;
    private ZoomState pendingZoom;

    public TouchImageView(Context context) {
        super(context);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener(this));
        gestureDetector = new GestureDetector(context, new TouchGestureListener(this));
        // The image is always drawn through matrix. Other scale types are only remembered, via the
        // override below, to size zoom 1.
        super.setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        setState(this, 1);
        // Installed on super so the override below cannot replace it; a caller's listener is only
        // stored.
        super.setOnTouchListener(new ImageTouchListener(this));
    }

    static void setState(TouchImageView view, int state) {
        view.state = state;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        userTouchListener = listener;
    }

    public void setZoomListener(ZoomListener listener) {
        zoomListener = listener;
    }

    public void setMinZoom(float zoom) {
        minScale = zoom;
    }

    public void setMaxZoom(float zoom) {
        maxScale = zoom;
    }

    @Override
    public void setScaleType(ScaleType type) {
        if (type == ScaleType.MATRIX) {
            super.setScaleType(type);
        } else {
            scaleType = type;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new drawable starts again at zoom 1, centred.
        fitImageToView();
    }

    public float currentZoom() {
        return currentZoom;
    }

    /** The image point at the middle of the view, as fractions of the image size. */
    public PointF currentCenter() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // Clipped, so a centre beyond the image edge reads as 0 or 1. E.g. a 400×600 image with
        // pixel (120, 240) mid-view gives (0.3, 0.4).
        PointF point = transformTouchToBitmap(viewWidth / 2f, viewHeight / 2f, true);
        point.x /= drawable.getIntrinsicWidth();
        point.y /= drawable.getIntrinsicHeight();
        return point;
    }

    public void resetZoom() {
        currentZoom = 1f;
        fitImageToView();
    }

    public void setZoom(float zoom) {
        setZoom(zoom, 0.5f, 0.5f);
    }

    public void setZoom(float zoom, float focusX, float focusY) {
        setZoomAndScaleType(zoom, focusX, focusY, scaleType);
    }

    /** Zooms to zoom with the image point (focusX, focusY) in the middle of the view. */
    public void setZoomAndScaleType(float zoom, float focusX, float focusY, ScaleType type) {
        // Only the latest request is kept until the size arrives.
        if (viewWidth == 0 || viewHeight == 0) {
            // applied once the view has its size
            pendingZoom = new ZoomState(this, zoom, focusX, focusY, type);
            return;
        }
        scaleType = type;
        // Back to zoom 1 first, so zoom acts as a factor from 1. The overshoot bounds then allow
        // up to 1.25 × maxScale.
        resetZoom();
        scaleImage(zoom, viewWidth / 2f, viewHeight / 2f, true);
        matrix.getValues(matrixValues);
        // Puts the focus point mid-view. E.g. view width 500, image width 1000, focusX 0.3: 250 −
        // 300 = −50. fixScaleTranslation then clamps or centres it.
        matrixValues[Matrix.MTRANS_X] = viewWidth / 2f - focusX * getImageWidth();
        matrixValues[Matrix.MTRANS_Y] = viewHeight / 2f - focusY * getImageHeight();
        matrix.setValues(matrixValues);
        fixScaleTranslation();
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Read before the size fields change, since currentCenter uses the old size. There is no
        // centre on the first layout.
        float zoom = currentZoom;
        PointF center = viewWidth > 0 && viewHeight > 0 ? currentCenter() : null;
        viewWidth = width;
        viewHeight = height;
        ZoomState zoomState = pendingZoom;
        // Cleared first: if the new size is still zero, setZoomAndScaleType stores it again.
        pendingZoom = null;
        // setZoomAndScaleType places the image at zoom 1 itself before zooming
        if (zoomState != null) {
            setZoomAndScaleType(zoomState.zoom, zoomState.focusX, zoomState.focusY, zoomState.scaleType);
        } else if (center != null) {
            setZoom(zoom, center.x, center.y);
        } else {
            fitImageToView();
        }
    }

    /** Places the image at zoom 1: at its scale type's size, in the middle of the view. */
    private void fitImageToView() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        float scale = 1f;
        // CENTER keeps one image pixel per screen pixel, so the image may exceed the view.
        if (scaleType != ScaleType.CENTER) {
            // The whole image fits. E.g. view 1000×800, image 400×600 gives min(2.5, 1.33) = 1.33,
            // base 533×800, shifted 233 right.
            scale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
        }
        baseWidth = scale * drawableWidth;
        baseHeight = scale * drawableHeight;
        currentZoom = 1f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - baseWidth) / 2f, (viewHeight - baseHeight) / 2f);
        setImageMatrix(matrix);
    }

    /**
     * The displayed size. It stays right only while currentZoom and the matrix scale change
     * together.
     */
    float getImageWidth() {
        return baseWidth * currentZoom;
    }

    float getImageHeight() {
        return baseHeight * currentZoom;
    }

    /** Keeps the image inside the view, and the view inside an image larger than it. */
    void fixTranslation() {
        matrix.getValues(matrixValues);
        float fixX = fixTrans(matrixValues[Matrix.MTRANS_X], viewWidth, getImageWidth());
        float fixY = fixTrans(matrixValues[Matrix.MTRANS_Y], viewHeight, getImageHeight());
        if (fixX != 0 || fixY != 0) {
            matrix.postTranslate(fixX, fixY);
        }
    }

    /** As fixTranslation, then centres the image along an axis where it is smaller than the view. */
    void fixScaleTranslation() {
        fixTranslation();
        matrix.getValues(matrixValues);
        // Centring overrides the clamp on an axis the image does not fill.
        if (getImageWidth() < viewWidth) {
            matrixValues[Matrix.MTRANS_X] = (viewWidth - getImageWidth()) / 2f;
        }
        if (getImageHeight() < viewHeight) {
            matrixValues[Matrix.MTRANS_Y] = (viewHeight - getImageHeight()) / 2f;
        }
        matrix.setValues(matrixValues);
    }

    private static float fixTrans(float trans, float viewSize, float contentSize) {
        // Allowed range: [0, view − content] when the content fits, else [view − content, 0]. E.g.
        // view 500, content 1000, trans 100 gives −100.
        float minTrans = contentSize <= viewSize ? 0 : viewSize - contentSize;
        float maxTrans = contentSize <= viewSize ? viewSize - contentSize : 0;
        if (trans < minTrans) {
            return minTrans - trans;
        }
        if (trans > maxTrans) {
            return maxTrans - trans;
        }
        return 0;
    }

    /** Multiplies the zoom by deltaScale about (focusX, focusY), within the zoom bounds. */
    void scaleImage(double deltaScale, float focusX, float focusY, boolean allowOvershoot) {
        float lower = allowOvershoot ? OVERSHOOT_MIN * minScale : minScale;
        float upper = allowOvershoot ? OVERSHOOT_MAX * maxScale : maxScale;
        float previous = currentZoom;
        currentZoom *= (float) deltaScale;
        if (currentZoom > upper) {
            currentZoom = upper;
        } else if (currentZoom < lower) {
            currentZoom = lower;
        }
        // Scaled by the ratio actually applied, so the matrix matches the clamped zoom. At zoom 3
        // with max 3, deltaScale 1.5 gives factor 1.
        float factor = currentZoom / previous;
        matrix.postScale(factor, factor, focusX, focusY);
        fixScaleTranslation();
    }

    /** The drawable's pixel under the view point (x, y). */
    PointF transformTouchToBitmap(float x, float y, boolean clipToBitmap) {
        matrix.getValues(matrixValues);
        Drawable drawable = getDrawable();
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        float bitmapX = (x - matrixValues[Matrix.MTRANS_X]) * width / getImageWidth();
        float bitmapY = (y - matrixValues[Matrix.MTRANS_Y]) * height / getImageHeight();
        if (clipToBitmap) {
            // Clamped to [0, width], so width itself, one past the last pixel, can be returned.
            bitmapX = Math.min(Math.max(bitmapX, 0), width);
            bitmapY = Math.min(Math.max(bitmapY, 0), height);
        }
        return new PointF(bitmapX, bitmapY);
    }

    /** The view point over the drawable's pixel (x, y). */
    static PointF transformBitmapToTouch(TouchImageView view, float x, float y) {
        view.matrix.getValues(view.matrixValues);
        Drawable drawable = view.getDrawable();
        float fractionX = x / drawable.getIntrinsicWidth();
        float fractionY = y / drawable.getIntrinsicHeight();
        return new PointF(view.matrixValues[Matrix.MTRANS_X] + view.getImageWidth() * fractionX,
                view.matrixValues[Matrix.MTRANS_Y] + view.getImageHeight() * fractionY);
    }
}
