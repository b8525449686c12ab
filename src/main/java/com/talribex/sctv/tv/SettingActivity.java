/*
 * Builds a horizontal grid of setting tiles and acts on clicks. The intent's "type" extra chooses
 * between the account set and the device-settings set, and _listTab fixes the tile order. getIcon
 * and getTitle map each tab to its tile, while the click handler dispatches by tab. Tabs lead to
 * login-gated popups, API requests shown with a loading indicator, a debug-source screen, or
 * system settings screens opened through openSetting. onActivityResult turns results for one
 * request code into toasts.
 */
package com.talribex.sctv.tv;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talribex.sctv.tv.popup.ListPopup;
import com.talribex.sctv.tv.popup.PinPopup;
import com.talribex.sctv.tv.popup.PromoCodePopup;
import com.talribex.sctv.tv.popup.WebPopup;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.BackgroundView;
import com.talribex.tv.custom.view.TVGridView;
import com.talribex.tv.custom.view.TVHorizonGridView;

import java.util.Vector;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;
import app.channel.UpdateChecker;
import app.launcher.AppInfo;
import app.launcher.AppListManager;
import app.launcher.ButtonDrawables;
import app.launcher.SettingTarget;
import app.player.AppVersion;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.focus.FocusListener;

public class SettingActivity extends PopupKeyActivity {
    /**
     * Values of the "type" intent extra; a missing extra counts as TYPE_ACCOUNT.
     */
    public static final int TYPE_ACCOUNT = 0;
    public static final int TYPE_SETTING = 1;
    /**
     * Shows one line of device identifiers: stored uid, app version, Android ID and SDK level.
     */
    private TextView tvInfoUser;


    /**
     * Tile order comes from the insertion order in _listTab, not from the order of the constants
     * here.
     */
    public enum SettingTab {
        Account,
        Payment,
        PaymentMoney,
        Giftcode,
        InviteCode,
        Notification,
        Rule,
        Update,

        Wifi,
        Resolution,
        Apps,
        Times,
        Language,
        Info,

        CdnChecker,
        SpeedTest,
        DebugMode
    }

    /**
     * Tiles shown in the grid, by position. getCount, newView and the click handler all index into
     * this list, so a grid position is an index here.
     */
    private Vector<SettingTab> _listTab = new Vector<>();

    /**
     * Every constant has a case, so the trailing 0 exists only to satisfy the compiler.
     */
    private int getIcon(SettingTab tab) {
        switch (tab) {
            case Account:
                return DrawableIds.ic_setting_account;
            case Payment:
                return DrawableIds.ic_setting_payment;
            case PaymentMoney:
                return DrawableIds.ic_setting_payment_money;
            case Giftcode:
                return DrawableIds.ic_setting_giftcode;
            case InviteCode:
                return DrawableIds.ic_setting_invite_code;
            case Notification:
                return DrawableIds.ic_setting_notification;
            case Rule:
                return DrawableIds.ic_setting_rule;
            case CdnChecker:
                return DrawableIds.ic_setting_cdn_checker;
            case SpeedTest:
                return DrawableIds.ic_setting_speed_test;
            case Update:
                return DrawableIds.ic_setting_update;
            case Wifi:
                return DrawableIds.ic_setting_wifi;
            case Resolution:
                return DrawableIds.ic_setting_resolution;
            case Apps:
                return DrawableIds.ic_setting_apps;
            case Times:
                return DrawableIds.ic_setting_times;
            case Language:
                return DrawableIds.ic_setting_language;
            case Info:
                return DrawableIds.ic_setting_info;
            case DebugMode:
                return DrawableIds.ic_setting_debug_mode;
        }
        return 0;
    }

    /**
     * Titles are read from string resources each time a tile is built; the trailing empty string
     * mirrors getIcon's fallback.
     */
    private String getTitle(SettingTab tab) {
        switch (tab) {
            case Account:
                return TvHelper.getStringRes(StringIds.setting_account);
            case Payment:
                return TvHelper.getStringRes(StringIds.setting_payment);
            case PaymentMoney:
                return TvHelper.getStringRes(StringIds.setting_payment_money);
            case Giftcode:
                return TvHelper.getStringRes(StringIds.setting_giftcode);
            case InviteCode:
                return TvHelper.getStringRes(StringIds.setting_invite_code);
            case Notification:
                return TvHelper.getStringRes(StringIds.setting_notification);
            case Rule:
                return TvHelper.getStringRes(StringIds.setting_rule);
            case CdnChecker:
                return TvHelper.getStringRes(StringIds.setting_cdn_checker);
            case SpeedTest:
                return TvHelper.getStringRes(StringIds.setting_speed_test);
            case Update:
                return TvHelper.getStringRes(StringIds.setting_update);
            case Wifi:
                return TvHelper.getStringRes(StringIds.setting_wifi);
            case Resolution:
                return TvHelper.getStringRes(StringIds.setting_resolution);
            case Apps:
                return TvHelper.getStringRes(StringIds.setting_apps);
            case Times:
                return TvHelper.getStringRes(StringIds.setting_times);
            case Language:
                return TvHelper.getStringRes(StringIds.setting_language);
            case Info:
                return TvHelper.getStringRes(StringIds.setting_info);
            case DebugMode:
                return TvHelper.getStringRes(StringIds.setting_debug_mode);
        }
        return "";
    }


    @Override
    public int layoutId() {
        return LayoutIds.activity_setting;
    }


    @SuppressLint({"SetTextI18n", "HardwareIds"})
    @Override
    protected void onCreated() {
        // The tabs added here depend on the "type" extra read once at creation; changing _listTab
        // later would not refresh the grid.
        if (getIntent().getIntExtra("type", TYPE_ACCOUNT) == TYPE_ACCOUNT) {
            // thông tin tài khoản
            if (!ChannelPlayer.isLauncherMode()) {
                _listTab.add(SettingTab.Account);
                _listTab.add(SettingTab.Payment);
            }
            _listTab.add(SettingTab.DebugMode);
            _listTab.add(SettingTab.SpeedTest);
            _listTab.add(SettingTab.Rule);
            // The Update tile needs launcher mode and one of two device-type ids; getDtId2 must
            // not return null here, because equals is called on it.
            if (HomeActivity.isLauncher() && (ChannelPlayer.getDtId2().equals("40") || ChannelPlayer.getDtId2().equals("16"))) {
                _listTab.add(SettingTab.Update);
            }
        } else {
            // cài đặt
            _listTab.add(SettingTab.DebugMode);
            // This set mostly holds system-settings shortcuts handled by openSetting.
            _listTab.add(SettingTab.Wifi);
            _listTab.add(SettingTab.Resolution);
            _listTab.add(SettingTab.Apps);
            _listTab.add(SettingTab.Times);
            _listTab.add(SettingTab.Info);
        }

        // Above six tiles the grid stops centring and gets a fixed scaled padding of 123.
        if (_listTab.size() > 6) {
            ((TVHorizonGridView) findViewById(ViewIds.grid_setting)).setCenter(false);
            ((TVHorizonGridView) findViewById(ViewIds.grid_setting)).setPadding(ScreenScaler.scaleSize(123));
        }
        tvInfoUser = (TextView) findViewById(ViewIds.tv_info_user);

        // A stored background URL wins; an empty or missing value falls back to loadBackground.
        String background = TvHelper.getPrefString("KEY_HOME_BACKGROUND", "");
        String username = getIntent().getStringExtra("userName");
        String version = AppVersion.getVersionName();
        // An empty string is shown if no uid has been stored.
        String deviceId = TvHelper.getPrefString("uid_tv", "");
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is read directly from the secure settings provider.
        tvInfoUser.setText("UID: " + deviceId + ", version app: " + version + ", device id: " + androidId + ", OS: API - " + android.os.Build.VERSION.SDK_INT);
        if (background != null && background.length() > 0) {
            ((BackgroundView)findViewById(ViewIds.iv_background)).setImageUrl(background);
        } else {
            ((BackgroundView)findViewById(ViewIds.iv_background)).loadBackground();
        }
        ((TVHorizonGridView) findViewById(ViewIds.grid_setting)).setAdapterWithColumns(new TVGridView.GridAdapter() {
            @Override
            public int getCount() {
                return _listTab.size();
            }

            @Override
            public int getDefaultHeight() {
                // Tile size is a scaled 288 by 305, from the base values with 9 taken off the
                // height and added to the width.
                return ScreenScaler.scaleSize(297 - 9);
            }

            @Override
            public int getDefaultWidth() {
                return ScreenScaler.scaleSize(296 + 9);
            }

            @Override
            public View newView(final int position) {
                // Each tile gets its title and icon from the tab at its position. A focus listener
                // swaps the tile background between a gradient when focused and the static
                // resource when not.
                View itemView = TvHelper.inflateView(SettingActivity.this, LayoutIds.item_setting, null);
                String text = getTitle(_listTab.get(position));
                ((TextView) itemView.findViewById(ViewIds.tv_setting_title)).setText(text);
                ((ImageView) itemView.findViewById(ViewIds.iv_setting_icon)).setImageResource(getIcon(_listTab.get(position)));
                ((BaseView) itemView).setFocusViewListener(new FocusListener() {
                    @Override
                    public void onFocusGained() {
                        itemView.findViewById(ViewIds.layout_setting_item_bg).setBackground(ButtonDrawables.tinyGradient());
                    }

                    @Override
                    public void onFocusLost() {
                        itemView.findViewById(ViewIds.layout_setting_item_bg).setBackgroundResource(DrawableIds.bg_setting_item);
                    }
                });
                return itemView;
            }
        }, 1);
        ((TVHorizonGridView) findViewById(ViewIds.grid_setting)).refresh();
        ((TVHorizonGridView) findViewById(ViewIds.grid_setting)).post(new Runnable() {
            // Posted so that focusing the first tile happens after onCreated returns, not while
            // the grid is still being set up.
            @Override
            public void run() {
                ((TVHorizonGridView) findViewById(ViewIds.grid_setting)).focusItem(0, false);
            }
        });

        ((TVHorizonGridView) findViewById(ViewIds.grid_setting)).setItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
                // Dispatches on the tab at the clicked position, so this switch must match
                // whatever was added to _listTab.
                switch (_listTab.get(pos)) {
                    // The profile screen opens only after the login check passes; no failure
                    // action is given.
                    case Account:
                        ChannelPlayer.checkLoginAndRun(new Runnable() {
                            @Override
                            public void run() {
                                ChannelPlayer.openExitProfile();
                            }
                        }, null);
                        break;
                    // Unlike its neighbours, Payment has no login check here: it records "setting"
                    // as the origin for BuyPackageActivity, then hands off to playVod.
                    case Payment:
                        BuyPackageActivity.setFrom("setting");
                        ChannelPlayer.playVod("");
                        break;
                    // Sets the same origin marker, but only once the login check passes, before
                    // opening top-up with argument 0.
                    case PaymentMoney:
                        ChannelPlayer.checkLoginAndRun(new Runnable() {
                            @Override
                            public void run() {
                                BuyPackageActivity.setFrom("setting");
                                ChannelPlayer.openTopUp(0);
                            }
                        }, null);
                        break;
                    // Logged-in users get the PIN entry popup.
                    case Giftcode:
                        ChannelPlayer.checkLoginAndRun(new Runnable() {
                            @Override
                            public void run() {
                                new PinPopup(SettingActivity.this).show();
                            }
                        }, null);

                        break;
                    // Logged-in users get the promo code popup.
                    case InviteCode:
                        ChannelPlayer.checkLoginAndRun(new Runnable() {
                            @Override
                            public void run() {
                                new PromoCodePopup(SettingActivity.this).show();
                            }
                        }, null);

                        break;
                    // The loading indicator is hidden on every response. On status 200 the popup
                    // is shown before its data is set, and the close handler does nothing.
                    case Notification:
                        ChannelPlayer.showLoading();
                        ApiRequests.fetchRecords(SettingActivity.this, new ResponseCallback() {
                            @Override
                            public void onResponse(boolean success, int statusCode, ResponseInfo responseInfo, JsonObject jsonData) {
                                ChannelPlayer.hideLoading();
                                if (statusCode == 200) {
                                    ListPopup popup = new ListPopup(SettingActivity.this);
                                    popup.show();
                                    popup.setData(jsonData.getObject("data"));
                                    popup.setOnClose(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    });
                                } else {
                                    ChannelPlayer.showError(jsonData);
                                }
                            }
                        });
                        break;
                    // On status 200 the "privacy" string from the response's data is shown in a
                    // WebPopup titled with the rule label. Any other status shows the error from
                    // the response.
                    case Rule:
                        ChannelPlayer.showLoading();
                        ApiRequests.fetchPolicies(SettingActivity.this, new ResponseCallback() {
                            @Override
                            public void onResponse(boolean success, int statusCode, ResponseInfo responseInfo, JsonObject jsonData) {
                                ChannelPlayer.log("fgetAbout: " + jsonData);
                                ChannelPlayer.hideLoading();
                                if (statusCode == 200) {
                                    new WebPopup(SettingActivity.this, TvHelper.getStringRes(StringIds.setting_rule), jsonData.getObject("data").getString("privacy")).show();
                                } else {
                                    ChannelPlayer.showError(jsonData);
                                }
                            }
                        });
                        break;
                    // Runs the CDN check directly, with no login check or loading indicator here.
                    case CdnChecker:
                        doCheckCdn();
                        break;
                    // Opens a fixed speed-test page in a WebPopup attached to
                    // ScreenScaler.activity.
                    case SpeedTest:
                        new WebPopup(ScreenScaler.activity, "https://speedtest.vngcloud.vn/").show();
                        break;
                    // Starts the update check with no loading indicator.
                    case Update:
                        UpdateChecker.checkForUpdate();
                        break;
                    // These six tabs all go through openSetting, which resolves a system settings
                    // intent for each.
                    case Wifi:
                    case Resolution:
                    case Apps:
                    case Times:
                    case Language:
                    case Info:
                        openSetting(_listTab.get(pos));
                        break;
                    // Fetches the debug sources and opens activityClass(24) with the data passed as
                    // a JSON string. Nothing opens if the response has no "data".
                    case DebugMode:
                        // Uses the unqualified showLoading and hideLoading calls, not
                        // ChannelPlayer's.
                        showLoading();
                        ApiRequests.requestDebugSource(ScreenScaler.activity, new ResponseCallback() {
							@Override
							public void onResponse(boolean success, int statusCode, ResponseInfo rinfo, JsonObject json) {
								hideLoading();
								if (statusCode == 200) {
									if (json.has("data")) {
										Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(24));
										// Appending "" turns the data object into its string form
										// for the intent extra.
										intent.putExtra("data", json.getObject("data") + "");
										startActivity(intent);
									}
								} else {
									ChannelPlayer.showError(json);
								}
								// Every response is logged after it is handled, whether or not it
								// succeeded.
								ChannelPlayer.log("fRequestDebugSource: " + json);
                            }
						});
                        break;

                }

            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request code is consumed here and never forwarded to super.
        if (requestCode == 42745) {
            if (resultCode != RESULT_OK) {
                // A failure toast appears unless the result carries cancelByUser set to true; a
                // null result intent also gets the toast.
                if (data == null || !data.getBooleanExtra("cancelByUser", false)) {
                    ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.request_failed));
                }
            } else {
                ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.request_success));
            }

            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts a MAIN intent aimed at a "package/class" component string. Only
     * ActivityNotFoundException is caught, and it is turned into a long toast naming the
     * component.
     */
    static void launchComponent(Context ctx, String componentName) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(ComponentName.unflattenFromString(componentName));
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, String.format("Component %s not found.", componentName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the system settings screen for one of the six device tabs through
     * ScreenScaler.activity. Any other tab leaves dt null and does nothing.
     */
    public static void openSetting(SettingTab settingTab) {
        PackageManager manager = ScreenScaler.activity.getPackageManager();

        AppInfo droidlogic = AppListManager.loadAppInfo("com.droidlogic.tv.settings", manager);
        AppInfo otherSettingApp = AppListManager.loadAppInfo("com.android.tv.settings", manager);
        String otherSettingPn = "com.android.tv.settings";
        // When the tv settings package is not installed, the package stays null and the intent
        // resolves by action alone.
        if (otherSettingApp == null) {
            otherSettingPn = null;
        }

        SettingTarget dt = null;
        switch (settingTab) {
            case Wifi:
                dt = new SettingTarget(otherSettingPn, "android.settings.WIFI_SETTINGS");
                break;
            case Resolution:
                // Resolution is the only target given an explicit fallback component, which
                // launchComponent uses if the intent fails.
                dt = new SettingTarget(otherSettingPn, "android.settings.DISPLAY_SETTINGS", "com.droidlogic.tv.settings/.display.DisplayActivity");
                break;
            case Apps:
                dt = new SettingTarget(otherSettingPn, "android.settings.APPLICATION_SETTINGS");
                break;
            case Times:
                dt = new SettingTarget(otherSettingPn, Settings.ACTION_DATE_SETTINGS);
                break;
            case Language:
                dt = new SettingTarget(otherSettingPn, "android.settings.LOCALE_SETTINGS");
                break;
            case Info:
                dt = new SettingTarget(otherSettingPn, "android.settings.DEVICE_INFO_SETTINGS");
                break;
            default:
                break;
        }
        if (dt != null) {
            try {
                Intent intent = new Intent(dt.action);
                // With both package and class the intent is explicit. With only a package it is
                // limited to that package. With neither it is an implicit action intent.
                if (dt.packageName != null && dt.className != null) {
                    intent.setClassName(dt.packageName, dt.className);
                } else if (dt.packageName != null) {
                    intent.setPackage(dt.packageName);
                }
                ScreenScaler.activity.startActivity(intent);
            } catch (Exception e) {
                // Any failure to start, not only a missing activity, falls through to launching
                // dt.fallbackComponent.
                e.printStackTrace();
                launchComponent(ScreenScaler.activity, dt.fallbackComponent);
            }
        }
    }
}
