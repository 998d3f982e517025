/*
 * Draws the drawable shown in an ImageView into a PNG in the cache directory and hands that file
 * to ImageShare for sending. Drawing and writing run on the IO dispatcher. Sharing runs afterwards
 * in the caller's context.
 */
package com.ellara.skalaview.popup

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.ellara.skalaview.util.ImageShare
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageSharer(private val imageView: ImageView, private val activity: Activity) {
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        val bounds = drawable.getBounds()
        // The bounds are stretched to the whole canvas only while drawing and then restored, so
        // the view's own rendering of the drawable is left as it was.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight())
        drawable.draw(canvas)
        drawable.setBounds(bounds)
        return bitmap
    }
    suspend fun shareImage() {
        val capturedFile: File? = withContext(Dispatchers.IO) {
            val drawable = imageView.drawable ?: return@withContext null
            val bitmap = drawableToBitmap(drawable)
            // The file name is fixed, so each share overwrites the file from the previous one.
            val file = File(activity.cacheDir, "share.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file
        }
        // When the view has no drawable, nothing is written or shared.
        if (capturedFile == null) return
        ImageShare.shareImage(capturedFile, "image/png", "Send to", activity)
    }

    companion object {
        // Called from ImageCaptureCoroutine.
        @JvmStatic fun getActivity(sharer: ImageSharer) = sharer.activity
        @JvmStatic fun getImageView(sharer: ImageSharer) = sharer.imageView
        @JvmStatic fun drawableToBitmap(sharer: ImageSharer, drawable: Drawable) = sharer.drawableToBitmap(drawable)
    }
}
