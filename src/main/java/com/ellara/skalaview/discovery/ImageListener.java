package com.ellara.skalaview.discovery;

import java.io.File;

/**
 * Callback interface for communicating image state changes
 */
public interface ImageListener {

    void onImageLoading();

    /**
     * mapLength is the header's pixlen attribute, or 0 when it is missing or not numeric.
     */
    void onImageReady(ImageFormat format, File file, int mapLength);
}
