/*
 * A GridLayoutManager subclass that logs vertical scrolls and can replace the offset passed to o3
 * with a stored pendingOffset. P3 records its first argument as the last state, and
 * setSelectionSmooth picks pendingOffset from the change between that state and the new one before
 * storing the new one.
 */
package com.talribex.tv.custom.view;

import android.support.v17.leanback.widget.GridLayoutManager;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ScreenScaler;
import app.channel.ChannelPlayer;

public class HomeLayoutManager extends GridLayoutManager {

    /**
     * Set by both P3 and setSelectionSmooth, then read by setSelectionSmooth to compare the
     * previous state with the new one.
     */
    private int lastScrollState;
    /**
     * -1 makes o3 pass the caller's offset through, and any other value replaces it. The field
     * starts at 0, so o3 uses offset 0 until setSelectionSmooth stores -1.
     */
    private int pendingOffset;

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        ChannelPlayer.log("scrollVerticallyBy 1:  -- " + dy  );

        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public void P3(int dx, int dy) {
        lastScrollState = dx;
        super.P3(dx, dy);
    }

    /**
     * Going from state 1 to 0 or from 0 to 1 sets the offset to 0, going from 2 to 1 sets it to
     * scaleSize(-636), and any state other than 0 or 1 sets -1; other changes keep the previous
     * value.
     */
    @Override
    public void setSelectionSmooth(int state) {
        if (state == 0) {
            if (lastScrollState == 1) {
                pendingOffset = 0;
            }
        } else if (state == 1) {
            if (lastScrollState == 0) {
                pendingOffset = 0;
            } else if (lastScrollState == 2) {
                pendingOffset = ScreenScaler.scaleSize(-636);
            }
        } else {
            pendingOffset = -1;
        }

        ChannelPlayer.logLine( "scrollToPosition: setSelectionSmooth " + state + " -- " + lastScrollState + " -- " + pendingOffset);

        lastScrollState = state;
        super.setSelectionSmooth(state);
    }

    @Override
    public void o3(int position, int offset, boolean smooth) {
        ChannelPlayer.log("scrollToPosition 2: " + position + " -- " + offset + " -- " + pendingOffset );

        // Any stored value other than -1 replaces the caller's offset; position and smooth are
        // passed through unchanged.
        if (pendingOffset != -1) {
            super.o3(position, pendingOffset, smooth);
            return;
        }

        super.o3(position, offset, smooth);
    }

    /**
     * Passes null to the parent constructor.
     */
    protected HomeLayoutManager() {
        super(null);
    }
}
