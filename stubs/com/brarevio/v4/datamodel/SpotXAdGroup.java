/*
 * Stand-in for the SpotX ad SDK's SpotXAdGroup (the ad SDK is not served here): the ads one load
 * returned.
 */
package com.brarevio.v4.datamodel;

import java.util.ArrayList;
import java.util.List;

public class SpotXAdGroup {
    public List<SpotXAd> ads = new ArrayList<>();
}
