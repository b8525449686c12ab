// Stand-in for ExoPlayer 2.9.6 AdsLoader: loads the ads of an AdsMediaSource and reports them to it.
package com.google.android.exoplayer2.source.ads;

import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public interface AdsLoader {

    interface EventListener {
        /** Called when the ads cannot be loaded; the content then plays without them. */
        default void onAdLoadError(IOException error, DataSpec dataSpec) {
        }

        default void onAdClicked() {
        }

        default void onAdTapped() {
        }
    }

    void setPlayer(Player player);

    void setSupportedContentTypes(int... contentTypes);

    void start(EventListener eventListener, ViewGroup adUiViewGroup);

    void stop();

    void release();
}
