/*
 * Collects VOD playback events in memory and sends them to the server in one JSON batch. Each
 * record method builds an event string "seconds|type|from|to". It adds the string to the entry for
 * its vodId and episode through findOrCreateEvent, then calls scheduleSend. The first event of a
 * batch posts sendTask on ChannelManager's handler to run ten minutes later. sendTask serializes
 * the static list, clears it and posts the JSON through ApiRequests.
 */
package app.player;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.channel.ApiRequests;
import app.channel.ChannelManager;

public class VodEventController {
	static class VodEvent {
		String vodId = "";
		int episode;
		/**
		 * Event strings in arrival order. addEvent drops an exact duplicate, so the same event
		 * type recorded twice in one second is kept once.
		 */
		Vector<String> events = new Vector<String>();

		public void addEvent(String event) {
			for (int i = 0; i < events.size(); i++) {
				if (events.get(i).equals(event))
					return;
			}
			events.add(event);
		}
		String contextString = "";
	}

	/**
	 * One entry per vodId and episode pair in the current batch; sendTask empties it.
	 */
	private static Vector<VodEvent> events = new Vector<VodEvent>();
	private static Runnable sendTask = new Runnable() {
		@Override
		public void run() {
			//sent event;
			String eventsJson = getEventsJson();
			// Because the list is emptied right after serializing, events recorded afterwards form
			// a new batch, and the first of them schedules its own send.
			events.clear(); // sent: the next event starts the next batch
			ApiRequests.postJsonRaw(ScreenScaler.activity, eventsJson, new ResponseCallback() {
				@Override
				public void onResponse(boolean url_available,
						int responseCode, ResponseInfo response,
						JsonObject payload) {
					ChannelManager.log("fSendVODEvent: "+responseCode + "\ndata: "+ payload.toString());
				}
			});
		}
	};

	public static void recordStart(String vodId, int episode, String contextString) {
		long time = System.currentTimeMillis()/1000;
		// Time is whole Unix seconds, followed by type 4 and two zero seek fields, for example
		// "100|4|0|0".
		String event = time + "|4|0|0";
		ChannelManager.log("VODEventController: onStart" + event);
		VodEvent vodEvent = findOrCreateEvent(vodId, episode, contextString);
		vodEvent.addEvent(event);
		scheduleSend();
	}
	
	public static void recordFinish(String vodId, int episode, String contextString) {
		long time = System.currentTimeMillis()/1000;
		String event = time+"|5|0|0";
		ChannelManager.log("VODEventController: onFinish" + event);
		VodEvent vodEvent = findOrCreateEvent(vodId, episode, contextString);
		vodEvent.addEvent(event);
		scheduleSend();
	}
	
	public static void recordClose(String vodId, int episode, String contextString) {
		long time = System.currentTimeMillis()/1000;
		String event = time+"|3|0|0";
		ChannelManager.log("VODEventController: onClose" + event);
		VodEvent vodEvent = findOrCreateEvent(vodId, episode, contextString);
		vodEvent.addEvent(event);
		scheduleSend();
	}
	
	public static void recordPause(String vodId, int episode, String contextString) {
		long time = System.currentTimeMillis()/1000;
		String event = time+"|1|0|0";
		ChannelManager.log("VODEventController: onPause" + event);
		VodEvent vodEvent = findOrCreateEvent(vodId, episode, contextString);
		vodEvent.addEvent(event);
		scheduleSend();
	}
	
	public static void recordSeek(String vodId, int episode, String contextString, int seekFrom, int seekTo) {
		long time = System.currentTimeMillis()/1000;
		//time|type_id|seekFrom|seekTo
		String event = time+"|2|"+seekFrom+"|"+seekTo;
		ChannelManager.log("VODEventController: seek" + event);
		VodEvent vodEvent = findOrCreateEvent(vodId, episode, contextString);
		vodEvent.addEvent(event);
		scheduleSend();
	}
	
	public static void recordClick(String vodId, int episode, String contextString) {
		long time = System.currentTimeMillis()/1000;
		String event = time+"|5|0|0";
		ChannelManager.log("VODEventController: click" + event);
		VodEvent vodEvent = findOrCreateEvent(vodId, episode, contextString);
		vodEvent.addEvent(event);
		scheduleSend();
	}

	private static void scheduleSend() {
		ChannelManager.log("VODEvent onEvent: -- "+getEventsJson());
		// True only for the first event after a clear: one entry holding one event.
		// removeCallbacks keeps at most one send pending. 600000 ms is ten minutes, and later
		// events do not move that deadline.
		if(events.size()==1 && events.get(0).events.size()==1) {
			ChannelManager.getHandler().removeCallbacks(sendTask);
			ChannelManager.getHandler().postDelayed(sendTask, 600000);
		}
	}
	
	public static String getEventsJson() {
		JSONArray sendData = new JSONArray();
		try{
			for(int i=0;i<events.size();i++) {
				VodEvent vodEvent = events.get(i);
				JSONObject item = new JSONObject();
				item.put("vodId", vodEvent.vodId);
				item.put("episode", vodEvent.episode);
				// An empty context is omitted. Example output:
				// [{"vodId":"v1","episode":2,"contextString":"c","events":["100|4|0|0"]}].
				if(vodEvent.contextString!=null&&vodEvent.contextString.length()>0)
					item.put("contextString", vodEvent.contextString);
				JSONArray eventArray = new JSONArray();
				for(int j = 0;j<vodEvent.events.size();j++) {
					eventArray.put(vodEvent.events.get(j));
				}
				item.put("events", eventArray);
				sendData.put(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendData.toString();
	}

	private static VodEvent findOrCreateEvent(String vodId, int episode, String contextString) {
		//find in Events;
		for(int i=0;i<events.size();i++) {
			// Matches on episode and vodId only. The contextString from the first call for a pair
			// in a batch is kept, and later values are ignored.
			if(events.get(i).episode==episode&&events.get(i).vodId.equals(vodId))
				return events.get(i);
		}
		VodEvent vodEvent = new VodEvent();
		vodEvent.vodId = vodId;
		vodEvent.episode = episode;
		// An empty context leaves the field at its default "", which getEventsJson then omits.
		if(contextString.length()>0)
			vodEvent.contextString = contextString;
		events.add(vodEvent);
		return vodEvent;
	}
}
