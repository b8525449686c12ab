/*
 * Stand-in for the SpotX ad SDK's SpotXAdRequest (the ad SDK is not served here): what the app
 * asks an ad player to load.
 */
package com.brarevio.v4;

public class SpotXAdRequest {
    public String channel;
}
