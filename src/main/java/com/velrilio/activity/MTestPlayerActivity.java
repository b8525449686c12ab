/*
 * Extends TestPlayerActivity unchanged; all behavior comes from the parent.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.TestPlayerActivity;

public class MTestPlayerActivity extends TestPlayerActivity {
}
