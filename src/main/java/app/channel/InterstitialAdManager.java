/*
 * Decides whether an interstitial ad may be shown and, when allowed, loads one with
 * SpotXInterstitialAdPlayer, which starts playback as soon as ads arrive. showAds counts each
 * request, then canShowAds applies a daily cap, a request frequency and a minimum gap since the
 * last show. The day count and last show time persist in prefs; resetDayCountIfNeeded reads them
 * once and zeroes the day and session counters when a new day begins. Counters move when an ad
 * starts, inside the load callback, not when showAds returns.
 */
package app.channel;

import app.api.ScreenScaler;
import app.api.TvHelper;
import com.talribex.sctv.tv.PopupKeyActivity;
import com.brarevio.v4.SpotXAdPlayer;
import com.brarevio.v4.SpotXAdRequest;
import com.brarevio.v4.SpotXInterstitialAdPlayer;
import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;

import java.util.Calendar;
import java.util.Vector;

public class InterstitialAdManager {
    private static InterstitialAdManager instance;
    private SpotXInterstitialAdPlayer player;
    /**
     * canShowAds blocks further ads once dayCount reaches this.
     */
    private int maxPerDay = 1; // default: max 1 per day
    private int sessionLimit = 1; // default: max 1 per session
    private long minIntervalMs = (long)10 * 1000L; // default: 10s
    /**
     * Number of showAds calls required since the last show before another ad is allowed.
     */
    private int showFrequency = 1; // default: once every 1 request
    private Vector<Integer> history = new Vector<Integer>();
    private int dayCount = 0;
    private int sessionCount = 0;
    private int requestsSinceShow = 0;
    private String channelId = "";
    /**
     * -1 means not yet read from prefs; 0 means no ad has ever been shown.
     */
    private long lastShowTime = -1;
    private long loadStartTime = 0;
    private InterstitialAdManager() {

    }

    public static InterstitialAdManager getInstance() {
        if (instance == null) instance = new InterstitialAdManager();
        return instance;
    }

    /**
     * A new day is a different day of the month or more than 86,400,000 ms (24 h) since the last
     * show. A show at 23:50 and a check at 00:10 counts as new, and a show exactly one month
     * earlier, which the day-of-month test alone would miss, is caught by the 24 h test.
     * Long.parseLong and Integer.parseInt throw NumberFormatException if a stored value is not a
     * number.
     */
    private void resetDayCountIfNeeded() {
        // retrieve last show time from pref
        if (lastShowTime == -1) {
            lastShowTime = Long.parseLong(TvHelper.getPrefString("SPOTX_LAST_SHOW17", "0"));
            dayCount = Integer.parseInt(TvHelper.getPrefString("SPOTX_DAY_COUNT17", "0"));
        }
        // if last show time is 0 then reset day count
        if (lastShowTime == 0)  {
            dayCount = 0;
            resetSession();
        } else {
            Calendar today = Calendar.getInstance();
            Calendar lastShow = Calendar.getInstance();
            lastShow.setTimeInMillis(lastShowTime);
            boolean isOtherDay = today.get(Calendar.DAY_OF_MONTH) != lastShow.get(Calendar.DAY_OF_MONTH) ||
                    Math.abs(today.getTimeInMillis() - lastShow.getTimeInMillis()) > 24 * 1000L * 60L * 60L;

            if (isOtherDay) {
                dayCount = 0;
                resetSession();
            }
        }
    }

    SpotXAdPlayer adPlayer = null;
    boolean loading = false;
    /**
     * The loading flag drops calls while a load is in flight; onLoadedAds clears it whether ads
     * arrived or not.
     */
    private void loadAds() {
        if (loading) return;
        loading = true;
        adPlayer = null;
        loadStartTime = System.currentTimeMillis();

        player = new SpotXInterstitialAdPlayer();

        AnalyticsTracker.getInstance().logEvent("spotx_registerObserver");

        player.registerObserver(new SpotXAdPlayer.Observer() {
            @Override
            public void onClick(SpotXAd spotXAd) {
            }

            @Override
            public void onSkip(SpotXAd spotXAd) {
            }

            @Override
            public void onComplete(SpotXAd spotXAd) {
            }

            @Override
            public void onStart(SpotXAd spotXAd) {
            }

            @Override
            public void onError(SpotXAd spotXAd, Exception e) {
            }

            @Override
            public void onTimeUpdate(SpotXAd spotXAd, double d) {
            }

            @Override
            public void onLoadedAds(SpotXAdPlayer spotXAdPlayer, final SpotXAdGroup spotXAdGroup, Exception e) {
                loading = false;
                if (spotXAdGroup != null && spotXAdGroup.ads.size() > 0) {
                    adPlayer = spotXAdPlayer;
                } else {
                    adPlayer = null;
                    AnalyticsTracker.getInstance().logEvent("spotx_noAds");
                    if (e != null) e.printStackTrace();
                }
                // Counters and prefs change when playback starts, so a started ad counts toward
                // the limits even if it does not finish.
                if (adPlayer != null) {
                    AnalyticsTracker.getInstance().logEvent("spotx_showAds");
                    adPlayer.start();
                    lastShowTime = System.currentTimeMillis();
                    dayCount++;
                    sessionCount++;
                    requestsSinceShow = 0;
                    TvHelper.savePrefGlobal("SPOTX_LAST_SHOW17", String.valueOf(lastShowTime));
                    TvHelper.savePrefGlobal("SPOTX_DAY_COUNT17", String.valueOf(dayCount));
                }
            }

            @Override
            public void onPause(SpotXAd spotXAd) {
            }

            @Override
            public void onPlay(SpotXAd spotXAd) {
            }

            @Override
            public void onUserClose(final SpotXAd spotXAd) {
            }

            @Override
            public void onGroupStart(SpotXAdGroup spotXAdGroup) {
            }

            @Override
            public void onGroupComplete(SpotXAdGroup spotXAdGroup) {
            }

            @Override
            public SpotXAdRequest requestForPlayer(SpotXAdPlayer spotXAdPlayer) {
                // Tags the request with the channelId value held when the player asks for it.
                SpotXAdRequest request = new SpotXAdRequest();

                request.channel = channelId; //a string to id your ad
                ChannelPlayer.log("SpotXAdRequest id " + channelId);
                AnalyticsTracker.getInstance().logEvent("spotx_requestChannel");

                return request;
            }

        });
        player.load(ScreenScaler.activity); //some context is required by the player
    }

    public String getStatus() {
        return "DayCount : " + dayCount + " | SessionCount : " + sessionCount;
    }

    public Vector<Integer> getHistory() {
        return history;
    }

    /**
     * The first ever show is always allowed. The frequency gate is skipped when requestsSinceShow
     * is -1; resetSession sets that when a new day is detected here, after showAds has already
     * incremented the counter, so the first request of a new day passes. Otherwise, with
     * showFrequency 1, the first call after a show raises requestsSinceShow from 0 to 1 and
     * passes.
     */
    private boolean canShowAds() {
        resetDayCountIfNeeded();
        if (lastShowTime == 0) {
            return true;
        }

        // limit by day
        if (dayCount >= maxPerDay) {
            ChannelPlayer.log("canShowAds 1");
            return false;
        }

        // limit by pull

        if (requestsSinceShow != -1 && requestsSinceShow < showFrequency) {
            ChannelPlayer.log("canShowAds 2 " + showFrequency + " " + requestsSinceShow);
            return false;
        }
        if (System.currentTimeMillis() - lastShowTime < minIntervalMs) {
            ChannelPlayer.log("canShowAds 3 " + minIntervalMs);
            return false;
        }

        ChannelPlayer.log("canShowAds 4");
        return true;
    }

    private boolean enabled = false;

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * -1 tells canShowAds to skip the frequency check on the next attempt.
     */
    public void resetSession() {
        sessionCount = 0;
        requestsSinceShow = -1; // show immediately after reboot
    }

    public void setEnabled(boolean v) {
        enabled = v;
     }

    /**
     * The callback runs first and synchronously, whether or not an ad follows. Webview removal is
     * scheduled only when canShowAds passes, even if loadAds returns early because a load is
     * already running, and it casts the activity to PopupKeyActivity.
     */
    public void showAds(Runnable callback) {
        if (callback != null) callback.run();
        ChannelPlayer.log("showAds before " + String.valueOf(requestsSinceShow));
        requestsSinceShow++;
        ChannelPlayer.log("showAds after " + String.valueOf(requestsSinceShow));
        if (!canShowAds())	return;
        loadAds();
        ChannelPlayer.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((PopupKeyActivity)ScreenScaler.activity).removeAllWebview();
            }
        }, 1000L);
    }
}
