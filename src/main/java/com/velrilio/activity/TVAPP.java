/*
 * Keeps the parent's memory trimming and also calls ChannelPlayer.forceGc when the trim level is
 * 15 or higher.
 */
package com.velrilio.activity;

import com.talribex.application.TVApplication;

import app.channel.ChannelPlayer;

public class TVAPP extends TVApplication {
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if (level >= 15) {
			// level >= TRIM_MEMORY_RUNNING_CRITICAL
			ChannelPlayer.forceGc();
		}
	}
}
