/*
 * Performs blocking HTTP GET requests and reports each outcome to a ResponseListener.
 * fetchWithParams turns a map into a URL-encoded query string and passes the final URL to fetch.
 * fetch opens a connection wrapped by Firebase Performance Monitoring and, on status 200, reads
 * the body through readStream and parses it as JSON. The listener then gets onResponse with the
 * body's "ec" value (or -1) and the parsed object, or onError with the HTTP status, or -1 on an
 * I/O failure. fetch is synchronized on the class, so concurrent callers run one at a time.
 */
package app.net;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

import app.tracking2.Logger2;
import app.encoding.UrlEncoder;
import app.listener.ResponseListener;

public class HttpFetcher {

    /**
     * Reads the stream to its end using the platform default charset and joins the lines with
     * their terminators removed, so "a\nb" comes back as "ab"; closing the reader also closes the
     * stream, but only when no exception is thrown first.
     */
    public static String readStream(InputStream in) throws IOException {
        StringBuffer response = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = null;
        while ((line = reader.readLine()) != null) {
            response.append(line);
        }
        reader.close();
        return response.toString();
    }

    /**
     * getParams and each of its values must be non-null; pairs follow the map's iteration order,
     * so for {a=1, b=2} the loop builds "a=1&b=2&".
     */
    public static void fetchWithParams(String url, Map<String, String> getParams, ResponseListener l) {
        String params = "";
        for(Map.Entry<String, String> entry : getParams.entrySet()) {
            String paramValue = entry.getValue().toString();
            paramValue = UrlEncoder.encode(paramValue);
            params += entry.getKey() + "=" + paramValue + "&";
            if(entry.getKey() == "session")
                entry.getValue().toString();
        }
        // Drops the trailing "&", turning "a=1&b=2&" into "a=1&b=2"; an empty map leaves the
        // string empty and the URL unchanged.
        if (params.length() > 0)
            params = params.substring(0, params.length() - 1);

        // The parameter string is appended as the query ("&" when the URL already has one).
        if (params.length() > 0)
            url += (url.indexOf('?') >= 0 ? "&" : "?") + params;
        fetch(url, l);
    }


    public static synchronized void fetch(String url, ResponseListener l) {
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    FirebasePerfUrlConnection.instrument(new URL(url).openConnection());

            // Both values are in milliseconds: up to 15 s to connect and 10 s of silence between
            // reads.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "USER_AGENT");

            if(connection.getResponseCode() == 200) {
                JSONObject object = null;
                int errCode  = -1;
                try {
                    // The whole body is buffered in memory before parsing, and text that is not a
                    // JSON object throws into the fallback below.
                    object = new JSONObject(readStream(connection.getInputStream()));
                    try {
                        // A body without a numeric "ec" field yields -1, which the listener then
                        // receives as the code.
                        errCode = object.optInt("ec", -1);
                    } catch(Exception e) { }
                } catch (Exception e) {
                    // Fall back to the HTTP status code when the body cannot be read or parsed
                    l.onResponse(connection.getResponseCode(), object);
                    return;
                }
                l.onResponse(errCode, object);
            } else {
                // Any status other than 200, other 2xx codes included, goes to onError with the
                // status code and an empty message.
                l.onError(connection.getResponseCode(), "");
            }
        } catch (IOException e) {
            // The listener is notified of this failure with the code -1.
            Logger2.log("IOException " + e.getMessage());
            e.printStackTrace();
            l.onError(-1, e.getMessage() != null ? e.getMessage() : "");
        }
    }
}
