/*
 * Loads one remote image into this black-backed image view and keeps retrying while it fails.
 * setImageUrl or loadBackground choose the URL and raise loadPending, then requestImage hands it
 * to TvHelper.loadImageCallback. The Picasso callback clears the flag on success, or on error
 * posts retryTask on ChannelPlayer's shared handler, and retryTask simply calls requestImage
 * again.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import bc.DrawableIds;

import app.channel.ChannelPlayer;

import app.api.TvHelper;

import com.squareup.picasso.Callback;

public class BackgroundView extends AppCompatImageView {
    private boolean loadPending = false;
    private String imageUrl = "";

    /**
     * Falls back to ChannelPlayer.getSessionId() as the URL when none is set; if that is also
     * empty, it shows the default background drawable and loads nothing.
     */
    public void loadBackground() {
        if (imageUrl.length() == 0) {
            imageUrl = ChannelPlayer.getSessionId();
        }
        if (imageUrl.length() > 0) {
            loadPending = true;
            requestImage();
        } else {
            setBackgroundResource(DrawableIds.defaultBackground);
        }
    }

    public void requestImage() {
        // Cancels any queued retry first, so at most one retry is waiting whichever path calls
        // this.
        ChannelPlayer.getHandler().removeCallbacks(retryTask);
        if (!loadPending) {
            return;
        }
        if (imageUrl.length() == 0) return;
        TvHelper.loadImageCallback(getContext(), this, imageUrl, new Callback() {
            @Override
            public void onSuccess() {
                loadPending = false;
            }

            @Override
            public void onError() {
                retryCount++;
                loadPending = true;
                int time = 0;
                // Delay grows with each failure: 10, 30 and 60 s, then 120 s for every later one;
                // retryCount is reset only when setImageUrl takes a new URL.
                switch (retryCount) {
                    case 1:
                        time = 10;
                        break;
                    case 2:
                        time = 30;
                        break;
                    case 3:
                        time = 60;
                        break;
                    default:
                        time = 120;
                }
                ChannelPlayer.getHandler().postDelayed(retryTask, time * 1000);
            }
        });
    }

    int retryCount = 0;
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            requestImage();
        }
    };


    public void setImageUrl(String url) {
        // A URL equal to the current one returns without reloading; an empty url while one is set
        // stores "" and cancels any retry without loading.
        if (url.length() == 0 && imageUrl.length() == 0) {
            // ko truyen link lan truoc
            loadBackground();
            return;
        }
        // link 2 lan giong nhau thi ko load lai ca
        if (imageUrl.equals(url)) return;
        loadPending = true;
        imageUrl = url;
        retryCount = 0;
        requestImage();
    }

    public BackgroundView(Context context) {
        super(context);
        initBackground();
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    private void initBackground() {
        setBackgroundColor(Color.BLACK);
    }
}
