/*
 * Extends VodDetailActivity without overrides, so it behaves exactly as its parent.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.VodDetailActivity;

public class MMovieActivity extends VodDetailActivity {
}
