/*
 * Extends HomeActivity with an empty body, so it behaves as the parent.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.HomeActivity;

public class MHomeActivity extends HomeActivity {

}
