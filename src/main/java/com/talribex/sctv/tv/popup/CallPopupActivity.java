/*
 * Forwards a non-empty "callContent" extra from its own launch intent to the activity class that
 * ChannelPlayer.activityClass(5) returns, starting it in a fresh task. It then finishes itself
 * whether or not anything was forwarded.
 */
package com.talribex.sctv.tv.popup;

import android.content.Intent;

import app.api.ScreenScaler;
import app.channel.ChannelPlayer;
import app.res.LayoutIds;

import com.talribex.sctv.tv.PopupKeyActivity;

public class CallPopupActivity extends PopupKeyActivity {
    @Override
    public int layoutId() {
        return LayoutIds.callPopup;
    }

    @Override
    protected void onCreated() {
        String callContent = getIntent().getStringExtra("callContent");
        if (callContent != null && callContent.length() > 0) {
            Intent intent = new Intent(ScreenScaler.activity.getApplicationContext(), ChannelPlayer.activityClass(5));
            intent.putExtra("callContent", callContent);
            // CLEAR_TASK only works together with NEW_TASK; the pair removes the existing task's
            // activities, so the started activity runs alone in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }


}
