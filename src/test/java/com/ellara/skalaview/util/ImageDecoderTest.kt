/*
 * Tests build pixmap files byte by byte and check the pixels and error messages from
 * ImageDecoder.decodePixmap. After the leading byte come width, height and bytes per row as
 * big-endian ints, then one byte each for mode, channels and bits, then the rows.
 */
package com.ellara.skalaview.util

import java.io.File
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ImageDecoder.decodePixmap reads the header at offset 1, then rows that may be padded. */
@RunWith(RobolectricTestRunner::class)
class ImageDecoderTest {
    /**
     * Big-endian split: toByte keeps the low 8 bits of each shift, so 3 gives 0, 0, 0, 3.
     */
    private fun int(value: Int) = listOf(value ushr 24, value ushr 16, value ushr 8, value).map { it.toByte() }

    private fun pixmap(width: Int, height: Int, bytesPerRow: Int, mode: Int, channels: Int, bits: Int, data: List<Int>): File {
        val bytes = listOf<Byte>(0) + int(width) + int(height) + int(bytesPerRow) +
            listOf(mode, channels, bits).map { it.toByte() } + data.map { it.toByte() }
        return File.createTempFile("pixmap", ".bin").apply { writeBytes(bytes.toByteArray()); deleteOnExit() }
    }

    private fun decode(file: File) = ImageDecoder.decodePixmap(file, file.length().toInt(), 1)

    @Test
    fun decodesGreyAndRgbRowsSkippingPadding() {
        // Each row is 4 bytes for 3 grey pixels, so 99 is padding that must not show. Each grey
        // value fills R, G and B with full alpha; 10 becomes 0xff0a0a0a.
        val grey = decode(pixmap(3, 2, 4, 1, 1, 8, listOf(0, 128, 255, 99, 10, 20, 30)))
        assertEquals(listOf(0xff000000, 0xff808080, 0xffffffff, 0xff0a0a0a, 0xff141414, 0xff1e1e1e).map { it.toInt() },
            (0 until 6).map { grey.getPixel(it % 3, it / 3) })

        // Each row is 6 RGB bytes plus 2 padding bytes (7, 7), so the second row starts at 0, 0,
        // 255.
        val rgb = decode(pixmap(2, 2, 8, 1, 3, 8, listOf(255, 0, 0, 0, 255, 0, 7, 7, 0, 0, 255, 1, 2, 3)))
        assertEquals(listOf(0xffff0000, 0xff00ff00, 0xff0000ff, 0xff010203).map { it.toInt() },
            (0 until 4).map { rgb.getPixel(it % 2, it / 2) })
    }

    @Test
    fun rejectsBadHeaders() {
        // Each file breaks one rule. The header is cut to 10 bytes, 5 bytes per row is below 2×3,
        // and 2 rows of 6 bytes need 12 data bytes where 11 are given.
        val cases = mapOf(
            "Bad header offset" to pixmap(1, 1, 1, 1, 1, 8, emptyList()).also { it.writeBytes(it.readBytes().copyOf(10)) },
            "Bad color mode" to pixmap(1, 1, 1, 2, 1, 8, listOf(0)),
            "Bad channel count" to pixmap(1, 1, 2, 1, 2, 8, listOf(0, 0)),
            "Bad bits per pixel" to pixmap(1, 1, 1, 1, 1, 16, listOf(0)),
            "Bad image size" to pixmap(0, 1, 1, 1, 1, 8, listOf(0)),
            "Bad bytes per row" to pixmap(2, 1, 5, 1, 3, 8, listOf(1, 2, 3, 4, 5, 6)),
            "Truncated pixmap data" to pixmap(2, 2, 6, 1, 3, 8, listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11))
        )
        for ((message, file) in cases) {
            try {
                decode(file)
                fail("accepted: $message")
            } catch (e: IOException) {
                // Messages are compared exactly, so rewording an error fails this test.
                assertEquals(message, e.message)
            }
        }
    }
}
