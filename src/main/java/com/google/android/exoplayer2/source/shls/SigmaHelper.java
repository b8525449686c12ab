/*
 * Shared holder for a client id and an optional token adapter. getAuthenToken returns null until
 * an adapter is set, and hdcpLevelSupported forwards to NativeHelper.
 */
package com.google.android.exoplayer2.source.shls;

public class SigmaHelper {
    private static SigmaHelper smgHelper = null;
    private SigmaAdapter adapter = null;
    private String clientId;
    public static String hdcpLevelSupported() {
        return NativeHelper.hdcpLevelSupported();
    }
    /**
     * Creates the shared instance lazily on the first call.
     */
    public static final SigmaHelper instance()
    {
        if (smgHelper == null)
            smgHelper = new SigmaHelper();
        return smgHelper;
    }
    public String getAuthenToken()
    {
        if (adapter != null)
            return adapter.authenToken();
        return null;
    }
    public String getClientId() {
        return clientId;
    }
    public void setAdapter(SigmaAdapter adapter) {
        this.adapter = adapter;
    }
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
