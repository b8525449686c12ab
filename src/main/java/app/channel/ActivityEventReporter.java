/*
 * Queues user activity events and batches them: each addEvent call snapshots its fields plus
 * device, user and timestamp into a JSON object at once, and a single delayed task on the player
 * handler gathers all queued events into one array once ten seconds pass without a new event.
 */
package app.channel;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ScreenScaler;
import app.api.TvHelper;

public class ActivityEventReporter {
	private static Vector<ActivityEvent> pendingEvents=new Vector<>();
	public static void addEvent(String activityName,String activityStatus,String contentType,String contentId)
	{
		ChannelPlayer.log(TvHelper.getUserId()+" addEvent "+activityName+" "+activityStatus+" "+contentType+" "+contentId);
		// Without a user id the event is logged but never queued.
		if(TvHelper.getUserId().length()==0)return;
		ActivityEvent e=new ActivityEvent();
		e.activityName=activityName;
		e.activityStatus=activityStatus;
		e.contentId=contentId;
		e.contentType=contentType;
		e.buildJson();
		pendingEvents.add(e);
		// Removing the pending task before posting makes the delay a debounce, e.g. events at 0 s
		// and 8 s flush together at 18 s.
		ChannelPlayer.getHandler().removeCallbacks(flushTask);
		ChannelPlayer.getHandler().postDelayed(flushTask, 10000);
	}
	private static Runnable flushTask=new Runnable() {
		public void run() {
			JSONArray a=new JSONArray();
			for(int i=0;i<pendingEvents.size();i++)
			{
				a.put(pendingEvents.get(i).toJson());
			}
			pendingEvents.clear();
			// the batch is serialized but not sent anywhere
			a.toString();
		}
	};
	public static class ActivityEvent
	{
		String activityName="";
		String activityStatus="";
		String contentId="";
		String contentType="";
		JSONObject activityJson;
		public JSONObject toJson()
		{
			// Null until buildJson has run; addEvent always calls it before queuing.
			return activityJson;
		}
		public void buildJson()
		{
			activityJson=new JSONObject();
			JSONObject a=new JSONObject();
			try {
				a.put("activityName",activityName);
				a.put("activityStatus",activityStatus);
				a.put("contentId",contentId);
				a.put("contentType",contentType);
				a.put("deviceId",TvHelper.getAndroidId(ScreenScaler.activity));
				a.put("deviceType","android");
				a.put("userId",TvHelper.getUserId());
				a.put("vtvId",TvHelper.getPrefString("vtvId", ""));
				// Whole seconds since the epoch, taken when the event is added rather than when
				// the batch is flushed.
				a.put("timestamp",System.currentTimeMillis()/1000);

				activityJson.put("activity",a);
			} catch (JSONException e) {
			}

		}

	}
}
