/*
 * Extends VodPlayerActivity with no overrides, so it behaves as its parent.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.VodPlayerActivity;

public class MReels extends VodPlayerActivity {
}
