/*
 * Extends ChannelListPage unchanged; the parent provides all its behavior.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.ChannelListPage;

public class MRecommendActivity extends ChannelListPage {
}
