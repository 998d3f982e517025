/*
 * Drives the filter popup of a launched MainWindow through Robolectric, checks the colour matrix
 * each filter puts on the shown image, and checks how the computers list marks the connected row.
 * openFilters clicks the filter button and waits for the dialog's list to lay out all five rows.
 * ticks and matrixOf then read back what the rows and the image show, so a test opens the list
 * before reading it.
 */
package com.ellara.skalaview

import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellara.skalaview.discovery.Computer
import com.ellara.skalaview.model.ColorFilter
import com.ellara.skalaview.popup.ComputersAdapter
import com.ellara.skalaview.popup.ComputersPopupListener
import com.ellara.skalaview.util.TouchImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The colour-blindness filters, and the rows of the filter and computer lists. */
@RunWith(RobolectricTestRunner::class)
class FiltersTest {
    /**
     * Row labels in filter id order: row i of the popup and ColorFilter id i both carry names[i].
     */
    private val names = listOf("Full Colour", "Protanopia", "Deuteranopia", "Tritanopia", "Monochrome")

    /** Opens the filter list and returns its rows: label and whether it is ticked. */
    private fun openFilters(window: MainWindow): RecyclerView {
        window.findViewById<View>(R.id.filter_button).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_view)
        // Rows exist only once the dialog's list has laid out, so the list is polled for up to 2 s
        // until all five are there; reading earlier would give a short list.
        AppHost.runUntil(2000) { list.childCount == 5 }
        return list
    }

    private fun ticks(list: RecyclerView) = (0 until list.childCount).map {
        val row = list.getChildAt(it)
        // Each row becomes its label paired with whether its tick view is visible.
        row.findViewById<TextView>(R.id.label).text.toString() to (row.findViewById<View>(R.id.tick).visibility == View.VISIBLE)
    }

    /**
     * Copies the view's 4x5 colour matrix into a flat list of 20 floats, row by row; the cast
     * throws if the view has no ColorMatrixColorFilter.
     */
    private fun matrixOf(view: TouchImageView) =
        ColorMatrix().also { (view.colorFilter as ColorMatrixColorFilter).getColorMatrix(it) }.array.toList()

    /**
     * Resource id that the filter button's current drawable was created from, as recorded by
     * Robolectric.
     */
    private fun filterIcon(window: MainWindow) = shadowOf(window.findViewById<ImageButton>(R.id.filter_button).drawable).createdFromResId

    @Test
    fun chosenFilterColoursTheImageAndStays() {
        val window = AppHost.launch().get()
        var view = AppHost.show(window, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888))
        var list = openFilters(window)
        assertEquals(names.map { it to (it == "Full Colour") }, ticks(list))

        // Row 2 is Deuteranopia; choosing it closes the dialog, puts its matrix on the image and
        // switches the button icon to on.
        list.getChildAt(2).findViewById<View>(R.id.row_button).performClick()
        AppHost.runUntil(100)
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf(0.625f, 0.375f, 0f, 0f, 0f, 0.7f, 0.3f, 0f, 0f, 0f, 0f, 0.3f, 0.7f, 0f, 0f, 0f, 0f, 0f, 1f, 0f),
            matrixOf(view))
        assertEquals(R.drawable.icon_filter_on, filterIcon(window))

        // A new image gets a new view, and the chosen filter carries over: index 5, the green
        // row's red weight, is still 0.7.
        view = AppHost.show(window, Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888))
        assertEquals(0.7f, matrixOf(view)[5], 0.0001f)
        list = openFilters(window)
        assertEquals(names.map { it to (it == "Deuteranopia") }, ticks(list))

        // Row 0, Full Colour, removes the filter altogether instead of setting an identity matrix,
        // and the button icon goes back to off.
        list.getChildAt(0).findViewById<View>(R.id.row_button).performClick()
        AppHost.runUntil(100)
        assertNull(view.colorFilter)
        assertEquals(R.drawable.icon_filter, filterIcon(window))
    }

    @Test
    fun eachFilterMapsOrangeAsItsVisionSeesIt() {
        // Expected red, green and blue of orange (255, 128, 0) under each filter; Full Colour has
        // no filter, hence null. For Deuteranopia, red 0.625*255 + 0.375*128 = 207.4 rounds to
        // 207, green 0.7*255 + 0.3*128 = 216.9 rounds to 217, and blue 0.3*128 = 38.4 rounds to
        // 38.
        val expected = listOf(null, listOf(200, 199, 31), listOf(207, 217, 38), listOf(249, 55, 61), listOf(151, 151, 151))
        for (id in 0..4) {
            val filter = ColorFilter(id, names[id], 0).colorFilter as ColorMatrixColorFilter?
            val seen = filter?.let {
                // Only the first three columns of each colour row are used: the blue input is zero
                // and the offsets are left out.
                val m = ColorMatrix().also { matrix -> it.getColorMatrix(matrix) }.array
                (0..2).map { row -> Math.round(m[row * 5] * 255 + m[row * 5 + 1] * 128 + m[row * 5 + 2] * 0) }
            }
            assertEquals(names[id], expected[id], seen)
        }
    }

    @Test
    fun computerRowsShowTheConnectedIconOnlyOnTheConnectedComputer() {
        val window = AppHost.launch().get()
        val listener = object : ComputersPopupListener {
            override fun onSelect(computer: Computer) {}
            override fun onConnect(computer: Computer) {}
            override fun onOpenInPhotos() {}
        }
        // Two computers fill positions 0 and 1; position 2 is the extra Open in Photos row that
        // the adapter adds after them.
        val computers = listOf(Computer("a", "Mac A", 1, null), Computer("b", "Mac B", 2, null))
        val adapter = ComputersAdapter(computers, listener, window)
        // Marks computer "b" as connected by its uuid before any row is bound.
        adapter.setSelectedComputer("b")
        // Each position is created with its own view type and then bound, as a RecyclerView would
        // do, without laying out a list.
        val rows = (0..2).map { position ->
            adapter.onCreateViewHolder(FrameLayout(window), adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }.itemView
        }
        assertEquals(listOf("Mac A" to false, "Mac B" to true, "Open in Photos" to false), rows.map {
            it.findViewById<TextView>(R.id.label).text.toString() to (it.findViewById<View>(R.id.connected).visibility == View.VISIBLE)
        })
    }
}
