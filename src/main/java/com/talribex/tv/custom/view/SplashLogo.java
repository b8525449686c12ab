/*
 * Shows the splash drawable as this view's background from construction onward. cancelHide clears
 * the visible flag and removes hideTask from the shared ChannelPlayer handler.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import res.DrawableIds;

import app.channel.ChannelPlayer;

public class SplashLogo extends View {
    private Runnable hideTask;
    private int logoIndex = 0;
    private boolean visible = true;


    public SplashLogo(Context context) {
        super(context);
        // The task reapplies the same splash background. It is kept as one instance per view so
        // removeCallbacks can match it.
        hideTask = new Runnable() {
            @Override
            public void run() {
                showLogo();
            }
        };
        initBackground();
    }

    public SplashLogo(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideTask = new Runnable() {
            @Override
            public void run() {
                showLogo();
            }
        };
        initBackground();
    }

    private void showLogo() {
        setBackgroundResource(DrawableIds.splashLogo);
    }

    private void initBackground() {
        setBackgroundResource(DrawableIds.splashLogo);
    }

    public void cancelHide() {
        visible = false;
        // removeCallbacks matches this exact Runnable instance and does nothing if it is not
        // queued.
        ChannelPlayer.getHandler().removeCallbacks(hideTask);
    }

}
