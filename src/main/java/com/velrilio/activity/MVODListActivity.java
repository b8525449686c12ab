/*
 * Extends CategoryActivity with an empty body, so it behaves as its parent.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.CategoryActivity;

public class MVODListActivity extends CategoryActivity {


}
