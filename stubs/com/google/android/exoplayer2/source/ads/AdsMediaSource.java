// Stand-in for ExoPlayer 2.9.6 AdsMediaSource: content with ads inserted by an AdsLoader. The stand-in plays the
// content source; ads would be built with the MediaSourceFactory, but the stand-in ad loader never returns one.
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

/**
 * Passes the content timeline through unchanged and gives the loader a listener whose callbacks do
 * nothing, so ad load errors and clicks go nowhere. ExoPlayer's AdsMediaSource waits for the ad
 * playback state, wraps the content timeline in an ad timeline, and forwards ad load errors to the
 * source's event listeners.
 */
public final class AdsMediaSource extends BaseMediaSource {

    public interface MediaSourceFactory {
        MediaSource createMediaSource(Uri uri);

        int[] getSupportedTypes();
    }

    private final MediaSource contentMediaSource;
    private final MediaSourceFactory adMediaSourceFactory;
    private final AdsLoader adsLoader;
    private final ViewGroup adUiViewGroup;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ContentListener contentListener = new ContentListener();

    private final class ContentListener implements SourceInfoRefreshListener, LoadErrorListener {
        @Override
        public void onSourceInfoRefreshed(MediaSource source, Timeline timeline, Object manifest) {
            refreshSourceInfo(timeline, manifest);
        }

        @Override
        public void onSourceLoadError(MediaSource source) {
            notifyLoadError();
        }
    }

    public AdsMediaSource(MediaSource contentMediaSource, MediaSourceFactory adMediaSourceFactory, AdsLoader adsLoader,
                          ViewGroup adUiViewGroup) {
        this.contentMediaSource = contentMediaSource;
        this.adMediaSourceFactory = adMediaSourceFactory;
        this.adsLoader = adsLoader;
        this.adUiViewGroup = adUiViewGroup;
        adsLoader.setSupportedContentTypes(adMediaSourceFactory.getSupportedTypes());
    }

    @Override
    protected void prepareSourceInternal(ExoPlayer player, boolean isTopLevelSource,
                                         TransferListener mediaTransferListener) {
        contentMediaSource.prepareSource(player, false, contentListener, mediaTransferListener);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adsLoader.start(new AdsLoader.EventListener() {
                }, adUiViewGroup);
            }
        });
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        super.maybeThrowSourceInfoRefreshError();
        contentMediaSource.maybeThrowSourceInfoRefreshError();
    }

    @Override
    protected void releaseSourceInternal() {
        contentMediaSource.releaseSource(contentListener);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adsLoader.stop();
            }
        });
    }
}
