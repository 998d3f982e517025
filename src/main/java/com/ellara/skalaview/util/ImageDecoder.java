/*
 * Turns a raw pixmap held in a file into an ARGB_8888 Bitmap. decodePixmap reads the file into a
 * buffer of pixmapLength bytes and parses a 15-byte header at startOfIndex. It checks the colour
 * mode, channel count, bit depth, size and row stride, and only then copies the pixels one by one,
 * making every pixel fully opaque.
 */
package com.ellara.skalaview.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageDecoder {

    public static Bitmap decodePixmap(File file, int pixmapLength, int startOfIndex) throws IOException {
        int numberOfBytesRead;
        byte[] imageBytes = new byte[pixmapLength];

        FileInputStream inputStream = new FileInputStream(file);
        numberOfBytesRead = inputStream.read(imageBytes);
        inputStream.close();

        Log2.logMessage("Read " + numberOfBytesRead + " pixmap bytes");

        int index = startOfIndex;
        int imageWidth, imageHeight, bytesPerRow, colorMode, channels, bitsPerChannel;

        // The header spans 15 bytes (three 4-byte ints and three single bytes), so it must start
        // at least 15 bytes before the end of the buffer.
        if (index < 0 || index > imageBytes.length - 15) {
            throw new IOException("Bad header offset");
        }

        // Header: width, height and bytes per row as big-endian ints, then one byte each for
        // colour mode, channel count and bits per channel
        imageWidth = imageBytes[index++] << 24;
        imageWidth += (imageBytes[index++] & 0xFF) << 16;
        imageWidth += (imageBytes[index++] & 0xFF) << 8;
        imageWidth += (imageBytes[index++] & 0xFF);

        imageHeight = imageBytes[index++] << 24;
        imageHeight += (imageBytes[index++] & 0xFF) << 16;
        imageHeight += (imageBytes[index++] & 0xFF) << 8;
        imageHeight += (imageBytes[index++] & 0xFF);

        bytesPerRow = imageBytes[index++] << 24;
        bytesPerRow += (imageBytes[index++] & 0xFF) << 16;
        bytesPerRow += (imageBytes[index++] & 0xFF) << 8;
        bytesPerRow += (imageBytes[index++] & 0xFF);

        colorMode = imageBytes[index++];
        if (colorMode != 1) {
            throw new IOException("Bad color mode");
        }

        channels = imageBytes[index++];
        if (channels != 1 && channels != 3) {
            throw new IOException("Bad channel count");
        }

        bitsPerChannel = imageBytes[index++];
        if (bitsPerChannel != 8) {
            throw new IOException("Bad bits per pixel");
        }

        if (imageWidth <= 0 || imageHeight <= 0) {
            throw new IOException("Bad image size");
        }

        // Computed as long so a huge width times channels cannot wrap; since bytesPerRow is an int
        // and must be at least this, passing the check also means the int product used for
        // paddingPerRow fits.
        long rowDataLength = (long) imageWidth * channels;
        if (bytesPerRow < rowDataLength) {
            throw new IOException("Bad bytes per row");
        }

        // The last row needs no padding after it, e.g. width 3, 3 channels, stride 12 and height 2
        // need 12 * 1 + 9 = 21 bytes after the header.
        long requiredLength = (long) bytesPerRow * (imageHeight - 1) + rowDataLength;
        if (requiredLength > imageBytes.length - index) {
            throw new IOException("Truncated pixmap data");
        }

        int paddingPerRow = bytesPerRow - (imageWidth * channels);

        int v;
        int r, g, b;
        Bitmap surf = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        for (v = 0; v < imageHeight; v++) {
            for (int u = 0; u < imageWidth; u++) {
                int mRGBA;
                if (channels == 1) {
                    // Grey samples are copied into all three colour channels.
                    r = g = b = imageBytes[index++] & 0xFF;
                    mRGBA = 255 << 24 | r << 16 | g << 8 | b;
                } else {
                    r = imageBytes[index++] & 0xFF;
                    g = imageBytes[index++] & 0xFF;
                    b = imageBytes[index++] & 0xFF;
                    mRGBA = 255 << 24 | r << 16 | g << 8 | b << 0;
                }

                surf.setPixel(u, v, mRGBA);
            }
            // Skips the unused bytes at the end of each row, 3 in the example above.
            index += paddingPerRow;
        }

        return surf;
    }
}
