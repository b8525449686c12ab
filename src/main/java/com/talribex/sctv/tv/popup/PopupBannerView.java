/*
 * Shows server-pushed notification banners and routes their button actions to app screens.
 * Incoming notifications wait in a static queue, and showNextNotify shows at most one per call. It
 * does so only on the home screen with no other popup open, at least 15 seconds after the last
 * banner was shown or closed, and it skips entries past their expire window or whose popupId was
 * recently shown. When a banner closes, recordPush puts its data into shownPushes, which
 * suppresses the same popupId until its interval lapses. showBanner fills a full or small layout
 * by popupType and builds buttons whose clicks go through handleTarget, which maps a numeric
 * target to navigation, playback, login or API requests.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;
import app.launcher.ButtonDrawables;
import app.player.StatsReporter;
import com.talribex.application.TVApplication;
import com.talribex.sctv.tv.HomeActivity;
import com.talribex.sctv.tv.PlayerActivity;
import com.talribex.sctv.tv.PopupKeyActivity;
import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.tv.VodDetailActivity;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVBaseButton;
import app.focus.FocusListener;
import app.focus.FocusableView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

public class PopupBannerView extends PopupView {

    /**
     * Recently shown notifications, each stamped with pushTime by recordPush; purgeExpiredPushes
     * drops entries older than their interval, and isSamePopup matches entries by popupId.
     */
    private static Vector<JsonObject> shownPushes = new Vector<>();
    /**
     * Queue consumed from index 0 by showNextNotify; each entry needs a pushTime because
     * showNextNotify reads it with getLong.
     */
    private static Vector<JsonObject> pendingNotifies = new Vector<>();
    /**
     * Time in ms of the last banner shown or hidden; showNextNotify waits 15000 ms after it.
     */
    private static long lastShowTime = 0;

    /**
     * Handler task wrapping showNextNotify; each showNextNotify call first cancels any pending
     * post of this task.
     */
    private static Runnable checkShowTask = new Runnable() {
        @Override
        public void run() {
            PopupBannerView.showNextNotify();
        }
    };

    /**
     * Map from vodId to recommId, filled by target 2 and created on first use; the latest recommId
     * for a vodId wins, and a missing one is stored as an empty string.
     */
    public static HashMap<String, String> recommendIds = null;

    private Vector<TVBaseButton> buttons = new Vector<>();
    private long lastBannerTime = 0;

    public PopupBannerView(Context context) {
        super(context);
    }

    public void release() {
    }

    /**
     * Stamps bData with the current time, overwriting any earlier pushTime, and prunes expired
     * entries. It then adds bData unless an entry with the same popupId is still present, in which
     * case the older entry and its older timestamp are kept.
     */
    public static void recordPush(JsonObject bData) {
        bData.putLong("pushTime", System.currentTimeMillis());
        purgeExpiredPushes();
        for (int i = 0; i < shownPushes.size(); i++) {
            if (isSamePopup(shownPushes.get(i), bData)) {
                return;
            }
        }
        shownPushes.add(bData);
    }

    public static void handleTarget(JsonObject bData) {
        handleTarget(bData, null);
    }

    /**
     * Dispatches on the numeric target field; most branches hide the given popup first, and a null
     * popup just skips that step. -1 only closes, 0 goes home, 1 plays channelId, 6 plays with an
     * empty channel id, 2 opens VOD detail, 7 clears play activities and runs quickLogin, 11 opens
     * a menu with bData, and 14 opens the competition screen. Target 12 and unmatched targets do
     * nothing.
     */
    public static void handleTarget(JsonObject bData, PopupView popup) {
        ChannelPlayer.log("checkTarget:  " + bData);
        final int target = bData.getInt("target");
        // dont need go home
        if (target == -1) {
            if (popup != null) {
                popup.hidePopup();
            }
            return;
        }
        if (target == 0) {
            if (popup != null) {
                popup.hidePopup();
            }
            ((TVApplication) ScreenScaler.currentActivity.getApplication()).goToHomeActivity();
        } else if (target == 3) {
            if (popup != null) {
                popup.hidePopup();
            }
            ChannelPlayer.log("bData " + bData);
            if (bData.has("programId")) {
                // Target 3 asks for the program state. State 2 plays the event directly; state 3
                // shows ProgramInfoPopup, or plays the event when requirePopup is 0 or launcher
                // mode is on. A non-200 status, a failed response or any other state does nothing.
                ApiRequests.fetchPlayerConfig(ScreenScaler.currentActivity, bData.getString("programId"), new ResponseCallback() {
                    @Override
                    public void onResponse(boolean isWebSocket, int status, ResponseInfo resp, JsonObject json) {
                        ChannelPlayer.log("fGetStateProgram: " + json);
                        if (status == 200) {
                            if (ChannelPlayer.isSuccessResponse(json)) {
                                JsonObject data = json.getJson("data");
                                if (data.has("state")) {
                                    if (data.getInt("state") == 2) {
                                        ChannelPlayer.playEvent(bData.getString("programId"));
                                    } else if (data.getInt("state") == 3) {
                                        if (bData.optInt("requirePopup", 1) == 1 && !ChannelPlayer.isLauncherMode()) {
                                            int isSchedule = ChannelPlayer.isScheduleCached(bData.getString("programId")) ? 1 : 0;
                                            data.putString("programId", bData.getString("programId"));
                                            data.putInt("isSchedule", isSchedule);
                                            data.putInt("isProgram", 1);
                                            new ProgramInfoPopup(ScreenScaler.currentActivity, data).showPopup();
                                        } else {
                                            ChannelPlayer.playEvent(bData.getString("programId"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } else if (target == 6) {
            if (popup != null) {
                popup.hidePopup();
            }
            PlayerActivity.setFrom("event");
            ChannelPlayer.playChannel("");
        } else if (target == 1) {
            if (popup != null) {
                popup.hidePopup();
            }
            PlayerActivity.setFrom("event");
            ChannelPlayer.playChannel(bData.getString("channelId"));
        } else if (target == 2) {
            if (popup != null) {
                popup.hidePopup();
            }
            VodDetailActivity.setFrom("eventPopup");
            // contextString is passed as the search keyword, and episode defaults to 0 when
            // absent.
            String keyword = bData.has("contextString") ? bData.getString("contextString") : "";

            if (recommendIds == null) {
                recommendIds = new HashMap<>();
            }
            recommendIds.remove(bData.getString("vodId"));
            recommendIds.put(bData.getString("vodId"), bData.optString("recommId", ""));

            ChannelPlayer.showMovieDetail(bData.getString("vodId"), keyword, bData.has("episode") ? bData.getInt("episode") : 0);
        } else if (target == 7) {
            if (popup != null) {
                popup.hidePopup();
            }
            TVApplication tv = (TVApplication) ScreenScaler.currentActivity.getApplication();
            tv.destroyAllPlayActivity();
            ChannelPlayer.quickLogin(null);
        } else if (target == 9) {
            // In launcher mode target 9 does nothing and leaves the popup open.
            if (ChannelPlayer.isLauncherMode()) {
                return;
            }
            if (popup != null) {
                popup.hidePopup();
            }

            // Once login is confirmed, pays with the packageCode, time and paymentMethodId from
            // the choice object, or with three empty strings when bData has no choice.
            ChannelPlayer.checkLoginAndRun(new Runnable() {
                @Override
                public void run() {
                    final String code, time, paymentMethodId;
                    if (bData.has("choice")) {
                        code = bData.getJson("choice").getString("packageCode");
                        time = bData.getJson("choice").getString("time");
                        paymentMethodId = bData.getJson("choice").getString("paymentMethodId");
                    } else {
                        code = "";
                        time = "";
                        paymentMethodId = "";
                    }
                    ChannelPlayer.playQuickPayment(code, time, paymentMethodId, null);
                }
            }, null);
        } else if (target == 10) {
            // Target 10 hides the popup only when the login check runs the task, then opens the
            // exit profile screen.
            ChannelPlayer.checkLoginAndRun(new Runnable() {
                @Override
                public void run() {
                    if (popup != null) {
                        popup.hidePopup();
                    }
                    ChannelPlayer.openExitProfile();
                }
            }, null);
        } else if (target == 11) {
            if (popup != null) {
                popup.hidePopup();
            }
            HomeActivity.openMenuNew(bData, null);
        } else if (target == 12) {

        } else if (target == 14) {
            ChannelPlayer.openTargetScreen(bData.optString("competitionId", ""));
        } else if (target == 15) {
            // Target 15 loads the recommendation list. On success with a non-empty array it opens
            // the activity for index 25 with the first item's id and JSON plus the whole data
            // block, then has the application destroy its reel activities. A failed response shows
            // the error; an empty or non-array list does nothing.
            ApiRequests.checkRecommendationList(ScreenScaler.currentActivity, 1, "", "", "", new ResponseCallback() {
                @Override
                public void onResponse(boolean isCache, int errorCode, ResponseInfo info, JsonObject json) {
                    ChannelPlayer.log("fGetExplores: " + json);
                    if (!ChannelPlayer.isSuccessResponse(json)) {
                        ChannelPlayer.showError(json);
                        return;
                    }
                    JsonObject list = json.getJson("data").getJson("data");
                    if (!list.isArray() || list.length() <= 0) {
                        return;
                    }

                    Intent intent = new Intent(ScreenScaler.currentActivity, ChannelPlayer.activityClass(25));
                    intent.putExtra("id", list.getItem(0).optString("id", ""));
                    intent.putExtra("detail", list.getItem(0).toString());
                    intent.putExtra("explore_data", json.getJson("data").toString());
                    ScreenScaler.currentActivity.startActivity(intent);

                    TVApplication tv = (TVApplication) ScreenScaler.currentActivity.getApplication();
                    tv.destroyAllReelActivity();
                }
            });
        } else if (target == 13) {
            // check the program state in the channel, needs programId and channelId
            if (popup != null) {
                popup.hidePopup();
            }
            // Target 13 goes no further unless both channelId and programId are non-empty.
            if (bData.has("channelId") && bData.getString("channelId").length() > 0) {
                if (bData.has("programId") && bData.getString("programId").length() > 0) {
                    final String channelId = bData.getString("channelId");
                    final String programId = bData.getString("programId");
                    //fetch state program
                    ApiRequests.fetchWirelessStats(ScreenScaler.currentActivity, channelId, bData.getString("programId"), new ResponseCallback() {
                        @Override
                        public void onResponse(boolean isWebSocket, int status, ResponseInfo resp, JsonObject json) {
                            ChannelPlayer.log("fGetStateProgram: " + json);
                            if (status == 200) {
                                if (ChannelPlayer.isSuccessResponse(json)) {
                                    JsonObject data = json.getJson("data");
                                    if (data.has("state")) {
                                        // State 1 means the program has not started: with
                                        // startDate present the guide jumps to that program by
                                        // date and time, otherwise a not-started toast is shown.
                                        if (data.getInt("state") == 1) {
                                            if (bData.has("channelId") && bData.has("programId") && data.has("startDate")) {
                                                //request program by time : datetime + programId + channelId
                                                String dateTime = "";
                                                Calendar cal = Calendar.getInstance();
                                                // startDate is in seconds, so it is multiplied by
                                                // 1000 to get milliseconds; Calendar months are
                                                // zero-based, hence the +1 and the two-digit padding
                                                // in the YYYY-MM-DD string.
                                                cal.setTimeInMillis(data.getLong("startDate") * 1000);
                                                dateTime = cal.get(Calendar.YEAR) + "-" + String.format("%02d", (cal.get(Calendar.MONTH) + 1)) + "-" + String.format("%02d", cal.get(Calendar.DATE));

                                                long gotoTime = data.getLong("startDate") * 1000;
                                                ProgramGuidePopup.requestProgramByTime(bData.getString("channelId"), bData.getString("programId"), dateTime, gotoTime);
                                            } else {
                                                ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.str_program_not_started));
                                            }
                                        } else if (data.getInt("state") == 2) {
                                            if (bData.has("channelId")) {
                                                ChannelPlayer.playChannel(bData.getString("channelId"));
                                            }
                                        } else if (data.getInt("state") == 3) {
                                            if (bData.optInt("requirePopup", 1) == 1 && !ChannelPlayer.isLauncherMode()) {
                                                int isSchedule = ChannelPlayer.isScheduleCached(bData.getString("programId")) ? 1 : 0;
                                                data.putString("channelId", channelId);
                                                data.putString("programId", programId);
                                                data.putInt("isSchedule", isSchedule);
                                                data.putInt("isProgram", 1);
                                                new ProgramInfoPopup(ScreenScaler.currentActivity, data).showPopup();
                                            } else {
                                                ChannelPlayer.playChannel(bData.getString("channelId"));
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Non-200 responses show the error, while 200 responses that fail
                                // isSuccessResponse are ignored.
                                ChannelPlayer.showError(json);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public BaseView createContent() {
        return (BaseView) TvHelper.inflateView(getContext(), LayoutIds.popup_banner, null);
    }

    @Override
    public void hidePopup() {
        // Cancels the ten-minute auto-close and records the close time, so the 15-second gap in
        // showNextNotify also counts from when a banner was dismissed.
        super.hidePopup();
        ChannelPlayer.getHandler().removeCallbacks(autoCloseTask);
        lastShowTime = System.currentTimeMillis();
    }

    private static boolean isSamePopup(JsonObject p1, JsonObject p2) {
        // Two entries count as the same banner when their popupId strings are equal.
        return p1.getString("popupId").equals(p2.getString("popupId"));
    }

    public static void showNextNotify() {
        ChannelPlayer.log("checkShowNotify size " + pendingNotifies.size());
        ChannelPlayer.getHandler().removeCallbacks(checkShowTask);
        // Banners appear only on the home screen; the next check returns early when that screen is
        // a PopupKeyActivity that already has a popup open.
        if (!(ScreenScaler.currentActivity instanceof HomeActivity)) {
            ChannelPlayer.log("checkShowNotify 1");
            //Dont show in other screen
            return;
        }
        if (ScreenScaler.currentActivity instanceof PopupKeyActivity && ((PopupKeyActivity) (ScreenScaler.currentActivity)).hasPopup()) {
            ChannelPlayer.log("checkShowNotify 2");
            //Dont show if there is a popup
            return;
        }
        if (pendingNotifies.size() == 0) {
            return;
        }
        // Example: a banner closed 10 seconds ago gives 10000 < 15000, so the call returns and the
        // queue is left untouched.
        if (System.currentTimeMillis() - lastShowTime < 15000) {
            ChannelPlayer.log("checkShowNotify 3");
            //Dont show any notify in 15 seconds
            return;
        }
        // chi hien thi 1 popup luc hien tai, popup dung dau danh sach
        // show first popup in list
        boolean isShown = false;
        // Each entry leaves the queue before it is checked, so expired or duplicate entries are
        // discarded for good; the loop stops at the first banner shown or when the queue is empty.
        while (!isShown && pendingNotifies.size() > 0) {
            JsonObject bData = pendingNotifies.get(0);
            pendingNotifies.remove(0);
            long pushTime = bData.getLong("pushTime");
            purgeExpiredPushes();
            boolean sameNotify = false;
            for (int i = 0; i < shownPushes.size(); i++) {
                if (isSamePopup(shownPushes.get(i), bData)) {
                    ChannelPlayer.log("checkShowNotify 4");
                    sameNotify = true;
                }
            }
            // expire, like interval, is in seconds with a default of 1800, which is 30 minutes.
            // Example: a push from 40 minutes ago gives 2400000 ms, which is not below 1800000, so
            // it is dropped.
            long expire = bData.optLong("expire", 30 * 60);
            if (System.currentTimeMillis() - pushTime < expire * 1000 && !sameNotify) {
                PopupBannerView popup = new PopupBannerView(ScreenScaler.currentActivity);
                popup.showBanner(bData);
                currentNotify = bData;
                // The close listener records the push so the same popupId stays suppressed for its
                // interval, and it clears currentNotify.
                popup.setOnClose(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recordPush(bData);
                        currentNotify = null;
                    }
                });

                ChannelPlayer.log("show PopupLinkedNotify " + bData.toString());
                // Setting the show time here makes the next call wait 15 seconds even while this
                // banner is still open.
                lastShowTime = System.currentTimeMillis();
                isShown = true;
            }
        }
    }


    public static void clearPending() {
        pendingNotifies.clear();
    }

    @Override
    public void initViews() {
        setBackgroundColor(0xEE000000);
    }

    private void handleButtonTarget(final JsonObject btn) {
        handleTarget(btn, this);
    }

    private static void purgeExpiredPushes() {
        // Walks backwards so that removing index i does not shift entries still to be visited.
        for (int i = shownPushes.size() - 1; i >= 0; i--) {
            long pushTime = shownPushes.get(i).getLong("pushTime");
            long interval = shownPushes.get(i).optLong("interval", 30 * 60);
            if (System.currentTimeMillis() - pushTime > interval * 1000) {
                shownPushes.remove(i);
            }
        }
    }

    private static JsonObject currentNotify = null;
    /**
     * Posted by showPopup with a ten-minute delay and cancelled by hidePopup, so a banner nobody
     * dismisses closes on its own.
     */
    private Runnable autoCloseTask = new Runnable() {
        @Override
        public void run() {
            hidePopup();
        }
    };

    public void setHtmlText(TextView t, String text) {
        // API 24 and above use the flag-based Html.fromHtml; older versions fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            t.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            t.setText(Html.fromHtml(text));
        }

    }

    public void showBanner(JsonObject bData) {
        ChannelPlayer.log("CheckShowBanner " + bData);

        //Report
        if (bData.has("reportInfo")) {
            // Displaying a banner reports event code 2; button clicks report code 1.
            StatsReporter.getInstance().recordEvent(2, bData.getJson("reportInfo"));
        }

        // popupType 1 fills the full layout with title, description and image, hiding the
        // description view when its text is empty; 2 fills the small layout with a circular logo.
        // Any other type leaves canShow false and nothing appears.
        boolean canShow = false;
        int popupType = bData.getInt("popupType");
        if (popupType == 1) {
            findViewById(ViewIds.bannerFull).setVisibility(BaseView.VISIBLE);
            setHtmlText(((TextView) findViewById(ViewIds.tvTitle)), bData.getString("title"));
            if (bData.getString("description").length() > 0) {
                findViewById(ViewIds.tvDescription).setVisibility(VISIBLE);
            } else {
                findViewById(ViewIds.tvDescription).setVisibility(GONE);
            }
            setHtmlText(((TextView) findViewById(ViewIds.tvDescription)), bData.getString("description"));
            ImageView imgItem = (ImageView) findViewById(ViewIds.item_image);
            TvHelper.loadImageSimple(getContext(), imgItem, bData.getString("image"));
            canShow = true;
        } else if (popupType == 2) {
            findViewById(ViewIds.bannerSmall).setVisibility(BaseView.VISIBLE);
            lastBannerTime = System.currentTimeMillis();
            ImageView imgItem = (ImageView) findViewById(ViewIds.imgLogo);
            TvHelper.loadImageCircle(getContext(), imgItem, bData.getString("image"));
            canShow = true;
        }

        // The banner appears only with a non-empty buttons array, and setButtons runs after
        // showPopup.
        if (canShow && bData.has("buttons") && bData.getJson("buttons").length() > 0) {
            showPopup();
            setButtons(bData.getJson("buttons"));
        }
    }

    @Override
    public void showPopup() {
        super.showPopup();
        ChannelPlayer.getHandler().removeCallbacks(autoCloseTask);
        // Restarts the ten-minute (600000 ms) auto-close timer on every show.
        ChannelPlayer.getHandler().postDelayed(autoCloseTask, 10 * 60 * 1000);
    }

    public void setButtons(final JsonObject btn) {
        ((RelativeLayout) (content.findViewById(ViewIds.layout_button))).removeAllViews();
        buttons.clear();
        int count = btn.length();
        int cellHeight = ScreenScaler.scaleSize(90);
        int cellWidth = ScreenScaler.scaleSize(300);
        int padding = ScreenScaler.scaleSize(50);
        // Row width in scaled units: 2 buttons give 2*300 + 50 = 650, so the first starts 325
        // units left of center and the next one 350 units further right.
        int sumWidth = cellWidth * count + (count - 1) * padding;
        int push = 0;
        push = ScreenScaler.screenWidth / 2 - sumWidth / 2;
        if (buttons.size() > 0) {
            // neu dang co button nam trong layout,
            // chi cho phep click
            // neu ma jsonobj target = -1
            // canbackpress = true;
            setCanBackPress(false);
        }
        for (int i = 0; i < count; i++) {
            TVBaseButton bt = new TVBaseButton(getContext());

            final JsonObject buttonInfo = btn.getItem(i);
            final int target = buttonInfo.getInt("target");
            // Automatic background switching is off so that the listener below alone swaps between
            // the white background and the gradient when focus changes.
            bt.setAutoSwitchBg(false);
            bt.setBackgroundResource(DrawableIds.fix_focus_bg_white);
            bt.setFocusViewListener(new FocusListener() {
                @Override
                public void onFocused() {
                    bt.setBackground(ButtonDrawables.tinyGradient());
                }

                @Override
                public void onUnfocused() {
                    bt.setBackgroundResource(DrawableIds.fix_focus_bg_white);
                }
            });
            bt.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Target handling runs before the click report is recorded.
                    handleButtonTarget(buttonInfo);

                    //Report
                    if (buttonInfo.has("reportInfo")) {
                        StatsReporter.getInstance().recordEvent(1, buttonInfo.getJson("reportInfo"));
                    }

                }
            });

            ((RelativeLayout) (content.findViewById(ViewIds.layout_button))).addView(bt, cellWidth, cellHeight);
            bt.setX(push);
            push += cellWidth + padding;

            buttons.add(bt);
            bt.setTag(buttonInfo.optInt("isFocus", 0) == 1 ? 1 : 0);
            bt.setText(buttonInfo.getString("label").toUpperCase());
            bt.setTextStyle(2);
            bt.setTextSize(ScreenScaler.scaleSize(40));
            // Back press is turned on when any button has target -1, the close-only target.
            if (target == -1) {
                setCanBackPress(true);
            }
        }
        for (int i = 0; i < buttons.size() - 1; i++) {
            buttons.get(i).setNextFocusView(buttons.get(i + 1), true);
        }
        // The first button gets focus here; the isFocus tag stored above is not read anywhere in
        // this class.
        if (buttons.size() > 0) {
            buttons.get(0).focus();
        }
    }

    @Override
    public boolean handleKey(int keyCode) {
        // Direction keys are reported as handled and not passed on to PopupView; all other keys go
        // to the base handling.
        if (FocusableView.isDirectionKey(keyCode)) {
            return true;
        }
        return super.handleKey(keyCode);
    }
}
