/*
 * A black preview pane that hosts one SimpleExoPlayerView shared by every PreviewView through a
 * static field. The player sits right-aligned inside playerContainer. The switch image, the
 * overlay and a hidden black cover are stacked above it in the order they are added. attachPlayer
 * moves the player into this pane on creation and on each attach, and detaching removes it only if
 * this pane still holds it.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.talribex.sctv.view.BaseView;

import app.api.ScreenScaler;

public class PreviewView extends BaseView {
    /**
     * Shared by all instances and created once with the application context, so it is not bound to
     * the context of any one activity.
     */
    private static SimpleExoPlayerView player;
    private TVSwitchImage switchImage;

    private BaseView playerContainer, overlay;
    private View blackCover;

    private String sourceUrl = "";
    private int sourceIndex = 0;
    private String sourceTag = "";
    boolean isActive = false;

    /**
     * The switch image and the player use the same scaled 1164 by 655 size.
     */
    private int switchWidth, switchHeight, playerWidth, playerHeight;

    private static PreviewView instance;

    public PreviewView(Context context) {
        super(context);
        init();
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){

        switchWidth = ScreenScaler.scaleSize(1164);
        switchHeight = ScreenScaler.scaleSize(655);
        playerWidth = ScreenScaler.scaleSize(1164);
        playerHeight = ScreenScaler.scaleSize(655);

        setBackgroundColor(Color.BLACK);

        // Children added later draw on top, so the order is the player container, then the switch
        // image, then the overlay, then the black cover.
        addView(playerContainer = new BaseView(getContext()), -1, -1);
        attachPlayer();

        addView(switchImage = new TVSwitchImage(this.getContext()), switchWidth, switchHeight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) switchImage.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        switchImage.setLayoutParams(params);

        addView(overlay = new BaseView(getContext()), -1, -1);

        blackCover = new View(getContext());
        blackCover.setBackgroundColor(Color.BLACK);
        addView(blackCover, -1, -1);
        blackCover.setVisibility(View.GONE);

    }

    private void attachPlayer() {
        // Whichever pane attaches most recently takes the shared player.
        if (player == null) {
            player = new SimpleExoPlayerView(getContext().getApplicationContext());
        }

        if (player.getParent() != null) {
            // If the player already sits in this container, it is not re-added. Only its layout
            // rules are applied again.
            if ((BaseView)player.getParent() != playerContainer) {
                ((BaseView)player.getParent()).removeView(player);
                playerContainer.addView(player, playerWidth, playerHeight);
            }
        }
        else {
            playerContainer.addView(player, playerWidth, playerHeight);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) player.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        player.setLayoutParams(params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachPlayer();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaves the player alone if another pane has already taken it.
        if (player != null && player.getParent() == playerContainer) {
            playerContainer.removeView(player);
        }
        super.onDetachedFromWindow();
    }

    public static PreviewView getInstance() {
        return instance;
    }

    /**
     * Returning false means this pane does not accept focus through onFocusGained.
     */
    @Override
    public boolean onFocusGained() {
        return false;
    }
}
