/*
 * Shares the image currently shown in a TouchImageView by passing it, with the window as activity,
 * to ImageSharer.
 */
package com.ellara.skalaview

import com.ellara.skalaview.popup.ImageSharer
import com.ellara.skalaview.util.TouchImageView

class ShareClickedCoroutine(val view: TouchImageView, val window: MainWindow) {
    suspend fun run() {
        ImageSharer(view, window).shareImage()
    }
}
