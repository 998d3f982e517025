// Stand-in for the desktop sender, the program on a computer that sends its images to the app.
// Written from the app's own code (ComputerDiscovery, SkalaConnection, ImageDecoder): it advertises
// _skala_preview._tcp.local. over mDNS on the given address, answers the app's hello with 100
// (accept) or 101 (blocked), and after the app's type 2 request sends each image as a
// <skala len type pixlen> header and len bytes of gzip data: type 0 a TIFF, type 1 a pixmap.
package sender;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.ServiceInfoImpl;

public final class DesktopSender implements AutoCloseable {
    public static final String SERVICE_TYPE = "_skala_preview._tcp.local.";
    public static final int TIFF = 0;
    public static final int PIXMAP = 1;

    public final String uuid = UUID.randomUUID().toString();
    private final String name;
    private final boolean blocked;
    private final ServerSocket server;
    private final JmDNS jmdns;
    private final List<byte[]> sent = Collections.synchronizedList(new ArrayList<>());
    private final List<OutputStream> clients = Collections.synchronizedList(new ArrayList<>());

    /** Advertises the computer name on address and answers the app: blocked answers 101. */
    public DesktopSender(InetAddress address, String name, boolean blocked) throws IOException {
        this.name = name;
        this.blocked = blocked;
        server = new ServerSocket(0, 5, address);
        Thread acceptor = new Thread(this::accept, "sender-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        jmdns = JmDNS.create(address, "Sender");
        ServiceInfo info = ServiceInfo.create(SERVICE_TYPE, uuid, server.getLocalPort(), 0, 0,
                Collections.singletonMap("name", name));
        jmdns.registerService(info);
        // answers queries only once announced
        ((ServiceInfoImpl) info).waitForAnnounced(6000);
    }

    public String getName() {
        return name;
    }

    /** Sends the file, converted to type, to every connected app and to each that connects later. */
    public void send(File file, int type) throws IOException {
        BufferedImage image = ImageIO.read(file);
        if (image == null) {
            throw new IOException("Not an image: " + file);
        }
        send(type == TIFF ? tiff(image) : pixmap(image), type);
    }

    /** Sends data as an image of the given type, as it is. */
    public void send(byte[] data, int type) throws IOException {
        byte[] message = message(data, type);
        sent.add(message);
        synchronized (clients) {
            for (OutputStream out : clients) {
                write(out, message);
            }
        }
    }

    /** Closes the connections, unregisters the service and stops. */
    @Override
    public void close() throws IOException {
        jmdns.unregisterAllServices();
        jmdns.close();
        server.close();
        synchronized (clients) {
            for (OutputStream out : clients) {
                out.close();
            }
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> serve(socket), "sender-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            if (!readMessage(in).contains("type=\"1\"")) {
                return;
            }
            String answer = blocked ? "101" : "100";
            write(out, ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><skala type=\"" + answer + "\"></skala>")
                    .getBytes(StandardCharsets.UTF_8));
            if (blocked || !readMessage(in).contains("type=\"2\"")) {
                return;
            }
            synchronized (clients) {
                for (byte[] message : new ArrayList<>(sent)) {
                    write(out, message);
                }
                clients.add(out);
            }
            // the app sends nothing more; the connection ends when either side closes it
            while (in.read() >= 0) {
                continue;
            }
            clients.remove(out);
        } catch (IOException closed) {
            // the app went away
        }
    }

    /** Reads one message, up to and including its closing tag. */
    private static String readMessage(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0) {
            text.append((char) b);
            if (text.toString().endsWith("</skala>")) {
                return text.toString();
            }
        }
        return text.toString();
    }

    private static void write(OutputStream out, byte[] bytes) throws IOException {
        synchronized (out) {
            out.write(bytes);
            out.flush();
        }
    }

    private static byte[] message(byte[] data, int type) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(data);
        }
        String header = "<skala len=\"" + zipped.size() + "\" type=\"" + type + "\" pixlen=\"" + data.length
                + "\"></skala>";
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(header.getBytes(StandardCharsets.US_ASCII));
        zipped.writeTo(message);
        return message.toByteArray();
    }

    private static byte[] tiff(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, "tiff", out)) {
            throw new IOException("No TIFF writer");
        }
        return out.toByteArray();
    }

    /**
     * The pixmap that ImageDecoder.decodePixmap reads from offset 1: width, height and bytes per
     * row as big-endian ints, colour mode 1, the channel count (1 grey, 3 RGB), 8 bits per
     * channel, then the rows, each padded to a multiple of 4 bytes.
     */
    static byte[] pixmap(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int channels = image.getType() == BufferedImage.TYPE_BYTE_GRAY ? 1 : 3;
        int bytesPerRow = (width * channels + 3) / 4 * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        for (int value : new int[] {width, height, bytesPerRow}) {
            out.write(value >>> 24);
            out.write(value >>> 16);
            out.write(value >>> 8);
            out.write(value);
        }
        out.write(1);
        out.write(channels);
        out.write(8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (channels == 1) {
                    out.write(image.getRaster().getSample(x, y, 0));
                } else {
                    int rgb = image.getRGB(x, y);
                    out.write(rgb >> 16);
                    out.write(rgb >> 8);
                    out.write(rgb);
                }
            }
            for (int i = width * channels; i < bytesPerRow; i++) {
                out.write(0);
            }
        }
        return out.toByteArray();
    }
}
