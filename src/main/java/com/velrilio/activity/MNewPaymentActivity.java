/*
 * Extends PaymentActivity with an empty body; all behavior comes from the parent.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.PaymentActivity;

public class MNewPaymentActivity extends PaymentActivity {
}
