/*
 * Extends MessageActivity with an empty body; the parent supplies all behavior.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.MessageActivity;

public class MBlackActivity extends MessageActivity {
}
