/*
 * Keeps at most one measurement session bound to the bridge's WebView, opening and closing it on
 * "start" and "end" messages that carry a handlerId, and reports each transition back over the
 * bridge as "omid.didStart" or "omid.didEnd". The constructor throws RuntimeException when its
 * activation check returns false; the partner and context objects built there are reused by every
 * later session. currentHandlerId ties an "end" request to the session that a matching "start"
 * opened.
 */
package spotx.rpc;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Logger2;

public class OmidSession {

    private static String TAG = "ob.b";
    private final RpcBridge host;
    private final x9.f_2 partner;
    private final x9.b_2 sessionContext;
    private x9.a_2 omidSession;
    private Object currentHandlerId;

    public OmidSession(RpcBridge rpcHandler, Activity activity) {
        host = rpcHandler;
        String omSdkVersion = v9.a_2.b();

        Context context = activity.getApplicationContext();
        if (!v9.a_2.a(omSdkVersion, context)) {
            throw new RuntimeException("Failed to activate OMSDK");
        }

        partner = x9.f_2.a("Examplepartner", "4.5.0");
        x9.e_2 owner = x9.e_2.JAVASCRIPT;
        sessionContext = x9.b_2.a(owner, owner, false);
    }

    /**
     * A null id or one that does not match the open session is ignored, so a late "end" from an
     * earlier handler cannot close a newer session; "omid.didEnd" is sent only when a session was
     * actually open.
     */
    private void endSession(Object handlerId) {
        if (handlerId == null || !handlerId.equals(currentHandlerId)) {
            return;
        }

        if (omidSession != null) {
            omidSession.b();
            omidSession = null;
            currentHandlerId = null;

            JSONObject jo = new JSONObject();
            try {
                jo.put("handlerId", handlerId);
                RpcMessage msg = new RpcMessage("omid.didEnd", jo);
                host.send(msg);
            } catch (JSONException e) {
                Logger2.logWarning(TAG, "Failed to send omid.didEnd");
            }
        }
    }

    /**
     * An open session is ended first, which also notifies its handler with "omid.didEnd". If
     * setting up the new session throws IllegalArgumentException, the failure is logged and no
     * "omid.didStart" is sent.
     */
    private void startSession(Object handlerId) {
        if (omidSession != null) {
            endSession(currentHandlerId);
        }

        try {
            WebView webView = host.getWebView();
            x9.c_2 adSessionContext = x9.c_2.a(partner, webView, null);
            omidSession = x9.a_2.a(sessionContext, adSessionContext);
            omidSession.c(webView);
            omidSession.d();
            currentHandlerId = handlerId;
        } catch (IllegalArgumentException e) {
            Logger2.logWarning(TAG, "Unable to start OMID session");
            return;
        }

        JSONObject jo = new JSONObject();
        try {
            jo.put("handlerId", handlerId);
            RpcMessage msg = new RpcMessage("omid.didStart", jo);
            host.send(msg);
        } catch (JSONException e) {
            Logger2.logWarning(TAG, "Failed to send omid.didStart");
        }
    }

    /**
     * Events other than "start" and "end" are ignored; a missing "event" or "handlerId" key raises
     * JSONException, which is only logged.
     */
    public void handleMessage(JSONObject data) {
        try {
            String event = data.getString("event");
            Object handlerId = data.get("handlerId");

            if (event.equals("start")) {
                startSession(handlerId);
            } else if (event.equals("end")) {
                endSession(handlerId);
            }
        } catch (JSONException e) {
            Logger2.logWarning(TAG, "Unable to parse OMID message");
        }
    }

    public void setVendorWhitelist(String[] list) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("domains", new JSONArray(list));
            RpcMessage msg = new RpcMessage("omid.setVendorWhitelist", jo);
            host.send(msg);
        } catch (JSONException e) {
            Logger2.logWarning(TAG, "Failed to send omid.setVendorWhitelist");
        }
    }

    /**
     * Does nothing when no session is open, because endSession rejects the null currentHandlerId.
     */
    public void endCurrentSession() {
        endSession(currentHandlerId);
    }
}
