/*
 * Extends BuyPackageActivity with no additions; the parent supplies all behavior.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.BuyPackageActivity;

public class MPaymentActivity extends BuyPackageActivity {
}
