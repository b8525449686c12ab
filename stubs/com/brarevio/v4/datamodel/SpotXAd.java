/*
 * Stand-in for the SpotX ad SDK's SpotXAd (the ad SDK is not served here): one ad of a group.
 */
package com.brarevio.v4.datamodel;

public class SpotXAd {
    public String id = "";
}
