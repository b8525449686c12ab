/*
 * Extends ClosingActivity with no additions; all behavior is inherited.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.ClosingActivity;

public class MStopActivity extends ClosingActivity {
}
