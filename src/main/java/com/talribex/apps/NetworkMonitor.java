/*
 * Broadcast receiver with static helpers. They classify the active connection as wifi, mobile or
 * none, and scale the current wifi signal strength to a level. onReceive forwards every broadcast
 * to onNetworkChanged, which is empty here and can be overridden.
 */
package com.talribex.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkMonitor extends BroadcastReceiver {
    public static int NETWORK_WIFI = 1;
    public static int NETWORK_MOBILE = 2;
    public static int NETWORK_NONE = 0;

    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network gives NETWORK_NONE, and any connected type other than wifi, such
        // as ethernet, counts as NETWORK_MOBILE.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            } else
                return NETWORK_MOBILE;
        } else
            return NETWORK_NONE;
    }

    public static int getWifiSignalLevel(Context context, int value) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // calculateSignalLevel maps the RSSI onto 0 to value - 1, so value 5 gives a level between
        // 0 and 4.
        int rssi = wifiInfo.getRssi();
        return WifiManager.calculateSignalLevel(rssi, value);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onNetworkChanged();
    }

    public void onNetworkChanged() {

    }
}
