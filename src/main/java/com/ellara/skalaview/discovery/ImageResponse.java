package com.ellara.skalaview.discovery;

/**
 * The ImageResponse stores all the data we need about an image response.
 * length is the gzip length, type is the image type, pixelLength is for the image.
 * data ends up containing the gzipped image.
 */
public class ImageResponse {

    /// A length that is missing or not a number becomes 0.
    private int length;
    /**
     * Like length, type and pixelLength fall back to 0. A null attribute also lands here, since
     * parseInt throws NumberFormatException on null. Negative values are kept.
     */
    private int type;
    private int pixelLength;
    private byte[] data;

    public ImageResponse(String length, String type, String pixelLength) {

        try {
            this.length = Integer.parseInt(length);
        } catch (NumberFormatException e) {
            this.length = 0;
        }
        try {
            this.type = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            this.type = 0;
        }
        try {
            this.pixelLength = Integer.parseInt(pixelLength);
        } catch (NumberFormatException e) {
            this.pixelLength = 0;
        }
    }

    /**
     * Null until setData. readImage stores exactly length bytes, which is an empty array when
     * length is 0.
     */
    public byte[] getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public int getPixelLength() {
        return pixelLength;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
