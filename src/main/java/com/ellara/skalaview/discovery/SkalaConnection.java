package com.ellara.skalaview.discovery;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.ellara.skalaview.util.Log2;
import com.ellara.skalaview.util.ResponseBuffer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The SkalaConnection class.
 * It performs the handshake and reads the response.
 */
public class SkalaConnection {
    private Socket socket;
    private Computer computer;
    /**
     * The read loop in connect() runs while this is true. disconnect() sets it false to stop the
     * loop.
     */
    private boolean connected;
    private Context context;
    private ImageListener listener;
    private BufferedOutputStream outputStream;
    private PushbackInputStream inputStream;

    public SkalaConnection(Context context, ImageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Parses the xml header of an image response
     *
     * @param responseBytes The full response
     * @return ImageResponse Model with length, type, and pixlen
     */
    private ImageResponse parseResponseHeader(byte[] responseBytes) {
        // Only the first skala start tag is used, matched ignoring case. A missing attribute
        // reaches ImageResponse as null and becomes 0. Returns null when no such tag exists or
        // parsing fails.
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(responseBytes), null);
            int eventCode = parser.getEventType();
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                if (eventCode == XmlPullParser.START_TAG) {
                    if (parser.getName().equalsIgnoreCase("skala")) {
                        return new ImageResponse(parser.getAttributeValue(null, "len"),
                                parser.getAttributeValue(null, "type"),
                                parser.getAttributeValue(null, "pixlen"));
                    }
                }
                eventCode = parser.next();
            }
        } catch (Exception ex) {
            /// Log the original response
            Log.e("SkalaView", "XML content: [" + new String(responseBytes) + "]", ex);
        }
        return null;
    }

    /**
     * Sends this device's name and id to Skala and reads whether the connection is accepted
     *
     * @return Whether the handshake was successful
     */
    private boolean performHandshake(BufferedOutputStream outputStream, InputStream inputStream) throws IOException, XmlPullParserException {
        int eventCode;
        String uuid;
        StringBuilder requestBuilder = new StringBuilder();
        /// Initial request carrying this device's model name and UUID
        requestBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        requestBuilder.append("<skala type=\"1\" name=\"");
        // htmlEncode escapes quotes and ampersands, so the model name cannot break out of the
        // attribute.
        requestBuilder.append(TextUtils.htmlEncode(Build.MODEL));
        requestBuilder.append("\" uuid=\"");
        // The device id is created once and stored under DeviceIdKey, so every later handshake
        // sends the same uuid.
        SharedPreferences preferences = context.getSharedPreferences("Global", Context.MODE_PRIVATE);
        if (preferences.getString("DeviceIdKey", null) == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("DeviceIdKey", uuid);
            // commit() writes synchronously, so the id is stored before it is sent.
            editor.commit();
        } else {
            uuid = preferences.getString("DeviceIdKey", null);
        }
        requestBuilder.append(uuid);
        requestBuilder.append("\" compression=\"1\">");
        requestBuilder.append("</skala>");
        // getBytes() uses the platform charset, which is UTF-8 on Android and matches the
        // declaration.
        outputStream.write(requestBuilder.toString().getBytes());
        outputStream.flush();
        /// Parse the response.
        XmlPullParser parser = Xml.newPullParser();
        // The parser reads straight from the socket, so this waits until Skala answers.
        parser.setInput(inputStream, "UTF-8");
        eventCode = parser.getEventType();
        while (eventCode != XmlPullParser.END_DOCUMENT) {
            if (eventCode == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equalsIgnoreCase("skala")) {
                    /// Type 100 = connected. Type 101 = blocked.
                    String responseType = parser.getAttributeValue(null, "type");
                    // Other type values are ignored, and parsing moves on to the next tag.
                    if (responseType.equals("100")) {
                        return true;
                    } else if (responseType.equals("101")) {
                        return false;
                    }
                }
            }
            eventCode = parser.next();
        }
        // The answer ended without type 100 or 101.
        throw new IOException("Skala initial response not found.");
    }

    /// This takes the stream of data from Skala. It accumulates the data until
    /// it finds the full XML header, parses it, and reads as many bytes of the
    /// response body as the header announces.
    private ImageResponse readImage(InputStream inputStream) {
        try {
            ResponseBuffer buffer = new ResponseBuffer(10240);
            boolean inHeader = true;
            int headerLen = 0;
            while (inHeader) {
                int newByte = inputStream.read();
                if (newByte < 0) {
                    /// The stream ended before a full header arrived.
                    return null;
                }
                buffer.append(newByte);
                /// Look for the end of the header: the six bytes before '>' spell "/skala".
                if (newByte == '>' && headerLen > 6) {
                    // headerLen is the index of the byte just appended. For <skala
                    // len="5"></skala> the final '>' is at index 22, and indexes 16 to 21 hold
                    // "/skala". A self-closing <skala/> does not end the header.
                    if (buffer.byteAt(headerLen - 6) == '/' &&
                            buffer.byteAt(headerLen - 5) == 's' &&
                            buffer.byteAt(headerLen - 4) == 'k' &&
                            buffer.byteAt(headerLen - 3) == 'a' &&
                            buffer.byteAt(headerLen - 2) == 'l' &&
                            buffer.byteAt(headerLen - 1) == 'a') {
                        inHeader = false;
                    }
                }
                headerLen++;
            }
            if (inHeader == true) {
                /// No valid header found.
                return null;
            }
            /// Parse the XML header.
            ImageResponse response = parseResponseHeader(buffer.toByteArray());
            // A missing or non-numeric len parses to 0 and passes. Only a negative length is
            // rejected.
            if (response == null || response.getLength() < 0) {
                return null;
            }
            int length = response.getLength();
            /// Read the correct number of bytes, storing them as they arrive.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int bytesRead = 0;
            while (bytesRead < length) {
                // Never request past length, so the bytes of the next response stay in the stream.
                int count = inputStream.read(chunk, 0, Math.min(chunk.length, length - bytesRead));
                if (count < 0) {
                    throw new EOFException("Stream ended before the response body was complete.");
                }
                body.write(chunk, 0, count);
                bytesRead += count;
                if (bytesRead < length) {
                    // Short pause before asking for the rest of a partial body.
                    Thread.sleep(30);
                }
            }
            response.setData(body.toByteArray());
            return response;
        } catch (Exception ex) {
            Log2.logException(ex);
            return null;
        }
    }

    /**
     * Connects to a service identified via MDNS
     *
     * @param computer           The service we will be connecting to
     * @param connectionListener notified whether the handshake succeeded or was blocked
     */
    public void connect(Computer computer, ConnectionListener connectionListener) throws IOException {
        this.computer = computer;

        try {
            Log2.debug("Opening socket connection to " + computer.getInetAddress() + " " + computer.getPort());
            /// Create a socket for the hostname and port
            socket = new Socket(computer.getInetAddress(), computer.getPort());
            socket.setKeepAlive(true);
            // Must be true before the read loop starts. disconnect() sets it false to end the
            // loop.
            connected = true;
            /*
                Set up a buffered writer to make writing a bit less painful
                byte[] is the type used to communicate with the socket
             */
            outputStream = new BufferedOutputStream(socket.getOutputStream());
            // The pushback buffer lets the idle branch return the one byte it reads while checking
            // for end of stream.
            inputStream = new PushbackInputStream(socket.getInputStream());
            if (performHandshake(outputStream, inputStream)) {
                // The listener hears of success before the preview request is written.
                connectionListener.onSuccess();
                /// Tell the Skala app to send preview images.
                Log2.debug("Writing to request");
                outputStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><skala type=\"2\"></skala>".getBytes());
                outputStream.flush();
                /// Wait for responses and act on them.
                Log2.debug("Reading response");
                while (connected) {
                    if (inputStream.available() > 0) {
                        Log2.debug("Reading image data");
                        ImageResponse responseData = readImage(inputStream);
                        // A header that is incomplete or fails to parse is skipped. If the stream
                        // ended, the next pass reaches the idle branch, where read() returns -1
                        // and fails the connection.
                        if (responseData == null) {
                            continue;
                        }
                        Log2.debug("image type is: " + responseData.getType());
                        Log2.debug("len is: " + responseData.getLength());
                        Log2.debug("pixel map length is: " + responseData.getPixelLength());
                        Log2.debug("data length is: " + responseData.getData().length);
                        // A zero length skips the image without calling onImageLoading.
                        if (responseData.getLength() == 0) {
                            continue;
                            /// A zero length carries no image data
                        } else {
                            if (listener != null) {
                                listener.onImageLoading();
                            }
                        }
                        /// Uncompress the GZIP data so we can display it.
                        GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(responseData.getData()));
                        // Every image overwrites the same cache file, whatever its format. The
                        // next image is written only after onImageReady returns, since both run on
                        // this thread.
                        File file = new File(context.getCacheDir(), "skala.tiff");
                        if (file.exists()) {
                            file.delete();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(file.getPath());
                        byte[] fileData = new byte[1024];
                        try {
                            int bytesRead = 0;
                            while ((bytesRead = gzipInputStream.read(fileData)) > 0) {
                                fileOutputStream.write(fileData, 0, bytesRead);
                            }
                            // Closed before notifying, so the file is complete when the listener
                            // opens it. The finally block closes it again.
                            SocketUtils.closeOutputStream(fileOutputStream);
                            // pixlen is passed on as mapLength.
                            listener.onImageReady(responseData.getType() == 0 ? ImageFormat.TIFF : ImageFormat.PIXMAP, file, responseData.getPixelLength());
                        } catch (EOFException e) {
                            Log2.logException(e);
                        } finally {
                            SocketUtils.closeStream(gzipInputStream);
                            SocketUtils.closeOutputStream(fileOutputStream);
                        }
                    } else {
                    /// Nothing is in the buffer...
                        try {
                            // available() is polled every 100 ms while no data is waiting.
                            Thread.sleep(100);
                        } catch (InterruptedException ie) {
                            /// Keep the interrupt and stop reading.
                            Thread.currentThread().interrupt();
                            break;
                        }
                        /// available() stays 0 once Skala has closed the connection, so wait for a
                        /// byte: the end of the stream fails the connection, and disconnect() ends the wait.
                        int next;
                        try {
                            next = inputStream.read();
                        } catch (IOException e) {
                            // A read that fails after disconnect() closed the socket is the normal
                            // way out, not an error.
                            if (!connected) {
                                break;
                            }
                            throw e;
                        }
                        if (next < 0) {
                            throw new EOFException("Skala closed the connection.");
                        }
                        // The byte is put back so readImage sees the header from its first byte.
                        inputStream.unread(next);
                    }
                }
            } else {
                connectionListener.onBlocked();
            }
        } catch (Exception ex) {
            Log2.logException(ex);
            throw new IOException("Connection failed: " + ex.getMessage());
        } finally {
            // The streams and socket are closed on every exit, a blocked handshake included.
            SocketUtils.closeStream(inputStream);
            SocketUtils.closeOutputStream(outputStream);
            SocketUtils.closeSocket(socket);
        }
    }


    /**
     * Disconnect from Skala
     */
    public void disconnect() {
        // The flag is cleared before closing, so connect() takes the read failure caused by the
        // close as a stop rather than a failure. Closing the socket also ends a read blocked in
        // connect().
        connected = false;
        SocketUtils.closeStream(inputStream);
        SocketUtils.closeOutputStream(outputStream);
        SocketUtils.closeSocket(socket);
    }

    public Computer getComputer() {
        return computer;
    }
}
