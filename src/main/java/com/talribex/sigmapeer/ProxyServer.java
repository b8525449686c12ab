package com.talribex.sigmapeer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ProxyServer class handles the SigmaPeer proxy server which enables peer-to-peer video streaming.
 * It manages client connections and hands each one to a ProxyClientHandler.
 *
 * @see ProxyClientHandler
 * @see PeerWebView
 * @see ProxyUrls
 * @see SigmaPeerSDK
 */
public class ProxyServer implements Runnable {

    private volatile int port = 0;
    private ServerSocket serverSocket;
    private volatile boolean listening = true;
    static HashMap<String, File> cacheFiles;
    static HashMap<String, String> textCache;
    static ArrayList<Thread> clientThreads;

    /**
     * Returns the port number the proxy server is listening on.
     *
     * @return This method returns the port number of the proxy server, which is determined after the server successfully starts listening.
     */
    public int getPort() {
        return port;
    }

    /**
     * Constructor for ProxyServer.
     * @param port The port number of the proxy server.
     */
    public ProxyServer(int port) {
        isRunning = false;
        this.port = port;

        cacheFiles = new HashMap<String, File>();
        textCache = new HashMap<String, String>();
        clientThreads = new ArrayList<Thread>();

        Thread acceptThread = new Thread(this);
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private static ProxyServer instance;
    // Returns the singleton, creating it on first use
    public static ProxyServer getInstance() {
        if (instance == null) {
            ensureInstance();
        }
        return instance;
    }

    public static void ensureInstance() {
        if (instance == null) {
            instance = new ProxyServer(0);
        }
    }

    public static volatile boolean isRunning = false;
    /**
     * Accept loop for handling client connections.
     * This method continuously accepts incoming client connections while the server is listening.
     * For each accepted connection, it creates a new ProxyClientHandler thread to handle the client request.
     */
    public void acceptLoop() {
        while (listening && serverSocket != null) {
            try {
                isRunning = true;
                Socket client = serverSocket.accept();
                client.setSoTimeout(20000);
                ProxyClientHandler clientHandler = new ProxyClientHandler(client);
                clientHandler.start();
            } catch (SocketException e) {
                System.out.println("Server closed");
                listening = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Opens the server socket and then runs the accept loop.
     */
    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            port = serverSocket.getLocalPort();
            System.out.println("Waiting for client on port " + serverSocket.getLocalPort() + "..");
            listening = true;
        }
        catch (SocketException e) {
            System.out.println("Socket Exception when connecting to client");
            e.printStackTrace();
        }
        catch (SocketTimeoutException s) {
            System.out.println("Timeout occured while connecting to client");
        }
        catch (IOException e) {
            System.out.println("IO exception when connecting to client");
        }

        acceptLoop();
    }
}
