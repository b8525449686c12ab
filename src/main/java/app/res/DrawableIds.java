/*
 * Gives the app's code one name for each drawable resource it draws. Each field holds the id of
 * the R.drawable entry on its right, so renaming a drawable resource means changing the right-hand
 * side here, and renaming a field means changing every use. The class holds no logic or state.
 * Most fields use camelCase, but some keep the resource's own snake_case name.
 */
package app.res;

import com.velrilio.activity.R;

/** The drawable ids this part of the app uses, by the names its code gives them, mapped onto the generated R. */
public class DrawableIds {
    public static final int bannerPlaceholder = R.drawable.banner_placeholder;
    public static final int bgUnfocused = R.drawable.bg_unfocused;
    /**
     * Keeps the resource's snake_case name, like the ic_setting_ fields below, so code that uses
     * these ids spells them exactly this way.
     */
    public static final int bg_setting_item = R.drawable.bg_setting_item;
    public static final int buttonBackground = R.drawable.button_background;
    public static final int buttonBgLarge = R.drawable.button_bg_large;
    public static final int buttonBgNormal = R.drawable.button_bg_normal;
    public static final int channelItemNormal = R.drawable.channel_item_normal;
    public static final int countdownBg = R.drawable.countdown_bg;
    public static final int debugLogo = R.drawable.debug_logo;
    /**
     * deleteIcon and icDelete point at two different resources, delete_icon and ic_delete, so
     * swapping one for the other changes the image shown.
     */
    public static final int deleteIcon = R.drawable.delete_icon;
    public static final int deviceItemNormal = R.drawable.device_item_normal;
    public static final int deviceListFrameAlt = R.drawable.device_list_frame_alt;
    public static final int guideSecuritySettings = R.drawable.guide_security_settings;
    public static final int guideUnknownSources = R.drawable.guide_unknown_sources;
    /**
     * The passed and failed icons form a pair of separate resources; each must exist in the
     * drawable folders or R will not build.
     */
    public static final int icCheckFailed = R.drawable.ic_check_failed;
    public static final int icCheckPassed = R.drawable.ic_check_passed;
    public static final int icDelete = R.drawable.ic_delete;
    public static final int icSpace = R.drawable.ic_space;
    public static final int ic_setting_account = R.drawable.ic_setting_account;
    public static final int ic_setting_apps = R.drawable.ic_setting_apps;
    public static final int ic_setting_cdn_checker = R.drawable.ic_setting_cdn_checker;
    public static final int ic_setting_debug_mode = R.drawable.ic_setting_debug_mode;
    public static final int ic_setting_giftcode = R.drawable.ic_setting_giftcode;
    public static final int ic_setting_info = R.drawable.ic_setting_info;
    public static final int ic_setting_invite_code = R.drawable.ic_setting_invite_code;
    public static final int ic_setting_language = R.drawable.ic_setting_language;
    public static final int ic_setting_notification = R.drawable.ic_setting_notification;
    public static final int ic_setting_payment = R.drawable.ic_setting_payment;
    public static final int ic_setting_payment_money = R.drawable.ic_setting_payment_money;
    public static final int ic_setting_resolution = R.drawable.ic_setting_resolution;
    public static final int ic_setting_rule = R.drawable.ic_setting_rule;
    public static final int ic_setting_speed_test = R.drawable.ic_setting_speed_test;
    public static final int ic_setting_times = R.drawable.ic_setting_times;
    public static final int ic_setting_update = R.drawable.ic_setting_update;
    public static final int ic_setting_wifi = R.drawable.ic_setting_wifi;
    /**
     * itemBackground, itemBackgroundFocused and itemBackgroundNormal are three distinct resources,
     * not one drawable with its states.
     */
    public static final int itemBackground = R.drawable.item_background;
    public static final int itemBackgroundFocused = R.drawable.item_background_focused;
    public static final int itemBackgroundNormal = R.drawable.item_background_normal;
    public static final int keyBackground = R.drawable.key_background;
    public static final int labelButtonBg = R.drawable.label_button_bg;
    public static final int listItemBg = R.drawable.list_item_bg;
    public static final int placeholderDebug = R.drawable.placeholder_debug;
    public static final int placeholderDefault = R.drawable.placeholder_default;
    public static final int skipDoneBg = R.drawable.skip_done_bg;
    /**
     * spaceIcon and icSpace, like the two delete icons, name different resources (space_icon and
     * ic_space).
     */
    public static final int spaceIcon = R.drawable.space_icon;
    public static final int volumeMuted = R.drawable.volume_muted;
    public static final int volumeNormal = R.drawable.volume_normal;
}
