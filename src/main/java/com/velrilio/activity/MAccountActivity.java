/*
 * Extends AccountActivity without adding anything, so it behaves exactly as its parent.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.AccountActivity;

public class MAccountActivity extends AccountActivity {
}
