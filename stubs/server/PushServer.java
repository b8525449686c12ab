// Stand-in for the app's push host (the notification connector): a socket.io server (netty-socketio, which speaks
// the Engine.IO v4 / Socket.IO v5 protocol of io.socket:socket.io-client 2.x) at path /notification-connector/socket.io,
// namespace /notification-connector/listen. A client connects with auth {accessToken}; the API server looks up the
// device the token belongs to, and pushes "message" events {cmd, e:0, z:0, data} to a device's sockets (with ack).
// The app has one server setting (tvapp.server, one host and port) for the API and the push URL, so Front shares the
// API server's public port: it reads each new connection's request line and passes the connection on to the socket.io
// server when the path is the push path, else to the HTTP server.
package server;

import com.corundumstudio.socketio.AckCallback;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class PushServer {
    static final String PATH = "/notification-connector/socket.io", NAMESPACE = "/notification-connector/listen";

    private final Function<String, String> deviceOfToken;
    private final Map<SocketIOClient, String> devices = new ConcurrentHashMap<>();
    private SocketIOServer io;
    private int port;

    /** deviceOfToken: the device an access token was issued to, or null for an unknown token. */
    public PushServer(Function<String, String> deviceOfToken) {
        this.deviceOfToken = deviceOfToken;
    }

    public PushServer start() throws IOException {
        port = freePort();
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        c.setContext(PATH);
        io = new SocketIOServer(c);
        SocketIONamespace ns = io.addNamespace(NAMESPACE);
        ns.addConnectListener(client -> {
            Object auth = client.getHandshakeData().getAuthToken();
            String token = auth instanceof Map ? String.valueOf(((Map<?, ?>) auth).get("accessToken")) : "";
            String device = deviceOfToken.apply(token);
            if (device == null) client.disconnect();
            else devices.put(client, device);
        });
        ns.addDisconnectListener(devices::remove);
        io.start();
        return this;
    }

    public int getPort() { return port; }

    public boolean connected(String device) { return devices.containsValue(device); }

    /** Sends {cmd, e:0, z:0, data} as event "message" to every socket of device; false when it has none. */
    public boolean push(String device, int cmd, Object data) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("cmd", cmd);
        message.put("e", 0);
        message.put("z", 0);
        message.put("data", data);
        boolean sent = false;
        for (Map.Entry<SocketIOClient, String> e : devices.entrySet()) {
            if (!e.getValue().equals(device)) continue;
            e.getKey().sendEvent("message", new AckCallback<>(Object.class) {
                @Override
                public void onSuccess(Object result) {
                }
            }, message);
            sent = true;
        }
        return sent;
    }

    public void stop() {
        if (io != null) io.stop();
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    /** The public port: passes each connection to the socket.io port (push path) or the HTTP port (anything else). */
    static class Front {
        private final ServerSocket server;
        private final int httpPort, pushPort;
        private final ExecutorService pool = Executors.newCachedThreadPool();
        private final Set<Socket> open = ConcurrentHashMap.newKeySet();

        Front(int port, int httpPort, int pushPort) throws IOException {
            server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            this.httpPort = httpPort;
            this.pushPort = pushPort;
            pool.execute(this::accept);
        }

        int getPort() { return server.getLocalPort(); }

        private void accept() {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    open.add(client);
                    pool.execute(() -> route(client));
                } catch (IOException e) {
                    return;
                }
            }
        }

        /** Reads the request line, connects to the chosen port, replays what was read and pipes both ways. */
        private void route(Socket client) {
            try {
                InputStream in = client.getInputStream();
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                for (int b; head.size() < 8192 && (b = in.read()) >= 0; ) {
                    head.write(b);
                    if (b == '\n') break;
                }
                String[] line = head.toString(StandardCharsets.ISO_8859_1).split(" ");
                boolean push = line.length > 1 && line[1].startsWith(PATH);
                Socket backend = new Socket(InetAddress.getByName("127.0.0.1"), push ? pushPort : httpPort);
                open.add(backend);
                backend.getOutputStream().write(head.toByteArray());
                pool.execute(() -> pipe(in, backend, client));
                pipe(backend.getInputStream(), client, backend);
            } catch (IOException e) {
                close(client);
            }
        }

        /** Copies from in to to's output until either side ends, then closes both sockets. */
        private void pipe(InputStream in, Socket to, Socket from) {
            byte[] buf = new byte[16384];
            try {
                OutputStream out = to.getOutputStream();
                for (int n; (n = in.read(buf)) >= 0; ) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            } catch (IOException ignored) {
                // a closed side ends the copy
            }
            close(to);
            close(from);
        }

        private void close(Socket s) {
            open.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }

        void stop() {
            try {
                server.close();
            } catch (IOException ignored) {
                // already closed
            }
            for (Socket s : open) close(s);
            pool.shutdownNow();
        }
    }
}
