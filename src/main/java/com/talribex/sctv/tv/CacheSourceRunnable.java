/*
 * Stores a successful source response in the activity's source cache if no entry for that id
 * exists yet, then passes the cached entry to the waiting SourceCallback. SourceResponseCallback
 * creates it and either runs it at once or leaves it in ChannelPlayer.pendingPlay.
 */
package com.talribex.sctv.tv;

import app.api.JsonObject;
import app.channel.ChannelPlayer;

class CacheSourceRunnable implements Runnable {
    final SourceResponseCallback listener;
    final JsonObject json;

    CacheSourceRunnable(SourceResponseCallback listener, JsonObject json) {
        this.listener = listener;
        this.json = json;
    }

    @Override
    public void run() {
        // On a miss the cache is cleared first, so it ends up holding only this entry. The ad tag
        // URL and skip time are read from ChannelPlayer when this runs, and favoriteCount falls
        // back to 0 when "data" is absent.
        if (!listener.activity.checkCacheSourceExist(listener.sourceId)) {
            listener.activity.cacheSource.clear();
            listener.activity.cacheSource.add(listener.activity.new SourceCacheEntry(listener.sourceId, System.currentTimeMillis(), json.getObject("data"), ChannelPlayer.adTagUrl, ChannelPlayer.adSkipTime, json.getObject("data") != null ? json.getObject("data").optInt("favoriteCount", 0) : 0));
        }
        listener.callback.onSourceReady(listener.activity.getCacheSourceFromId(listener.sourceId));
    }
}
