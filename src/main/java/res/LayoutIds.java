/*
 * Gives layout resource ids under the names other code uses, each constant copying one R.layout
 * value, so nothing is looked up at run time. A constant's name need not follow its resource name.
 * Most are camelCase forms of it, some keep the resource's snake_case form, and two carry short
 * names of their own. Renaming a layout resource means changing the right-hand side here, while
 * the left-hand names are what other code refers to.
 */
package res;

import com.velrilio.activity.R;

/** The layout ids this part of the app uses, by the names its code gives them, mapped onto the generated R. */
public class LayoutIds {
    /**
     * X stands as named; its value is the purchase_plan_item layout.
     */
    public static final int X = R.layout.purchase_plan_item;
    public static final int activityAccount = R.layout.activity_account;
    public static final int activityNotification = R.layout.activity_notification;
    public static final int activitySportsLeague = R.layout.activity_sports_league;
    public static final int activity_closing = R.layout.activity_closing;
    public static final int activity_content_grid = R.layout.activity_content_grid;
    public static final int activity_home_category = R.layout.activity_home_category;
    public static final int activity_launcher = R.layout.activity_launcher;
    public static final int activity_result_dialog = R.layout.activity_result_dialog;
    public static final int activity_url_launcher = R.layout.activity_url_launcher;
    public static final int activity_web_view = R.layout.activity_web_view;
    /**
     * The words follow the resource's order, buy_package_activity, not the activity prefix the
     * constants above use.
     */
    public static final int buyPackageActivity = R.layout.buy_package_activity;
    public static final int episodeCell = R.layout.episode_cell;
    public static final int episodeGroupCell = R.layout.episode_group_cell;
    /**
     * A separate layout resource from episodeGroupCell, with its own id.
     */
    public static final int episodeGroupCellWide = R.layout.episode_group_cell_wide;
    public static final int gridItem = R.layout.grid_item;
    public static final int gridTab = R.layout.grid_tab;
    public static final int homeHotItem = R.layout.home_hot_item;
    public static final int itemHighlight = R.layout.item_highlight;
    public static final int itemMatch = R.layout.item_match;
    public static final int itemMatchGroup = R.layout.item_match_group;
    public static final int itemNotification = R.layout.item_notification;
    public static final int itemNotificationMenu = R.layout.item_notification_menu;
    public static final int itemPack = R.layout.item_pack;
    public static final int itemStanding = R.layout.item_standing;
    public static final int itemStandingGroup = R.layout.item_standing_group;
    public static final int item_category = R.layout.item_category;
    public static final int item_grid_horizontal = R.layout.item_grid_horizontal;
    public static final int item_grid_vertical = R.layout.item_grid_vertical;
    public static final int methodItem = R.layout.method_item;
    public static final int notificationCard = R.layout.notification_card;
    public static final int notificationFrame = R.layout.notification_frame;
    public static final int paymentTab = R.layout.payment_tab;
    public static final int popupGrid = R.layout.popup_grid;
    public static final int popupInStreamBanner = R.layout.popup_in_stream_banner;
    /**
     * popupMessage and popup_message_2 below point at two different layouts.
     */
    public static final int popupMessage = R.layout.popup_message;
    public static final int popupPassword = R.layout.popup_password;
    public static final int popupPin = R.layout.popup_pin;
    public static final int popupText = R.layout.popup_text;
    public static final int popupVoiceSearch = R.layout.popup_voice_search;
    public static final int popupWeb = R.layout.popup_web;
    /**
     * Keeps the resource's own snake_case name, unlike the camelCase popup entries above it.
     */
    public static final int popup_banner = R.layout.popup_banner;
    public static final int popup_message_2 = R.layout.popup_message_2;
    public static final int popup_wait = R.layout.popup_wait;
    public static final int rankItem = R.layout.rank_item;
    public static final int relateItem = R.layout.relate_item;
    public static final int sourceItem = R.layout.source_item;
    public static final int timeTab = R.layout.time_tab;
    public static final int toastLayout = R.layout.toast_layout;
    /**
     * v0 stands as named; its value is the popup_purchase layout.
     */
    public static final int v0 = R.layout.popup_purchase;
    public static final int vodDetail = R.layout.vod_detail;
}
