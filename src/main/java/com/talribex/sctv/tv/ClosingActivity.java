/*
 * Activity that shows its closing layout and finishes itself as soon as onCreated runs.
 */
package com.talribex.sctv.tv;

import res.LayoutIds;
import com.talribex.sctv.activity.BaseActivity;

public class ClosingActivity extends BaseActivity {
    @Override
    public int layoutId() {
        return LayoutIds.activity_closing;
    }

    @Override
    protected void onCreated() {
        finish();
    }
}
