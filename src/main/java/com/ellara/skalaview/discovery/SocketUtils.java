package com.ellara.skalaview.discovery;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Closes the connection's streams and socket, ignoring nulls and close failures.
 */
final class SocketUtils {
    private SocketUtils() {
    }

    static void closeStream(InputStream stream) {
        quiet(stream);
    }

    static void closeOutputStream(OutputStream stream) {
        quiet(stream);
    }

    static void closeSocket(Socket socket) {
        quiet(socket);
    }

    /**
     * Null is a no-op and any close() exception is swallowed, so cleanup can close the streams and
     * socket in turn without one failure skipping the rest.
     */
    private static void quiet(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // already closed or broken: nothing more to release
        }
    }
}
