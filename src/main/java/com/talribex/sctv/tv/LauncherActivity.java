/*
 * Shows the launcher layout; finishing this activity also calls ScreenScaler.exitApp right after
 * the normal finish.
 */
package com.talribex.sctv.tv;

import android.app.Activity;
import android.os.Bundle;

import app.api.ScreenScaler;

public class LauncherActivity extends Activity {

    @Override
    public void finish() {
        super.finish();

        ScreenScaler.exitApp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.LayoutIds.activity_launcher);
    }
}
