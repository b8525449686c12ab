package com.obdefen.sigmainteractivetvsdk;

import android.view.View;

/**
 * SigmaInteractiveTv SDK interface for setting a native player view
 */
public interface SetPlayerListener {
    /**
     * Called with a request for the player's view
     * @return view instance of the player
     */
    public View onSetPlayer();
}
