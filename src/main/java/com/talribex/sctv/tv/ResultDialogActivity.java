/*
 * Shows a loading indicator, registers with CdnManager and starts its load, then closes with an
 * activity result. onResult gives RESULT_OK, onFailed gives RESULT_CANCELED with cancelByUser
 * false, and a cancel key gives RESULT_CANCELED with cancelByUser true. Each result Intent has its
 * data set to a parsed empty Uri.
 */
package com.talribex.sctv.tv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.player.CdnManager;
import app.focus.FocusableView;

/**
 * Waits for CdnManager to finish loading and returns the outcome
 * to the calling activity as an activity result.
 */
public class ResultDialogActivity extends PopupKeyActivity implements CdnManager.LoadListener {

    @Override
    public int layoutId() {
        return res.LayoutIds.activity_result_dialog;
    }

    @Override
    protected void onCreated() {
        showLoading(false, 60000);
        CdnManager.getInstance().addListener(this);
        CdnManager.getInstance().load();
    }

    @Override
    public void onResult() {
        Intent intent = new Intent();
        intent.setData(Uri.parse(""));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFailed() {
        Intent intent = new Intent();
        // cancelByUser tells the caller a load failure apart from the user backing out in
        // onCancel.
        intent.putExtra("cancelByUser", false);
        intent.setData(Uri.parse(""));
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        if (FocusableView.isCancelKey(keyCode)) {
            // A cancel key is consumed here and answered as a user cancel instead of the default
            // back handling.
            onCancel();
            return true;
        }

        return super.onKeyDown(keyCode);
    }

    public void onCancel() {
        Intent intent = new Intent();
        intent.putExtra("cancelByUser", true);
        intent.setData(Uri.parse(""));
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters however the activity ended, so later CdnManager results no longer reach it.
        CdnManager.getInstance().removeListener(this);
    }
}
