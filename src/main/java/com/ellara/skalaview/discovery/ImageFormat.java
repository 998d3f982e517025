package com.ellara.skalaview.discovery;

/**
 * Format of the image we have received from Skala.
 */
public enum ImageFormat {
    /**
     * SkalaConnection maps response type 0 to TIFF and any other type to PIXMAP.
     */
    TIFF, PIXMAP
}
