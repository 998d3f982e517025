/*
 * Appends each int's low byte, doubling the array when full; the floor of 16 keeps doubling from
 * starting at zero.
 */
package com.ellara.skalaview.util;

import java.util.Arrays;

/**
 * Bytes appended one at a time, growing as needed.
 */
public final class ResponseBuffer {
    private byte[] bytes;
    private int size;

    public ResponseBuffer(int capacity) {
        bytes = new byte[Math.max(capacity, 16)];
    }

    public void append(int value) {
        if (size == bytes.length) {
            bytes = Arrays.copyOf(bytes, size * 2);
        }
        bytes[size++] = (byte) value;
    }

    public byte byteAt(int index) {
        return bytes[index];
    }

    public byte[] toByteArray() {
        // A copy of the first size bytes, not the whole array.
        return Arrays.copyOf(bytes, size);
    }
}
