/*
 * Tests show a bitmap through AppHost in the set-up view, zoom it through scaleImage and touch
 * events, and then read the scale and translation of its matrix. They fix the clamping limits and
 * the centring rules.
 */
package com.ellara.skalaview.util

import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.MotionEvent
import com.ellara.skalaview.AppHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** TouchImageView as MainWindow sets it up: zoom 0.2x to 32x, in a 320x470 view. */
@RunWith(RobolectricTestRunner::class)
class TouchImageViewTest {
    private fun view(width: Int, height: Int) =
        AppHost.show(AppHost.launch().get(), Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))

    private fun translation(view: TouchImageView) =
        FloatArray(9).also { view.matrix.getValues(it) }.let { it[Matrix.MTRANS_X] to it[Matrix.MTRANS_Y] }

    @Test
    fun zoomStaysInBoundsAndPinchesSpringBack() {
        val view = view(400, 300)
        // Without the pinch flag, zoom is clamped to 32x. With it, zoom may overshoot to 40
        // (1.25×32) or down to 0.15 (0.75×0.2) until onScaleEnd springs it back.
        view.scaleImage(100.0, 160f, 235f, false)
        assertEquals(32f, view.currentZoom(), 0.001f)
        view.scaleImage(100.0, 160f, 235f, true)
        assertEquals(40f, view.currentZoom(), 0.001f)
        ScaleGestureListener(view).onScaleEnd(null)
        // Lets the spring-back animation finish before the zoom is read.
        AppHost.runUntil(100)
        assertEquals(32f, view.currentZoom(), 0.001f)

        view.scaleImage(0.0001, 160f, 235f, true)
        assertEquals(0.15f, view.currentZoom(), 0.001f)
        ScaleGestureListener(view).onScaleEnd(null)
        AppHost.runUntil(100)
        assertEquals(0.2f, view.currentZoom(), 0.001f)
    }

    @Test
    fun dragsAndFlingsOnlyWithinTheImageEdges() {
        val view = view(400, 300)
        // At zoom 1 the 400×300 image is centred in 320×470: (320−400)/2 = −40 and (470−300)/2 =
        // 85.
        assertEquals(-40f to 85f, translation(view))
        // only the wider axis moves, and never past the edge
        AppHost.touch(view, MotionEvent.ACTION_DOWN, 200f to 200f)
        AppHost.touch(view, MotionEvent.ACTION_MOVE, 100f to 100f)
        AppHost.touch(view, MotionEvent.ACTION_UP, 100f to 100f)
        // A drag of −100 would move x to −140, but it stops at 320−400 = −80. y stays at 85
        // because the image is shorter than the view.
        assertEquals(-80f to 85f, translation(view))

        AppHost.touch(view, MotionEvent.ACTION_DOWN, 50f to 200f)
        for (x in 100..300 step 50) AppHost.touch(view, MotionEvent.ACTION_MOVE, x.toFloat() to 200f)
        AppHost.touch(view, MotionEvent.ACTION_UP, 300f to 200f)
        // Lets the fling settle; x stops at the left edge, 0.
        AppHost.runUntil(1000)
        assertEquals(0f to 85f, translation(view))

        // smaller than the view: centred
        view.setZoom(0.5f)
        // At 0.5 the image is 200×150: (320−200)/2 = 60 and (470−150)/2 = 160.
        assertEquals(60f to 160f, translation(view))
    }
}
