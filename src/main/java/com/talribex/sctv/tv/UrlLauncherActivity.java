package com.talribex.sctv.tv;

import android.content.Intent;
import android.net.Uri;

import app.api.ScreenScaler;

/**
 * Opens the URL passed in the "url" extra with an ACTION_VIEW intent.
 */
public class UrlLauncherActivity extends PopupKeyActivity {

	// Deliberately a no-op: this activity is not closed through finish()
	@Override
	public void finish() {
	}

	@Override
	public int layoutId() {
		return res.LayoutIds.activity_url_launcher;
	}

	@Override
	protected void onCreated() {
		String url = getIntent().getStringExtra("url");
		
		// Launch url
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
        ScreenScaler.activity.startActivity(intent);
        
        // finish() is overridden to do nothing, so this call does not close the activity.
        finish();
	}
}
