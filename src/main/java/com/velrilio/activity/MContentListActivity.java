/*
 * Extends HomeCategoryActivity with no overrides, so it behaves as its parent.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.HomeCategoryActivity;

public class MContentListActivity extends HomeCategoryActivity {
}
