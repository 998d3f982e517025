/*
 * Exercises the two paths that go through other apps: picking a photo with a GET_CONTENT request,
 * and handing the shown image to a share chooser, together with ImageShare's two error toasts.
 * Robolectric records every started activity, so each test reads those back with shadowOf(window).
 * For the photo, the test also feeds a result back into the window.
 */
package com.ellara.skalaview

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import com.ellara.skalaview.util.ImageShare
import com.ellara.skalaview.util.TouchImageView
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Opening a photo from the gallery, and sharing the shown image. */
@RunWith(RobolectricTestRunner::class)
class PhotoAndShareTest {
    /**
     * Read on each use, so every test gets the application of its own run.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /** FileProvider keeps the roots it read for good, while each test has its own cache directory. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").also { it.isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun pickedPhotoReplacesTheImageAtOneTimesAndForgetsTheComputer() {
        // A remembered computer is stored first, so the test can show that opening a photo clears
        // it.
        PreferencesKt.setLastComputerUuid("uuid-1", context)
        val window = AppHost.launch().get()
        val shown = AppHost.show(window, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888))
        // Zoom 3 makes the later check of zoom 1 show that the new photo resets the zoom.
        shown.setZoom(3f)

        window.findViewById<View>(R.id.open_photos_button).performClick()
        val request = shadowOf(window).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("image/*", request.intent.type)
        // The toolbar button and the popup row both ask with request code 1.
        assertEquals(1, request.requestCode)
        // the Open in Photos row, last in the computers popup, asks the same
        val list = AppHost.openComputers(window)
        list.getChildAt(list.childCount - 1).findViewById<View>(R.id.row_button).performClick()
        assertEquals(1, shadowOf(window).nextStartedActivityForResult.requestCode)
        ShadowDialog.getLatestDialog().dismiss()

        val photo = Uri.parse("content://media/external/images/media/7")
        // Robolectric does not decode content URIs; this hint makes the decoded bitmap 40x30.
        ShadowBitmapFactory.provideWidthAndHeightHints(photo, 40, 30)
        // Hands the picked URI back as if the gallery had answered the first request.
        shadowOf(window).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(photo))
        AppHost.runUntil(100)
        val view: TouchImageView = AppHost.field(window, "imageView")
        // Opening a photo puts in a new image view instead of reusing the old one.
        assertTrue(view !== shown)
        assertEquals(40, view.drawable.intrinsicWidth)
        assertEquals(1f, view.currentZoom())
        assertNull(PreferencesKt.getLastComputerUuid(context))
    }

    @Test
    fun shareOffersThePngThroughTheFileProvider() {
        val window = AppHost.launch().get()
        window.findViewById<View>(R.id.share_button).performClick()
        // With no image shown, sharing starts nothing within 300 ms.
        AppHost.runUntil(300)
        assertNull(shadowOf(window).nextStartedActivity)

        AppHost.show(window, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888))
        window.findViewById<View>(R.id.share_button).performClick()
        // Sharing is not finished when the click returns, so the test polls for up to 5 s until
        // the chooser is started.
        assertTrue(AppHost.runUntil(5000) { shadowOf(window).peekNextStartedActivity() != null })
        val chooser = shadowOf(window).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Send to", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The image is written to the cache directory as share.png and exposed through the app's
        // FileProvider authority.
        assertEquals("content://com.ellara.skalaview.fileprovider/cache/share.png", uri.toString())
        assertEquals(40, BitmapFactory.decodeFile(File(context.cacheDir, "share.png").path).width)
    }

    @Test
    fun shareToastsWhenTheFileCannotBeSharedOrNoAppTakesIt() {
        val window = AppHost.launch().get()
        // A file outside the cache directory lies under no FileProvider root, so no URI can be
        // made for it and the first toast appears.
        runBlocking { ImageShare.shareImage(File("/outside/share.png"), "image/png", "Send to", window) }
        assertTrue(ShadowToast.showedToast("Unable to share image."))

        // From here on, Robolectric throws ActivityNotFoundException for any intent that no
        // activity resolves, as on a phone with no app that accepts the share.
        shadowOf(context).checkActivities(true)
        // A one-byte file in the cache directory does get a URI, so this time the failure comes
        // from starting the chooser.
        val file = File(context.cacheDir, "share.png").apply { writeBytes(byteArrayOf(1)) }
        runBlocking { ImageShare.shareImage(file, "image/png", "Send to", window) }
        assertTrue(ShadowToast.showedToast("No application available to share image."))
    }
}
