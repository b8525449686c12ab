/*
 * Serves one local HTTP request on its own thread. The request path carries a numeric connection
 * id and the upstream URL, as in /7:http:/host/a.ts. run parses both and counts requests per
 * connection id in a static map shared by all handlers, and that count helps choose a route.
 * Playlists, requests while PeerWebView is not ready, and the first five requests of a connection
 * are fetched directly and copied to the client with the upstream headers. Other requests go to
 * PeerWebView.requestData, whose listener later writes the result, or a 504, to the same socket.
 */
package com.talribex.sigmapeer;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ProxyClientHandler manages individual client connections to the proxy server.
 * This class is responsible for:
 * - Processing incoming HTTP requests
 * - Fetching playlists and early segments directly
 * - Serving later segments through the PeerWebView system
 *
 * @see ProxyServer
 * @see PeerWebView
 * @see ProxyUrls
 * @see SigmaPeerSDK
 */
public class ProxyClientHandler extends Thread {
    /**
     * reader, writer and output all wrap the one client socket. writer sends the 504 status
     * replies, and output sends raw headers and bodies.
     */
    BufferedReader reader;
    BufferedWriter writer;
    OutputStream output;
    Socket clientSocket;
    private static String lastUrl = "";
    /**
     * Number of earlier requests per connection id, shared by every handler thread. It decides
     * whether a request is fetched directly or through the peer route.
     */
    private static Map<Integer, Integer> requestCounts = new java.util.concurrent.ConcurrentHashMap<Integer, Integer>();
    private static int requestCount = 0;

    /**
     * Id returned by requestData on the peer route; it stays 0 on the direct route.
     */
    private int requestId = 0;
    /**
     * Constructor for ProxyClientHandler.
     *
     *
     * @param socket socket accepted by the ProxyServer
     */
    public ProxyClientHandler(Socket socket) {
        setSocket(socket);
    }

    public void setSocket(Socket clientSocket) {
        this.clientSocket = clientSocket;
        try {
            // Reads block for at most 2 s, so readLine in run throws instead of waiting for a
            // silent client. This replaces the 20 s timeout that acceptLoop set just before.
            clientSocket.setSoTimeout(2000);
            reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            writer = new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream()));
            output = clientSocket.getOutputStream();
        }
        catch (IOException e) {
            e.printStackTrace();
        }   

    }

    /**
     * Handles the HTTP request from the client.
     * It processes the request, determines the type of content, and manages the response.
     */
    public void run() {
        String request;
        try {
            request = reader.readLine();
        }
        catch (IOException e) {
            e.printStackTrace();
            System.out.println("Error reading request from client");
            return;
        }
        // A null line means the client closed its stream before sending a request line.
        if (request == null) {
            try {
                clientSocket.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        String firstLine = request;

        firstLine.substring(0, firstLine.indexOf(' '));
        // rawUrl is everything after the method, still ending in the protocol version, as in
        // /7:http:/host/a.ts HTTP/1.1.
        String rawUrl = firstLine.substring(firstLine.indexOf(' ') + 1);

        // The text between the leading slash and the first colon is the connection id, 7 in the
        // example. A non-numeric id makes parseInt throw, which ends this thread.
        String proxyId = rawUrl.substring(1, rawUrl.indexOf(":"));

        int connectionId = Integer.parseInt(proxyId);

        rawUrl = rawUrl.substring(0, rawUrl.indexOf(' '));
        rawUrl = rawUrl.substring(rawUrl.indexOf(':') + 1, rawUrl.length());
        String url = rawUrl.startsWith("http:/") ? "http://" + rawUrl.substring(6, rawUrl.length()) : "";
        if (rawUrl.startsWith("https:/"))
            url = "https://" + rawUrl.substring(7, rawUrl.length());

        String urlPath = url;
        lastUrl = urlPath;
        String ext = url.lastIndexOf(".") >= 0 ? url.substring(url.lastIndexOf(".")) : "";
        if (requestCounts == null)
            requestCounts = new java.util.concurrent.ConcurrentHashMap<Integer, Integer>();
        // This local shadows the static field and holds the number of earlier requests for this
        // connection id.
        int requestCount = 0;
        if (requestCounts.containsKey(connectionId)) {
            requestCount = requestCounts.get(connectionId);
        }
        requestCounts.remove(connectionId);
        // Past 1000 the count drops back to 10, which is still above the direct-fetch threshold of
        // 5, so a long-running connection stays on the peer route.
        if (requestCount > 1000)
            requestCount = 10;
        requestCounts.put(connectionId, requestCount + 1);
        long timeStart2 = System.currentTimeMillis();
        // The direct route takes every .m3u8, any request while PeerWebView is not ready, and
        // counts 0 to 4. For example, the sixth .ts request of connection 7, once the peer is
        // ready, goes to requestData below.
        if (url.endsWith(".m3u8") || !PeerWebView.getInstance().isReady() || requestCount < 5) {
            long timeStart = System.currentTimeMillis();
            PeerWebView.getInstance().startPlaylistDownload(connectionId, url);
            try {
                HttpURLConnection connection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));

                StringBuffer allHeaders = new StringBuffer();

                Map<String, List<String>> headerFields = connection.getHeaderFields();
                String headerFieldKey = "";
                String headerFieldVal = "";
                // Only the first value of each header is sent. The status line comes through as
                // the entry with a null key, which is why a null key is written with no name
                // prefix.
                for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                    String key = entry.getKey();
                    List<String> headerFieldVals = headerFields.get(key);
                    // The body below is sent de-chunked, so the upstream Transfer-Encoding is not copied.
                    if (headerFieldVals.size() > 0 && !"Transfer-Encoding".equalsIgnoreCase(key)) {
                        headerFieldKey = "";
                        headerFieldVal = headerFieldVals.get(0);
                        if(key != null)
                            headerFieldKey = key + ": ";

                        allHeaders.append(headerFieldKey + headerFieldVal + "\r\n");
                    }
                }

                // A blank line ends the header block before the body.
                allHeaders.append("\r\n");
                String header2 = allHeaders.toString();


                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                InputStream is = connection.getInputStream();

                byte[] chunk = new byte[1024];
                int bytesRead;
                // The whole body is buffered in memory first, so headers and body are written
                // together and the playlist bytes are still at hand for setPlaylist2.
                while ((bytesRead = is.read(chunk))!=-1)
                {
                    bos.write(chunk,0,bytesRead);
                }
                bos.close();
                in.close();
                byte[] bytearray = bos.toByteArray();
                output.write(header2.getBytes());
                output.write(bytearray);
                output.flush();
                output.close();
                // Only playlists go to PeerWebView, along with their bytes and the fetch time in
                // ms.
                if (url.endsWith(".m3u8"))
                    PeerWebView.getInstance().setPlaylist2(connectionId, url, bytearray, System.currentTimeMillis() - timeStart);
                in.close();
                return;
            }
            catch (Exception e) {
                try {
                    // Any failure on the direct route, including the 10 s connect and read
                    // timeouts, is answered with a 504 status line and one header.
                    writer.write("HTTP/1.1 504 Timeout Occured after 10s\n" + "User-Agent: ProxyServer/1.0" + "\n\r\n");
                    writer.flush();
                    // Closing ends the answer, as onDropped does: a 504 has no body length to wait for.
                    writer.close();
                    return;
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            return;
        }
        final long timeStart = timeStart2;
        // Peer route: run returns after registering this listener, and the socket stays open for
        // the listener's callbacks to answer.
        requestId = PeerWebView.getInstance().requestData(connectionId, url, new PeerWebView.RequestListener() {
            @Override
            public void onDataReceived(PeerWebView.PendingRequest result) {
                try {
                    // A result that arrives more than 30 s after the request began, or once the
                    // socket no longer reports connected, is not written, and the stream is
                    // closed.
                    if ((System.currentTimeMillis() - timeStart) > 30000 ||
                            !clientSocket.isConnected()) {
                        output.close();
                        return;
                    }

                    // The text result is written without flushing or closing, which leaves the
                    // stream open for onEncoded.
                    output.write(result.getResult().getBytes());
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onEncoded(PeerWebView.PendingRequest pendingRequest) {
                try {
                    if ((System.currentTimeMillis() - timeStart) > 30000
                            || !clientSocket.isConnected()) {
                        output.close();
                        return;
                    }
                    // The encoded bytes are the last part written, and closing the stream here
                    // ends the response for the client.
                    output.write(pendingRequest.getEncodedBytes());
                    output.flush();
                    output.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDispatch(PeerWebView.PendingRequest result) {

            }

            @Override
            public void onDropped(PeerWebView.PendingRequest pendingRequest) {
                long timeNow = System.currentTimeMillis();
                try {
                    // A dropped request gets the same 504 reply as a failed direct fetch.
                    if (clientSocket.isConnected()) {
                        writer.write("HTTP/1.1 504 Timeout Occured after 10s\n" + "User-Agent: ProxyServer/1.0" + "\n\r\n");
                        writer.flush();
                        writer.close();
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
