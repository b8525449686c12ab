/*
 * Builds a loopback proxy URL from the running proxy's port, a session id and the source URL.
 */
package com.talribex.sigmapeer;

public class ProxyUrls {
    public static String getProxyBaseUrl(int sessionId) {
        return "http://127.0.0.1:" + ProxyServer.getInstance().getPort() + "/"+sessionId+":";
    }

    public static String getProxyUrl(String src, int sessionId) {
        String withoutProtocol = src.replaceFirst("https://", "https:/").replaceFirst("http://", "http:/");
        return getProxyBaseUrl(sessionId) + withoutProtocol;
    }
}
