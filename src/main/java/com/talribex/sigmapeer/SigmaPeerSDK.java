package com.talribex.sigmapeer;

import android.content.Context;

/**
 * Main entry point for the SigmaPeerSDK library.
 * This class provides static methods to create the proxy and manage peer-to-peer streaming.
 * It provides methods to generate proxy URLs and to forward state changes.
 *
 * @see ProxyServer
 * @see PeerWebView
 * @see ProxyUrls
 * @see SigmaPeerSDK
 * @see StatsDebugCallback
 * @see StatsParser
 */
public class SigmaPeerSDK {
    public static final String VERSION = "1.0.2";
    private static int connectionId = 0;
    private static int _maxBufferSize = -1;
    private static StatsDebugCallback _callback;

    /**
     * Creates the peer web view and the proxy server instance.
     * This method must be called before using any other methods in the SDK.
     *
     * @param activity The context used for initialization
     */
    public static void createProxy(Context activity) {
        PeerWebView.createInstance(activity);
        ProxyServer.ensureInstance();
    }

    /**
     * Generates a proxy URL for the given source URL.
     * When the proxy is not running yet, the source URL is returned unchanged.
     *
     * @param sourceUrl The original source URL to be proxied
     * @return The proxied URL that should be used in the video player
     */
    public static String newLink(String sourceUrl) {
        if (!ProxyServer.isRunning) return sourceUrl;
        String result;
        PeerWebView.getInstance().checkIdle();
        if (!PeerWebView.getInstance().getLastUrl().equals(sourceUrl)) {
            connectionId++;
            if (_maxBufferSize == -1) {
                PeerWebView.getInstance().initialize(connectionId, sourceUrl);
            } else {
                PeerWebView.getInstance().initWithBufferSize(connectionId, sourceUrl, _maxBufferSize);
            }
        }
        String proxyUrl = ProxyUrls.getProxyUrl(sourceUrl, connectionId);
        result = proxyUrl;
        return result;
    }

    /**
     * Notifies the SDK of video player state changes.
     *
     * @param state The current state of the video player
     */
    public static void onStateChange(String state) {
        PeerWebView.getInstance().notifyStateChange(state);
    }

    /**
     * Internal callback method for stats updates.
     * Called by the SDK when new statistics are available.
     *
     * @param cnId      The connection ID associated with the stats
     * @param stats     The statistics as formatted text
     */
    public static void onStats(int cnId, String stats) {
        if (connectionId != cnId)
            return;
        if (_callback != null) {
            _callback.onStats(stats);
        }
    }

    /**
     * Resets the peer web view source, if it exists.
     */
    public static void reloadWVSource() {
        if (PeerWebView.getInstance() != null)
            PeerWebView.getInstance().reset();
    }

    /**
     * Sets the maximum buffer size for the SDK, in bytes.
     * @param maxBufferSize The maximum buffer size in bytes
     * Default value is -1 (not defined) if not called
     */
    public static void setMaxBufferSize(int maxBufferSize) {
        _maxBufferSize = maxBufferSize;
    }

    /**
     * Sets the callback to receive statistics updates.
     *
     * @param callback The callback instance to receive stats updates
     */
    public static void setStatsDebug(StatsDebugCallback callback) {
        _callback = callback;
    }
}
