/*
 * Gives the app's code one name for each layout resource it inflates. Each field holds the id of
 * the R.layout entry on its right, and the class holds no logic. activity_setting and item_setting
 * keep the resource's snake_case name, while the rest use camelCase.
 */
package app.res;

import com.velrilio.activity.R;

/** The layout ids this part of the app uses, by the names its code gives them, mapped onto the generated R. */
public class LayoutIds {
    public static final int activityScenario = R.layout.activity_scenario;
    public static final int activity_setting = R.layout.activity_setting;
    public static final int appGridActivity = R.layout.app_grid_activity;
    public static final int appItem = R.layout.app_item;
    public static final int bannerLayout = R.layout.banner_layout;
    public static final int callPopup = R.layout.call_popup;
    public static final int channelItem = R.layout.channel_item;
    public static final int channelListPopup = R.layout.channel_list_popup;
    /**
     * confirmPopup and popupConfirm name two different layouts, confirm_popup and popup_confirm,
     * so using one in place of the other inflates a different view tree.
     */
    public static final int confirmPopup = R.layout.confirm_popup;
    public static final int deviceItem = R.layout.device_item;
    public static final int deviceListPopup = R.layout.device_list_popup;
    public static final int gridItemLayout = R.layout.grid_item_layout;
    public static final int itemIndicator = R.layout.item_indicator;
    public static final int itemScenario = R.layout.item_scenario;
    public static final int itemScreenshot = R.layout.item_screenshot;
    public static final int itemSearchResult = R.layout.item_search_result;
    public static final int item_setting = R.layout.item_setting;
    public static final int listLayout = R.layout.list_layout;
    public static final int messageActivity = R.layout.message_activity;
    public static final int popupAdsCountdown = R.layout.popup_ads_countdown;
    public static final int popupApkInstall = R.layout.popup_apk_install;
    public static final int popupAppUpdate = R.layout.popup_app_update;
    public static final int popupConfirm = R.layout.popup_confirm;
    /**
     * popupLayout is its own layout, separate from the popup_ layouts around it.
     */
    public static final int popupLayout = R.layout.popup_layout;
    public static final int popupVoiceSearch = R.layout.popup_voice_search;
    public static final int programInfoPopup = R.layout.program_info_popup;
    public static final int promoLayout = R.layout.promo_layout;
    public static final int qrLogin = R.layout.qr_login;
    public static final int volumePopup = R.layout.volume_popup;
}
