// Stand-in for ExoPlayer 2.9.6 PlayerControlView: the playback controls' view (the stand-in keeps only its
// visibility and listener; it draws no buttons).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerControlView extends FrameLayout {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private Player player;
    private VisibilityListener visibilityListener;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setVisibility(GONE);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Stays visible until hide is called; ExoPlayer's view also hides itself after its show
     * timeout, 5000 ms by default.
     */
    public void show() {
        setControlVisibility(VISIBLE);
    }

    public void hide() {
        setControlVisibility(GONE);
    }

    private void setControlVisibility(int visibility) {
        if (getVisibility() != visibility) {
            setVisibility(visibility);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(visibility);
            }
        }
    }
}
