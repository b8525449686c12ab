/*
 * Extends ContentGridActivity unchanged; the parent provides all its behavior.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.ContentGridActivity;

public class MTVShowMoreVodGrid extends ContentGridActivity {
}
