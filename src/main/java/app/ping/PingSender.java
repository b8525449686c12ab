/*
 * Sends a ping as a URL-encoded form POST and passes the JSON reply to a PingCallback. sendPing
 * flattens the parameters and picks postHttp or postHttps by URL scheme. Both read the body
 * through readStream, treat an "ec" field of 200 as success and dispatch on the PingPhase. Only
 * the plain-HTTP path checks that the reply carries session, requestId, interval and signature,
 * with the signature matching an MD5 over those fields plus the device id from SessionConfig,
 * before it calls onStartPing or onDoPing. Both post methods synchronize on the class, so only one
 * ping is in flight at a time.
 */
package app.ping;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import app.session.SessionConfig;
import api.ApiException;

public class PingSender {

    /**
     * Line breaks are dropped while joining, which leaves JSON meaning unchanged because
     * whitespace between tokens does not matter. Closing the reader also closes the given stream.
     */
    public static String readStream(InputStream in) throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            stringBuffer.append(line);
        }
        bufferedReader.close();
        return stringBuffer.toString();
    }

    public static void sendPing(SessionConfig sessionConfig, String url, Map<String, String> params, PingPhase phase, PingCallback pingCallback) {
        String paramString = "";
        String session = "";
        // Builds "k1=v1&k2=v2&" with values URL-encoded and keys left as they are, in the map's
        // iteration order. The value under a "session" key is also kept so it can be handed back
        // to the callback; without one, session stays empty.
        for (Map.Entry entry : params.entrySet()) {
            if (entry != null) {
                String value = entry.getValue().toString();
                paramString += entry.getKey() + "=" + EncodingUtil.urlEncode(value) + "&";
                if ("session".equals(entry.getKey())) session = entry.getValue().toString();
            }
        }
        // The substring drops the trailing '&'. An empty map leaves an empty string, and
        // substring(0, -1) then throws. A URL starting with neither scheme sends nothing and calls
        // no callback. "https" is tested first because every https URL also starts with "http".
        if (url.startsWith("https"))
            postHttps(session, url, paramString.substring(0, paramString.length() - 1), phase, pingCallback);
        else if (url.startsWith("http"))
            postHttp(session, sessionConfig, url, paramString.substring(0, paramString.length() - 1), phase, pingCallback);
    }

    public synchronized static void postHttp(String session, SessionConfig sessionConfig, String url, String body, PingPhase phase, PingCallback pingCallback) {
        // errorCode stays -1 until the reply's "ec" field is read, so failures before that point
        // report -1.
        int errorCode = -1;
        try {
            URL httpURL = new URL(url);
            // Firebase Performance Monitoring wraps the connection so the request is traced; the
            // cast expects the wrapper to keep the HTTP connection type.
            HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(httpURL.openConnection());
            // Reads time out after 10 s and connecting after 15 s.
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setAllowUserInteraction(false);
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.connect();
            OutputStream outputStream = httpURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(body);
            bufferedWriter.flush();

            // An HTTP status other than 200 is reported as that status code, and the body is not
            // read.
            if (httpURLConnection.getResponseCode() != 200) {
                pingCallback.onError(ApiException.fromCode(httpURLConnection.getResponseCode()));
                bufferedWriter.close();
                outputStream.close();
                return;
            }

            try {
                JSONObject response = new JSONObject(readStream(httpURLConnection.getInputStream()));
                int error = -1;
                String message = null;
                try {
                    // A missing or non-integer "ec" reports -2 here. Processing then goes on with
                    // error still -1, which matches neither branch below, so no second callback
                    // runs.
                    error = response.getInt("ec");
                } catch (Exception exception) {
                    pingCallback.onError(ApiException.fromCode(-2));
                }
                try {
                    message = response.getString("message");
                } catch (Exception exception) {

                }
                // later failures are reported with the server's code
                errorCode = error;
                // Success is an "ec" of 200 inside the JSON, separate from the HTTP status checked
                // above.
                if (error == 200) {
                    int interval = -1;
                    String sessionV = null;
                    String signature = null;
                    String requestId = null;
                    try {
                        // interval stays -1 when absent, which fails the interval > 0 check below.
                        interval = response.getInt("interval");
                    } catch (Exception exception) {

                    }
                    try {
                        // The three fields are read in one try, so a missing session leaves the
                        // other two null as well. Any one of them missing sends the reply to the
                        // error branch.
                        sessionV = response.getString("session");
                        signature = response.getString("signature");
                        requestId = response.getString("requestId");
                    } catch (Exception exception) {

                    }
                    // the signature is the MD5 of the reply fields and the device id
                    switch (phase) {
                        case START_PING:
                            // Example: ec 200, interval 30, session s1, requestId r9 and device id
                            // d give the hash input "200$30$s1$r9$d"; its MD5 must equal signature
                            // exactly, or -2 is reported. When a field is missing, the server's
                            // code (here 200) is reported instead.
                            if (sessionV != null && signature != null && requestId != null && interval > 0) {
                                if (EncodingUtil.md5(error + "$" + interval + "$" + sessionV + "$" + requestId + "$" + sessionConfig.getDeviceId()).equals(signature)) {
                                    pingCallback.onStartPing(response, session);
                                } else {
                                    pingCallback.onError(ApiException.fromCode(-2));
                                }
                            } else {
                                pingCallback.onError(ApiException.fromCode(error));
                            }
                            break;
                        case DO_PING:
                            // Applies the same presence and signature checks as START_PING, then
                            // goes to onDoPing.
                            if (sessionV != null && signature != null && requestId != null && interval > 0) {
                                if (EncodingUtil.md5(error + "$" + interval + "$" + sessionV + "$" + requestId + "$" + sessionConfig.getDeviceId()).equals(signature)) {
                                    pingCallback.onDoPing(response, session);
                                } else {
                                    pingCallback.onError(ApiException.fromCode(-2));
                                }
                            } else {
                                pingCallback.onError(ApiException.fromCode(error));
                            }
                            break;
                        case END_PING:
                            // END_PING replies are passed on without any field or signature check.
                            pingCallback.onEndPing(response, session);
                            break;
                    }
                } else if (error != -1) {
                    // A non-success code carries the server's message when the reply gave one.
                    if (message != null) {
                        pingCallback.onError(new ApiException(error, message));
                    } else {
                        pingCallback.onError(ApiException.fromCode(error));
                    }
                }
            } catch (Exception e) {
                // Reached when the body is not valid JSON or a callback throws. Before "ec" is
                // parsed this reports -1; afterwards it reports the server's code.
                pingCallback.onError(ApiException.fromCode(errorCode));
            }
            bufferedWriter.close();
            outputStream.close();

        } catch (MalformedURLException exception) {
            // A malformed URL is detected before any reply, so it always reports -1.
            pingCallback.onError(ApiException.fromCode(errorCode));
            exception.printStackTrace();
        } catch (IOException exception) {
            pingCallback.onError(ApiException.fromCode(errorCode));
            exception.printStackTrace();
        }
    }

    /**
     * Unlike postHttp, takes no SessionConfig and checks no fields or signature: any reply with an
     * "ec" of 200 goes straight to the phase's callback.
     */
    public synchronized static void postHttps(String session, String url, String body, PingPhase phase, PingCallback callback) {
        int errorCode = -1;
        try {
            URL httpsURL = new URL(url);
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(httpsURL.openConnection());
            httpsURLConnection.setReadTimeout(10000);
            httpsURLConnection.setConnectTimeout(15000);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setAllowUserInteraction(false);
            httpsURLConnection.setInstanceFollowRedirects(true);
            httpsURLConnection.connect();
            OutputStream outputStream = httpsURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(body);
            bufferedWriter.flush();
            if (httpsURLConnection.getResponseCode() != 200) {
                callback.onError(ApiException.fromCode(httpsURLConnection.getResponseCode()));
                bufferedWriter.close();
                outputStream.close();
                return;
            }

            try {
                JSONObject response = new JSONObject(readStream(httpsURLConnection.getInputStream()));
                int error = -1;
                String message = null;
                try {
                    // A missing "ec" is ignored here. error stays -1 and falls into the else
                    // branch below, which reports -1, with the server message when one is present.
                    error = response.getInt("ec");
                } catch (Exception exception) {

                }
                // later failures are reported with the server's code
                errorCode = error;
                try {
                    message = response.getString("message");
                } catch (Exception exception) {

                }
                if (error == 200) {
                    switch (phase) {
                        case START_PING:
                            callback.onStartPing(response, session);
                            break;
                        case DO_PING:
                            callback.onDoPing(response, session);
                            break;
                        case END_PING:
                            callback.onEndPing(response, session);
                            break;
                    }
                } else {
                    if (message != null) {
                        callback.onError(new ApiException(error, message));
                    } else {
                        callback.onError(ApiException.fromCode(error));
                    }
                }
            } catch (Exception e) {
                // Covers invalid JSON and exceptions thrown by a callback, reporting -1 or the
                // parsed server code.
                callback.onError(ApiException.fromCode(errorCode));
            }
            bufferedWriter.close();
            outputStream.close();
        } catch (MalformedURLException exception) {
            callback.onError(ApiException.fromCode(errorCode));
            exception.printStackTrace();
        } catch (IOException exception) {
            callback.onError(ApiException.fromCode(errorCode));
            exception.printStackTrace();
        }
    }

}
