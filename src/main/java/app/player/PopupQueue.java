/*
 * Holds banner popups waiting to appear on the player screen, ordered by replay time. enqueue()
 * adds a popup and records the current player session. scheduleNext() arms showTask for the
 * earliest popup. showNext() reattaches the head popup once the player is playing and otherwise
 * retries every second. Queueing and showing happen only while ScreenScaler.activity is a
 * PlayerActivity, and the banner callbacks store show and hide times in global preferences.
 */
package app.player;

import java.util.Vector;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;
import com.talribex.sctv.tv.PlayerActivity;
import com.talribex.sctv.tv.popup.BannerPopup;

public class PopupQueue {
    private static PopupQueue instance;
    /**
     * Session that was current at the last enqueue; scheduleNext does nothing once the player's
     * session no longer matches it.
     */
    private int waitSessionId = -1;
    private Vector<BannerPopup> pending = new Vector<>();
    private Runnable showTask = new Runnable() {
        @Override
        public void run() {
            ChannelPlayer.log("call doWaitShow 2");
            showNext();
        }
    };

    public static PopupQueue getInstance() {
        if (instance == null) {
            instance = new PopupQueue();
        }
        return instance;
    }
    public  void enqueue(BannerPopup popup) {
        ChannelPlayer.log("addWaitShow 1");
        // The same popup object is queued at most once, and a popup enqueued while another
        // activity is in front is dropped.
        if (pending.contains(popup)) return;
        ChannelPlayer.log("addWaitShow 2");
        if (ScreenScaler.activity instanceof PlayerActivity) {
            waitSessionId = PlayerActivity.CURRENT_SESSIONID();
            ChannelPlayer.log("addWaitShow 3 " + pending.size());
            pending.add(popup);
            ChannelPlayer.log("addWaitShow 3 " + pending.size());
            // sort by show time
            for (int i = 0; i < pending.size(); i++) {
                for (int j = i + 1; j < pending.size(); j++) {
                    // Index j is removed before i so that i still points at the same element.
                    // Replay times 30, 10, 20 end as 10, 20, 30.
                    if (pending.get(i).getReplayAt() > pending.get(j).getReplayAt()) {
                        BannerPopup first = pending.get(i);
                        BannerPopup second = pending.get(j);
                        pending.remove(j);
                        pending.remove(i);
                        pending.add(i, second);
                        pending.add(j, first);
                    }
                }
            }
            scheduleNext();
        }
        ChannelPlayer.log("addWaitShow 4 " + pending.size());
    }
    public void scheduleNext() {
        ChannelPlayer.getHandler().removeCallbacks(showTask);
        if (ScreenScaler.activity instanceof PlayerActivity) {
            if (pending.size() > 0 && waitSessionId == PlayerActivity.CURRENT_SESSIONID()) {
                // A future replay time is waited for, so a time 5000 ms ahead posts showTask with
                // a 5000 ms delay; a time already passed posts it at once.
                if (pending.get(0).getReplayAt() > System.currentTimeMillis()) {
                    ChannelPlayer.getHandler().postDelayed(showTask, pending.get(0).getReplayAt() - System.currentTimeMillis());
                } else {
                    ChannelPlayer.log("call doWaitShow 1");
                    ChannelPlayer.getHandler().removeCallbacks(showTask);
                    ChannelPlayer.getHandler().post(showTask);
                }
            }
        }
    }

    public void showNext() {
        ChannelPlayer.log("doWaitShow");
        ChannelPlayer.getHandler().removeCallbacks(showTask);
        // The check is posted rather than run inline, so it reads the queue on a later handler
        // turn.
        ChannelPlayer.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ChannelPlayer.log("doWaitShow1");
                if (ScreenScaler.activity instanceof PlayerActivity) {
                    ChannelPlayer.log("doWaitShow2");
                    if (pending.size() > 0) {
                        ChannelPlayer.log("doWaitShow3");
                        // Only the head popup is shown and removed per call, and the next one
                        // waits for another scheduleNext. While the player is not playing,
                        // showTask runs again after 1000 ms.
                        if (((PlayerActivity) ScreenScaler.activity).isPlaying()) {
                            ChannelPlayer.log("doWaitShow4");
                            pending.get(0).reattach();
                            pending.remove(0);
                            ChannelPlayer.log("_waitShow.remove(0)");
                        } else {
                            ChannelPlayer.log("doWaitShow5");
                            ChannelPlayer.getHandler().postDelayed(showTask, 1000);
                        }
                    }
                }
            }
        });

    }

    public void onBannerHidden(JsonObject aparam) {
        String id = aparam.getString("id");
        ChannelPlayer.log("onHideBanner " + id);
        // Times are stored as milliseconds since the epoch under keys made of the banner id plus a
        // fixed suffix.
        TvHelper.savePrefGlobal(id + "instreambanner_hidetime", System.currentTimeMillis() + "");
    }
    public void onBannerShown(String banner_id) {
        ChannelPlayer.log("onShowBanner " + banner_id);
        TvHelper.savePrefGlobal(banner_id + "instreambanner_showtime", System.currentTimeMillis() + "");

    }
}
