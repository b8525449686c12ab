/*
 * Extends QrLoginActivity with an empty body; the parent supplies all behavior.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.QrLoginActivity;

public class MShareLoginActivity extends QrLoginActivity {
}
