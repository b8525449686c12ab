package com.talribex.sctv.tv;

import android.content.Intent;
import android.view.View;

import com.talribex.sctv.tv.popup.ConfirmPopup2;
import com.talribex.sctv.tv.popup.GridPopup;
import com.talribex.sctv.tv.popup.PopupBannerView;
import com.talribex.sctv.tv.popup.PopupManager;
import com.talribex.sctv.tv.popup.VoiceSearchPopup;
import com.talribex.tv.custom.view.BackgroundView;
import com.talribex.tv.custom.view.HomeHot;
import com.talribex.tv.custom.view.HomeTitle;
import com.talribex.tv.custom.view.NewCateList;
import com.velrilio.activity.R;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;
import app.focus.FocusListener;
import app.focus.FocusableView;
import app.player.AppConfig;
import app.ui.widget.CarouselListener;

/**
 * The home screen. The home answer (the "homeData" extra, or a fresh request) gives the top menu,
 * the spotlight carousel, an optional event grid and an optional app update; the recommended
 * categories give the rows under the spotlight. The first menu entry is home itself; OK on any
 * other entry opens that menu's screen through openMenuNew.
 */
public class HomeActivity extends PopupKeyActivity {
    // Menu entry types, as the "type" of each home menu entry.
    private static final int MENU_HOME = 0;
    private static final int MENU_CHANNELS = 1;
    private static final int MENU_VOD = 2;
    private static final int MENU_MIX = 3;
    private static final int MENU_SPORTS = 4;
    private static final int MENU_APPS = 5;
    private static final int MENU_NOTIFICATIONS = 6;
    private static final int MENU_SETTINGS = 7;

    /** Page size of the channel and mix screens (HomeCategoryActivity pages by 16). */
    private static final int PAGE_SIZE = 16;

    /**
     * Set once the event grid has led back to home, so the reloaded home shows no grid again.
     */
    public boolean hasHomeEventData = false;
    /**
     * True from the start of a home request until its category answer arrives; a resume does not
     * refresh the rows meanwhile.
     */
    boolean _requesting = false;

    private JsonObject menus = new JsonObject("[]");
    private HomeTitle menuView;
    private HomeHot hotView;
    private NewCateList rowList;
    /** Menu id to select once the menu is shown: menuId, catalogId or a type-10 contentId extra. */
    private String pendingMenuId = "";
    private boolean resumedOnce = false;

    /**
     * Launcher builds are marked in the build config (/META-INF/app.properties "isLauncher": "1").
     */
    public static boolean isLauncher() {
        return app.api.AppConfig.getConfigValue("isLauncher", "0").equals("1");
    }

    /**
     * Opens the screen of one home menu entry (or a target object carrying the same keys: id,
     * title, type, background, mixData). Channel, mix and VOD menus fetch their first page (for a
     * VOD menu its node overview, as CategoryActivity reads it) and hand it to the screen as
     * "data"; the answer also goes to callback when one is given.
     * Entries of another type follow their "target".
     */
    public static void openMenuNew(final JsonObject menu, final ResponseCallback callback) {
        final String id = menu.getString("id");
        ChannelPlayer.log("openMenuNew: " + menu);
        switch (menu.getInt("type")) {
            case MENU_CHANNELS:
                ChannelPlayer.showLoading();
                ApiRequests.reportDuration(ScreenScaler.activity, id, 0, PAGE_SIZE,
                        (ok, code, info, data) -> openMenuScreen(4, menu, code, info, data, callback));
                break;
            case MENU_MIX:
                ChannelPlayer.showLoading();
                ApiRequests.reportTrackRecord(ScreenScaler.activity, id, menu.getString("mixData"), 0, PAGE_SIZE,
                        (ok, code, info, data) -> openMenuScreen(4, menu, code, info, data, callback));
                break;
            case MENU_VOD:
                ChannelPlayer.showLoading();
                ApiRequests.getListOfResourceSimilar(ScreenScaler.activity, id, false,
                        (ok, code, info, data) -> openMenuScreen(20, menu, code, info, data, callback));
                break;
            case MENU_SPORTS:
                ChannelPlayer.openTargetScreen(id);
                break;
            case MENU_APPS:
                ScreenScaler.activity.startActivity(new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(3)));
                break;
            case MENU_NOTIFICATIONS:
                ScreenScaler.activity.startActivity(new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(22)));
                break;
            case MENU_SETTINGS:
                ChannelPlayer.openProfile();
                break;
            default:
                if (menu.has("target")) {
                    PopupBannerView.handleTarget(menu.getJson("target"));
                }
                break;
        }
    }

    /**
     * Starts screen n with the first page of a menu; a failed request shows the server's error.
     */
    private static void openMenuScreen(int n, JsonObject menu, int code, ResponseInfo info, JsonObject data,
                                       ResponseCallback callback) {
        ChannelPlayer.hideLoading();
        if (code == 200 && ChannelPlayer.isSuccessResponse(data)) {
            Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(n));
            intent.putExtra("data", data.toString());
            intent.putExtra("name", menu.getString("title"));
            intent.putExtra("id", menu.getString("id"));
            intent.putExtra("background", menu.getString("background"));
            intent.putExtra("mixData", menu.getString("mixData"));
            ScreenScaler.activity.startActivity(intent);
        } else {
            ChannelPlayer.showError(data);
        }
        if (callback != null) {
            callback.onResponse(code == 200, code, info, data);
        }
    }

    @Override
    public int layoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreated() {
        menuView = findViewById(R.id.homeMenu);
        hotView = findViewById(R.id.homeHot);
        rowList = findViewById(R.id.homeRows);
        ((BackgroundView) findViewById(R.id.homeBackground)).loadBackground();

        pendingMenuId = firstNonEmpty(getIntent().getStringExtra("menuId"), getIntent().getStringExtra("catalogId"),
                getIntent().getIntExtra("contentType", -1) == 10 ? getIntent().getStringExtra("contentId") : "");

        menuView.linkDown(hotView, true);
        hotView.linkDown(rowList, true);
        // While a row holds focus the spotlight fades and the rows move up into its place.
        rowList.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                TvHelper.fadeOut(hotView, 200);
                TvHelper.slideView(rowList, 200, 0, -ScreenScaler.scaleSize(560));
            }

            @Override
            public void onFocusLost() {
                TvHelper.fadeIn(hotView, 200);
                TvHelper.slideView(rowList, 200, 0, 0);
            }
        });
        menuView.setLinearFocusListener(new CarouselListener() {
            @Override
            public void onFocusEnter(int index) {
                JsonObject menu = menus.getObjectAt(index);
                if (menu != null && menu.getString("background").length() > 0) {
                    ((BackgroundView) findViewById(R.id.homeBackground)).setImageUrl(menu.getString("background"));
                }
            }

            @Override
            public void onFocusExit(int index) {
            }

            @Override
            public void onFocusEnterView(View view) {
            }

            @Override
            public void onFocusExitView(View view) {
            }
        });

        String homeData = getIntent().getStringExtra("homeData");
        if (homeData != null && homeData.length() > 0) {
            showHome(new JsonObject(homeData));
            _requesting = true;
            ApiRequests.listTopCategories(this, this::onCategories);
        } else {
            doRequestHome();
        }

        // A voice query from outside the app and a relayed call open their content over home.
        String voice = getIntent().getStringExtra("voiceFromOutside");
        if (voice != null && voice.length() > 0) {
            VoiceSearchPopup.sendVoiceQuery(voice);
        }
        String callContent = getIntent().getStringExtra("callContent");
        if (callContent != null && callContent.length() > 0) {
            ChannelPlayer.openMedia(new JsonObject(callContent));
        }
        menuView.activate();
        // Home starts the in-app popup poll, which also fills the notification badge.
        PopupManager.getInstance().requestRefresh(null);
        // Launcher builds show the activation screen first; the device's status on the server
        // decides whether it asks for activation (it answers KEY_TRIAL or KEY_ACTIVATED).
        if (isLauncher()) {
            ChannelPlayer.openMainActivity();
        }
    }

    /** A device activated just now is signed in: home reloads as that account. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_ACTIVATE && data != null && data.getData() != null
                && data.getData().toString().equals("" + ActivationActivity.KEY_ACTIVATED)) {
            doRequestHome();
        }
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (value != null && value.length() > 0) return value;
        }
        return "";
    }

    /**
     * Reloads the home menu and the rows, checking the token first (TokenCheckRunnable).
     */
    public void doRequestHome() {
        ChannelPlayer.showLoading();
        new TokenCheckRunnable(this, (ok, code, info, data) -> {
            ChannelPlayer.hideLoading();
            if (code == 200) {
                showHome(data);
            } else {
                ChannelPlayer.showError(data);
            }
        }, this::onCategories).run();
    }

    private void onCategories(boolean ok, int code, ResponseInfo info, JsonObject data) {
        _requesting = false;
        ChannelPlayer.log("fGetRecommendedCategory: " + data);
        if (code == 200 && ChannelPlayer.isSuccessResponse(data)) {
            showRows(data.getObject("data").getObject("items"));
        }
    }

    /**
     * Shows one home answer: menu, spotlight, then the event grid and the update prompt when it
     * carries them.
     */
    private void showHome(JsonObject home) {
        ChannelPlayer.log("home_launch: " + home);
        JsonObject data = home.getObject("data");
        if (data == null) return;

        menus = data.has("menu") ? data.getObject("menu") : new JsonObject("[]");
        int focus = menuView.getCurrentFocus();
        menuView.removeAllViews();
        for (int i = 0; i < menus.length(); i++) {
            JsonObject menu = menus.getObjectAt(i);
            menuView.addTitleWithSubtitle(menu.getString("title"), menu.getString("icon"));
            if (menu.getString("id").equals(pendingMenuId)) focus = i;
        }
        if (menus.length() > 0) {
            menuView.selectItem(Math.min(focus, menus.length() - 1), false);
        }
        if (data.has("spotlight")) {
            hotView.setData(data.getObject("spotlight"));
        }
        if (data.has("event") && !hasHomeEventData) {
            new GridPopup(this).showGrid(data.getObject("event"));
        }
        if (data.has("appUpdate")) {
            showUpdate(data.getObject("appUpdate"));
        }
        // A menu asked for in the extras is opened once, after the menu exists.
        if (pendingMenuId.length() > 0 && focus < menus.length() && menus.getObjectAt(focus).getString("id").equals(pendingMenuId)) {
            pendingMenuId = "";
            if (menus.getObjectAt(focus).getInt("type") != MENU_HOME) {
                openMenuNew(menus.getObjectAt(focus), null);
            }
        }
    }

    /**
     * One row per recommended category; an item opens through ChannelPlayer.openMedia.
     */
    private void showRows(JsonObject categories) {
        // A reload keeps the focus where it was: the same row and item when the rows held it.
        int focusedRow = -1;
        for (int i = 0; i < rowList.getChildCount(); i++) {
            if (rowList.getItem(i).isFocusActive()) focusedRow = i;
        }
        int position = focusedRow < 0 ? 0 : rowList.getItem(focusedRow).getListView().getCurrentFocus();
        rowList.clearItems();
        for (int i = 0; categories != null && i < categories.length(); i++) {
            JsonObject category = categories.getObjectAt(i);
            JsonObject items = category.getObject("items");
            if (items == null || items.length() == 0) continue;
            NewCateList.CateItem row = new NewCateList.CateItem(this);
            rowList.addItem(row);
            row.getTextView().setText(category.getString("title"));
            VodDetailActivity.RelateRowAdapter adapter = new VodDetailActivity.RelateRowAdapter(items, row.getListView());
            row.getListView().setOnItemFocus(adapter);
            row.getListView().setOnItemClick(adapter);
            row.getListView().setAdapter(adapter);
        }
        if (focusedRow >= 0 && rowList.getChildCount() == 0) {
            hotView.takeFocus();
        } else if (focusedRow >= 0) {
            NewCateList.CateItem row = rowList.getItem(Math.min(focusedRow, rowList.getChildCount() - 1));
            row.setListPosition(position);
            row.takeFocus();
        }
    }

    /**
     * Offers an update when the home answer names a newer version code. Action 1 downloads it in
     * the app (size in bytes for the progress); any other action opens the url.
     */
    private void showUpdate(JsonObject update) {
        if (update.getInt("versionCode") <= Integer.parseInt(AppConfig.getVersionCode())) return;
        ConfirmPopup2 popup = new ConfirmPopup2(this, update.getString("title"), update.getString("message"));
        popup.setButtonListeners(new PopupButtonClickListener(this, update.getInt("action"), update.getString("url"),
                update.getInt("size"), popup), null);
        popup.showPopup();
    }

    /**
     * OK on a menu entry other than home opens it; on home it moves down into the spotlight.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        if (menuView.isFocusActive() && FocusableView.isSelectKey(keyCode)) {
            JsonObject menu = menus.getObjectAt(menuView.getCurrentFocus());
            if (menu != null && menu.getInt("type") != MENU_HOME) {
                openMenuNew(menu, null);
                return true;
            }
        }
        return super.onKeyDown(keyCode);
    }

    /**
     * Coming back to home refreshes the rows, so rows like "continue watching" are current.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (resumedOnce && !_requesting) {
            _requesting = true;
            ApiRequests.listTopCategories(this, this::onCategories);
        }
        resumedOnce = true;
    }
}
