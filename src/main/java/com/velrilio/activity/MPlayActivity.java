/*
 * Extends PlayerActivity with an empty body; all behavior is inherited.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.PlayerActivity;

public class MPlayActivity extends PlayerActivity {
}
