// Stand-in for the app's HTTP back end: its push channel, a minimal RFC 6455 WebSocket server on its own port.
// A client connects to ws://127.0.0.1:PORT/USER_ID and receives text frames; what it sends is read and ignored.
package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class PushSocket {
    private final ServerSocket mServer;
    private final Map<String, List<Socket>> mClients = new ConcurrentHashMap<>();

    PushSocket() throws IOException {
        mServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (!mServer.isClosed()) {
                try {
                    Socket socket = mServer.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    int getPort() {
        return mServer.getLocalPort();
    }

    void close() {
        try {
            mServer.close();
            for (List<Socket> sockets : mClients.values()) {
                for (Socket socket : sockets) {
                    socket.close();
                }
            }
        } catch (IOException ignored) {
        }
    }

    /** Sends one text frame to every connection of the user. */
    void send(String userId, String text) {
        List<Socket> sockets = mClients.get(userId);
        if (sockets == null) {
            return;
        }
        for (Socket socket : sockets) {
            try {
                frame(socket, 0x81, text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                sockets.remove(socket);
            }
        }
    }

    private void serve(Socket socket) {
        String userId = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            String path = "/";
            String key = null;
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                if (line.startsWith("GET ")) {
                    path = line.split(" ")[1];
                } else if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = line.substring(18).trim();
                }
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
            // registered before the handshake answer (frames wait for it), so a push sent once the client is open reaches it
            synchronized (socket) {
                userId = path.substring(path.lastIndexOf('/') + 1);
                mClients.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(socket);
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            while (true) {
                int opcode = in.readUnsignedByte() & 0x0f;
                int second = in.readUnsignedByte();
                long length = second & 0x7f;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = new byte[(second & 0x80) != 0 ? 4 : 0];
                in.readFully(mask);
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length && mask.length > 0; i++) {
                    payload[i] ^= mask[i % 4];
                }
                if (opcode == 8) {
                    frame(socket, 0x88, payload);
                    break;
                } else if (opcode == 9) {
                    frame(socket, 0x8A, payload);
                }
            }
        } catch (Exception ignored) {
            // connection ended
        } finally {
            if (userId != null) {
                mClients.get(userId).remove(socket);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void frame(Socket socket, int first, byte[] payload) throws IOException {
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(first);
            if (payload.length < 126) {
                out.write(payload.length);
            } else if (payload.length < 65536) {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            } else {
                out.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    out.write((int) ((long) payload.length >> shift) & 0xff);
                }
            }
            out.write(payload);
            out.flush();
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void daemon(Runnable run) {
        Thread t = new Thread(run, "stubserver-push");
        t.setDaemon(true);
        t.start();
    }
}
