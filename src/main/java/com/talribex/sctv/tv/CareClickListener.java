/*
 * Handles clicks on the favorite button by toggling one entry's favorite state through
 * VodPlayerActivity.requestCare. When the user is not logged in, the toggle is routed through
 * ChannelPlayer.checkLoginAndRun instead.
 */
package com.talribex.sctv.tv;

import android.view.View;

import app.channel.ChannelPlayer;

class CareClickListener implements View.OnClickListener {
    final VodPlayerActivity activity;
    final VodPlayerActivity.SourceCacheEntry entry;

    CareClickListener(VodPlayerActivity activity, VodPlayerActivity.SourceCacheEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        // A set waitCare swallows the click. On the login path, CareResetRunnable is the piece
        // that clears it again.
        if (activity.waitCare) {
            return;
        }
        if (ChannelPlayer.isLoggedIn()) {
            activity.requestCare(!activity.favorited, entry.id);
        } else {
            ChannelPlayer.checkLoginAndRun(new CareRequestRunnable(this), new CareResetRunnable(this));
        }
    }
}
