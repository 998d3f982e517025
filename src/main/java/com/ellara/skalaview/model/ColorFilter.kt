package com.ellara.skalaview.model

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter

/**
 * One of the colour-blindness filters: its id (its row in FilterPopup), name, icon and the colour
 * matrix that simulates it on the shown image. Id 0, Full Colour, is the empty filter.
 */
class ColorFilter(val id: Int, val name: String, val icon: Int) {

    val isEmpty: Boolean
        get() = id == 0

    /**
     * Null for the empty filter, so setting it removes any filter. Other ids must be 1 to 4, the
     * rows of MATRICES.
     */
    val colorFilter: android.graphics.ColorFilter?
        get() = if (isEmpty) null else ColorMatrixColorFilter(ColorMatrix(MATRICES[id]))

    companion object {
        // Red, green and blue rows of the usual dichromacy simulations, and luma for monochrome.
        private val MATRICES = arrayOf(
            rgb(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f),
            rgb(0.567f, 0.433f, 0f, 0.558f, 0.442f, 0f, 0f, 0.242f, 0.758f),
            rgb(0.625f, 0.375f, 0f, 0.7f, 0.3f, 0f, 0f, 0.3f, 0.7f),
            rgb(0.95f, 0.05f, 0f, 0f, 0.433f, 0.567f, 0f, 0.475f, 0.525f),
            rgb(0.299f, 0.587f, 0.114f, 0.299f, 0.587f, 0.114f, 0.299f, 0.587f, 0.114f)
        )

        // Spreads a 3×3 RGB matrix over the 4×5 ColorMatrix layout: alpha passes through and no
        // offsets are added.
        private fun rgb(vararg m: Float) = floatArrayOf(
            m[0], m[1], m[2], 0f, 0f,
            m[3], m[4], m[5], 0f, 0f,
            m[6], m[7], m[8], 0f, 0f,
            0f, 0f, 0f, 1f, 0f
        )
    }
}
