/*
 * Receives the formatted statistics text for the current connection from SigmaPeerSDK.
 */
package com.talribex.sigmapeer;

public abstract class StatsDebugCallback {
    public abstract void onStats(String stats);
}
