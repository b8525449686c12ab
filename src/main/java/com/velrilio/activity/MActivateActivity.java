/*
 * Extends ActivationActivity unchanged; all behavior comes from the parent class.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.ActivationActivity;

public class MActivateActivity extends ActivationActivity {
}
