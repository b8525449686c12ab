/*
 * Convenience wrappers for a GET with no extra query parameters: each of the three methods passes
 * an empty map, so fetchWithParams leaves the URL unchanged and calls fetch.
 */
package app.net;

import java.util.HashMap;

import app.listener.ResponseListener;

public class HttpRequests {

    public static void get(String url, ResponseListener l) {
        HttpFetcher.fetchWithParams(url, new HashMap<>(), l);
    }

    public static void getJson(String url, ResponseListener callback){
        HttpFetcher.fetchWithParams(url, new HashMap<>(), callback);
    }

    public static void getAsync(String url, ResponseListener l) {
        HttpFetcher.fetchWithParams(url, new HashMap<String, String>(), l);
    }
}
