/*
 * Drives the image view of a launched MainWindow with synthetic touches and button clicks, then
 * checks zoom, centre, toolbar visibility, system UI flags, stored bar modes and button icons. tap
 * sends a down and an up at one point. Two taps with a short pause between them make a double tap,
 * while a single tap toggles full screen. Expected zooms come from the screen size in the class
 * comment, for example a fit of (470 - 24) / 600.
 */
package com.ellara.skalaview

import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.ellara.skalaview.util.TouchImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Zoom, fit to screen, full screen and the bar modes, on a 320x470 screen with a 24 px status bar. */
@RunWith(RobolectricTestRunner::class)
class ViewingTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Action bits for pointer index 1; they are or-ed into POINTER_DOWN and POINTER_UP so those
     * events refer to the second finger.
     */
    private val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT

    private fun icon(window: MainWindow, id: Int) =
        shadowOf(window.findViewById<ImageButton>(id).drawable).createdFromResId

    private fun tap(view: View, x: Float, y: Float) {
        AppHost.touch(view, MotionEvent.ACTION_DOWN, x to y)
        AppHost.touch(view, MotionEvent.ACTION_UP, x to y)
    }

    @Test
    fun pinchAndDoubleTapZoomInSteps() {
        val window = AppHost.launch().get()
        val view = AppHost.show(window, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888))
        // A single tap at the centre of the 320x470 screen hides the toolbars; the 600 ms wait
        // gives it time to take effect.
        tap(view, 160f, 235f)
        AppHost.runUntil(600)
        assertEquals(View.GONE, window.findViewById<View>(R.id.toolbar).visibility)

        AppHost.touch(view, MotionEvent.ACTION_DOWN, 70f to 235f)
        // The second finger lands at x = 250, so the fingers start 180 px apart.
        AppHost.touch(view, MotionEvent.ACTION_POINTER_DOWN or second, 70f to 235f, 250f to 235f)
        // Both fingers move outward symmetrically about x = 160, from 200 to 300 px apart in 10 px
        // steps.
        for (d in 100..150 step 10) AppHost.touch(view, MotionEvent.ACTION_MOVE, 160f - d to 235f, 160f + d to 235f)
        // The fingers end 300 px apart against 180 at the start, a spread of about 1.67, which
        // lies between the steps 1.5 and 2, so either step is accepted.
        AppHost.touch(view, MotionEvent.ACTION_POINTER_UP or second, 10f to 235f, 310f to 235f)
        AppHost.touch(view, MotionEvent.ACTION_UP, 10f to 235f)
        val zoom = view.currentZoom()
        assertTrue("zoom $zoom", zoom == 1.5f || zoom == 2f)
        val box = window.findViewById<View>(R.id.message_box)
        // The zoom box shows the step as a whole percentage, so 1.5 gives ZOOM 150%, at full
        // opacity, and then fades to zero within 1.5 s.
        assertEquals("ZOOM ${(zoom * 100).toInt()}%", box.findViewById<TextView>(R.id.zoom_text).text.toString())
        assertEquals(1f, box.alpha)
        assertTrue(AppHost.runUntil(1500) { box.alpha == 0f })

        tap(view, 100f, 100f)
        AppHost.runUntil(80)
        // Two taps 80 ms apart form a double tap: from the pinched zoom it goes to 1, and the next
        // double tap, from 1, goes to 2.
        tap(view, 100f, 100f)
        assertTrue(AppHost.runUntil(500) { view.currentZoom() == 1f })
        tap(view, 100f, 100f)
        AppHost.runUntil(80)
        tap(view, 100f, 100f)
        assertTrue(AppHost.runUntil(500) { view.currentZoom() == 2f })
    }

    @Test
    fun liftingTheFingersSnapsTheZoomToTheNearestStep() {
        val window = AppHost.launch().get()
        val view = AppHost.show(window, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888))
        // One ACTION_UP event is reused for every case, and its position at 0,0 plays no part in
        // the expected steps.
        val up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0)
        // Each pair is the zoom before release and the step it should snap to: 39 is capped at 32,
        // 2.5 rounds up to 3 while 2.4 goes down to 2, and 1.3 picks 1.5 over 1.
        val steps = mapOf(39f to 32f, 2.5f to 3f, 2.4f to 2f, 1.8f to 2f, 1.3f to 1.5f, 1.2f to 1f, 0.9f to 1f,
            0.7f to 0.75f, 0.5f to 0.5f, 0.3f to 0.25f)
        for ((zoom, step) in steps) {
            view.setZoom(zoom)
            // Calls the window's touch handler directly instead of dispatching the event through
            // the view.
            window.onTouch(view, up)
            assertEquals("from $zoom", step, view.currentZoom(), 0.001f)
        }
    }

    @Test
    fun fitToScreenFitsTheAreaBelowTheStatusBarAndReturns() {
        // Status mode 0 keeps the image area below the 24 px status bar.
        PreferencesKt.setStatusBarStatus(0, context)
        val window = AppHost.launch().get()
        val view = AppHost.show(window, Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888))
        // Sets zoom 2 centred at 0.3, 0.4 of the image, so the test can check that leaving fit
        // mode restores exactly this.
        view.setZoom(2f, 0.3f, 0.4f)
        val fit = window.findViewById<View>(R.id.fit_to_screen_button)

        fit.performClick()
        AppHost.runUntil(100)
        // A 400x600 image on the 320x446 area below the bar is bound by height: 446 / 600 = 0.743,
        // which is below 320 / 400 = 0.8.
        assertEquals((470 - 24) / 600f, view.currentZoom(), 0.001f)
        assertEquals(R.drawable.icon_fittoscreen_on, icon(window, R.id.fit_to_screen_button))

        fit.performClick()
        // The second click returns to the zoom and centre saved before fitting.
        assertEquals(2f, view.currentZoom(), 0.001f)
        assertEquals(0.3f, view.currentCenter().x, 0.01f)
        assertEquals(0.4f, view.currentCenter().y, 0.01f)
        assertEquals(R.drawable.icon_fittoscreen, icon(window, R.id.fit_to_screen_button))

        // in fit mode a bar mode refits, and any other zoom leaves fit mode
        fit.performClick()
        // The click moves from mode 0 to mode 1, which drops the top margin, so the refit uses all
        // 470 px: 470 / 600 = 0.783.
        window.findViewById<View>(R.id.status_bar_button).performClick()
        AppHost.runUntil(100)
        assertEquals(470 / 600f, view.currentZoom(), 0.001f)
        tap(view, 100f, 100f)
        AppHost.runUntil(80)
        tap(view, 100f, 100f)
        assertTrue(AppHost.runUntil(500) { view.currentZoom() == 1f })
        // A double tap to zoom 1 has left fit mode, so the icon is off again.
        assertEquals(R.drawable.icon_fittoscreen, icon(window, R.id.fit_to_screen_button))
    }

    @Test
    fun fullScreenAndBarModes() {
        val controller = AppHost.launch()
        val window = controller.get()
        val view = AppHost.show(window, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888))
        val toolbar = window.findViewById<View>(R.id.toolbar)
        val bottom = window.findViewById<View>(R.id.bottom_tool_bar)
        tap(view, 160f, 235f)
        assertTrue(AppHost.runUntil(1000) { toolbar.visibility == View.GONE && bottom.visibility == View.GONE })
        // Hidden toolbars come with the fullscreen system UI flag, and showing the toolbars again
        // clears every flag.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, window.window.decorView.systemUiVisibility)
        tap(view, 160f, 235f)
        assertTrue(AppHost.runUntil(1000) { toolbar.visibility == View.VISIBLE && bottom.visibility == View.VISIBLE })
        assertEquals(0, window.window.decorView.systemUiVisibility)

        val holder = window.findViewById<View>(R.id.image_holder)
        val status = listOf(R.drawable.icon_statusbar_normal, R.drawable.icon_statusbar_transparent, R.drawable.icon_statusbar_none)
        // Each click moves the status mode to the next value, so from the launch mode three clicks
        // give 0, 1 and 2 in turn; only mode 0 pushes the image holder 24 px down.
        for (mode in listOf(0, 1, 2)) {
            window.findViewById<View>(R.id.status_bar_button).performClick()
            assertEquals(mode, PreferencesKt.getStatusBarStatus(context))
            assertEquals(status[mode], icon(window, R.id.status_bar_button))
            assertEquals(if (mode == 0) 24 else 0, (holder.layoutParams as FrameLayout.LayoutParams).topMargin)
        }
        val navigation = listOf(R.drawable.icon_systembar_normal, R.drawable.icon_systembar_transparent, R.drawable.icon_systembar_none)
        // The navigation button cycles the same way, here from 1 round to 0.
        for (mode in listOf(1, 2, 0)) {
            window.findViewById<View>(R.id.navigation_bar_button).performClick()
            assertEquals(mode, PreferencesKt.getNavigationBarStatus(context))
            assertEquals(navigation[mode], icon(window, R.id.navigation_bar_button))
        }

        // turning the phone closes open popups and fits the image again
        window.findViewById<View>(R.id.fit_to_screen_button).performClick()
        // In portrait, the fit of a 400x300 image is bound by width: 320 / 400 = 0.8, which is
        // below 470 / 300.
        assertEquals(320 / 400f, view.currentZoom(), 0.001f)
        window.findViewById<View>(R.id.filter_button).performClick()
        AppHost.runUntil(100)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        RuntimeEnvironment.setQualifiers("+land")
        // The filter dialog is already closed right after the change, before the looper runs.
        controller.configurationChange()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        AppHost.runUntil(200)
        // In landscape the screen is 470 wide and 320 high, and status mode 2 adds no margin, so
        // the fit is bound by height: 320 / 300 = 1.067, which is below 470 / 400.
        assertEquals(320 / 300f, view.currentZoom(), 0.001f)
    }
}
