/*
 * Alarm broadcast receiver that reads the int extra "type", which is 0 when absent, and only logs
 * it.
 */
package com.talribex.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.channel.ChannelPlayer;

public class TVAlarmReceiver extends BroadcastReceiver {
    public static final int ALARM_RECHECK_CHANNELDRM = 1;

    /**
     * Works out to 1 + 13983 = 13984.
     */
    public static final int ID_RECHECK_CHANNELDRM = ALARM_RECHECK_CHANNELDRM + 13983;

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra("type", 0);
        ChannelPlayer.log("TVAlarmReceiver onReceive " + type);
    }
}
