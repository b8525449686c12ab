/*
 * Handles push payloads. processMessage parses the type and command JSON, queues MARQUEE commands
 * with an absolute expiry, and passes other commands to the activity held in
 * ScreenScaler.activity. pullMarquee is rate-limited by _marqueeDelay; it drops expired entries
 * and rotates the queue, so later pulls cycle through the live marquees. clickCommand maps a
 * command's target screen to a ChannelPlayer navigation call.
 */
package com.velrilio.push;

import com.talribex.sctv.activity.BaseActivity;
import com.talribex.sctv.tv.BuyPackageActivity;
import com.talribex.sctv.tv.PlayerActivity;
import com.talribex.sctv.tv.VodDetailActivity;

import java.util.Map;
import java.util.Vector;

import app.channel.ChannelPlayer;

import app.api.JsonObject;
import app.api.ScreenScaler;

public class MyFirebaseMessagingService {
	public static final String CMD_HOME = "HOME";
	public static final String CMD_MENU = "MENU";
	public static final String CMD_CHANNEL_DETAIL = "CHANNEL_DETAIL";
	public static final String CMD_MOVIE_DETAIL = "MOVIE_DETAIL";
	public static final String CMD_CLIP_DETAIL = "CLIP_DETAIL";
	public static final String CMD_CHARGE = "CHARGE";
	public static final String CMD_PERSONAL = "PERSONAL";
	//
	public static final int TYPE_OFFINE=3;
	public static final int TYPE_COMMAND = 4;
	/**
	 * Queue of marquee commands. Each entry stores an absolute expiry time in milliseconds under
	 * "ttl".
	 */
	private static Vector<JsonObject> _listMarquee = new Vector<JsonObject>();
	public static int _marqueeSequence = 1;
	/**
	 * Minimum gap between successful pulls, in milliseconds; 300000 is five minutes.
	 */
	public static int _marqueeDelay = 300000;
	/**
	 * Time of the last pull that returned a marquee. Zero lets the first call through.
	 */
	private static long _lastPull = 0;
	
	/**
	 * Returns at once when there is no target object. A screen value matching none of the
	 * constants falls through every branch and does nothing.
	 */
	public static void clickCommand(JsonObject pjo) {
		JsonObject pjoTarget = pjo.getJson("target");
		if (pjoTarget == null)
			return;

		String screen = pjoTarget.getString("screen");
		String id = pjoTarget.getString("id");
		if (screen.equals(CMD_HOME)) {
			ChannelPlayer.gotoHome("");
		}
		else if (screen.equals(CMD_MENU)) {
			ChannelPlayer.gotoHome(id);
		}
		else if (screen.equals(CMD_CHANNEL_DETAIL)) {
			PlayerActivity.setFrom("popup");
			ChannelPlayer.playChannel(id);
		}
		else if (screen.equals(CMD_MOVIE_DETAIL)) {
			VodDetailActivity.setFrom("popup");
			// contextString and episode are read from the outer command, not the target, and
			// default to empty and 0.
			ChannelPlayer.showMovieDetail(//
					id, // vodId
					pjo.has("contextString") ? pjo.getString("contextString")
							: "", //
					pjo.has("episode") ? pjo.getInt("episode")// episode
							: 0);
		}
		else if (screen.equals(CMD_CLIP_DETAIL)) {
			ChannelPlayer.playClip(id, "", 0);
		}
		else if (screen.equals(CMD_PERSONAL)) {
			ChannelPlayer.openUserInfo("", "", null);
		}
		else if (screen.equals(CMD_CHARGE)) {
			BuyPackageActivity.setFrom("other");
			ChannelPlayer.playVod("");
		}

	}

	private void processMessage(Map<String, String> data) {
		if (data == null)
			return;

		if (!data.containsKey("type"))
			return;

		// type must be a decimal integer string, or parseInt throws. Only type 4 goes on to
		// command handling.
		int type = Integer.parseInt(data.get("type"));
		if (type != TYPE_COMMAND)
			return;

		JsonObject pjo = new JsonObject(data.get("command"));
		String cmd = pjo.getString("cmd");
		if (cmd.equals("MARQUEE")) {
			pjo.putString("text", data.get("description"));
			// Turns the relative ttl in seconds into an absolute deadline. A ttl of 60 at
			// now=1000000 gives 1060000.
			pjo.putLong("ttl", System.currentTimeMillis() + pjo.getInt("ttl") * 1000);
			if (data.containsKey("target"))
				pjo.putString("target", data.get("target"));

			_listMarquee.add(pjo);
		}
		else {
			// Commands other than MARQUEE go to the current ScreenScaler.activity and are dropped
			// when it is null.
			BaseActivity pa = ScreenScaler.activity;
			if (pa != null)
				pa.onCommand(pjo);
		}
	}

	public static JsonObject pullMarquee() {
		long now = System.currentTimeMillis();
		// With the default delay, a call 200000 ms after the last successful pull returns null
		// without touching the queue.
		if (now - _lastPull < _marqueeDelay)
			return null;

		//check for remove
		int total = _listMarquee.size();
		// Walks from the end so that removals do not shift entries still waiting to be checked.
		for (int i = total - 1; i >= 0; i--) {
			JsonObject value = _listMarquee.get(i);
			if (value.getLong("ttl") < now)
				_listMarquee.remove(value);
		}

		if (_listMarquee.size() > 0) {
			// The timer restarts only when a marquee is returned. If the queue is empty, the next
			// call checks again at once.
			_lastPull = now;
			//pull
			JsonObject value = _listMarquee.get(0);
			//move to end
			_listMarquee.remove(0);
			// Rotation: for the queue [A,B,C] this returns A and leaves [B,C,A].
			_listMarquee.add(value);
			return value;
		}

		return null;
	}

	/**
	 * Takes pjo out of the rotation before its ttl expires. Does nothing if it is not queued.
	 */
	public static void removeMarquee(JsonObject pjo) {
		_listMarquee.remove(pjo);
	}
}
