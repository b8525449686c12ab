package com.talribex.sctv;

/** The resource ids this part of the app uses, by the names its code gives them, mapped onto the generated com.velrilio.activity.R. */
public class R {
    /** Color ids. */
    public static class ColorIds {
        public static final int colorAccent = com.velrilio.activity.R.color.colorAccent;
        public static final int colorDefault = com.velrilio.activity.R.color.colorDefault;
    }

    /** Drawable ids. */
    public static class DrawableIds {
        public static final int debugImage = com.velrilio.activity.R.drawable.debug_image;
        public static final int focusBg = com.velrilio.activity.R.drawable.focus_bg;
        public static final int iconA = com.velrilio.activity.R.drawable.icon_a;
        public static final int iconB = com.velrilio.activity.R.drawable.icon_b;
        public static final int normalBg = com.velrilio.activity.R.drawable.normal_bg;
        public static final int placeholderFocusedH = com.velrilio.activity.R.drawable.placeholder_focused_h;
        public static final int placeholderNormalH = com.velrilio.activity.R.drawable.placeholder_normal_h;
        public static final int posterBgFocused = com.velrilio.activity.R.drawable.poster_bg_focused;
        public static final int posterBgNormal = com.velrilio.activity.R.drawable.poster_bg_normal;
        public static final int vodFocusedV = com.velrilio.activity.R.drawable.vod_focused_v;
        public static final int vodNormalV = com.velrilio.activity.R.drawable.vod_normal_v;
    }

    /** Layout ids. */
    public static class LayoutIds {
        public static final int activityCategory = com.velrilio.activity.R.layout.activity_category;
        public static final int itemCard = com.velrilio.activity.R.layout.item_card;
        public static final int itemDefault = com.velrilio.activity.R.layout.item_default;
        public static final int itemGrid9 = com.velrilio.activity.R.layout.item_grid9;
        public static final int itemHorizontalCard = com.velrilio.activity.R.layout.item_horizontal_card;
        public static final int itemRank = com.velrilio.activity.R.layout.item_rank;
        public static final int itemRow2 = com.velrilio.activity.R.layout.item_row2;
        public static final int itemRow3 = com.velrilio.activity.R.layout.item_row3;
        public static final int itemRow5 = com.velrilio.activity.R.layout.item_row5;
        public static final int itemRow8 = com.velrilio.activity.R.layout.item_row8;
        public static final int itemTitledRow = com.velrilio.activity.R.layout.item_titled_row;
        public static final int itemVertical = com.velrilio.activity.R.layout.item_vertical;
        public static final int itemVertical6 = com.velrilio.activity.R.layout.item_vertical6;
    }

    /** String ids. */
    public static class StringIds {
        public static final int labelHourUnit = com.velrilio.activity.R.string.labelHourUnit;
        public static final int labelMinuteUnit = com.velrilio.activity.R.string.labelMinuteUnit;
        public static final int labelOnAir = com.velrilio.activity.R.string.labelOnAir;
        public static final int labelRemainPrefix = com.velrilio.activity.R.string.labelRemainPrefix;
        public static final int labelSeparator = com.velrilio.activity.R.string.labelSeparator;
        public static final int labelWatchNow = com.velrilio.activity.R.string.labelWatchNow;
    }

    /** View ids. */
    public static class ViewIds {
        public static final int backgroundView = com.velrilio.activity.R.id.backgroundView;
        public static final int cardBg = com.velrilio.activity.R.id.cardBg;
        public static final int descriptionText = com.velrilio.activity.R.id.descriptionText;
        public static final int extraInfoText = com.velrilio.activity.R.id.extraInfoText;
        public static final int focusRing = com.velrilio.activity.R.id.focusRing;
        public static final int headerText = com.velrilio.activity.R.id.headerText;
        public static final int hotView = com.velrilio.activity.R.id.hotView;
        public static final int iconImage = com.velrilio.activity.R.id.iconImage;
        public static final int labelsLeft = com.velrilio.activity.R.id.labelsLeft;
        public static final int labelsRight = com.velrilio.activity.R.id.labelsRight;
        public static final int placeholderImage = com.velrilio.activity.R.id.placeholderImage;
        public static final int placeholderLabelH = com.velrilio.activity.R.id.placeholderLabelH;
        public static final int placeholderLabelV = com.velrilio.activity.R.id.placeholderLabelV;
        public static final int posterFrame = com.velrilio.activity.R.id.posterFrame;
        public static final int posterImage = com.velrilio.activity.R.id.posterImage;
        public static final int progressBar = com.velrilio.activity.R.id.progressBar;
        public static final int rowGrid = com.velrilio.activity.R.id.rowGrid;
        public static final int subHeader = com.velrilio.activity.R.id.subHeader;
        public static final int subtitleTextH = com.velrilio.activity.R.id.subtitleTextH;
        public static final int subtitleTextV = com.velrilio.activity.R.id.subtitleTextV;
        public static final int tabBar = com.velrilio.activity.R.id.tabBar;
        public static final int tabGrid = com.velrilio.activity.R.id.tabGrid;
        public static final int titleImage = com.velrilio.activity.R.id.titleImage;
        public static final int titleTextH = com.velrilio.activity.R.id.titleTextH;
        public static final int titleTextV = com.velrilio.activity.R.id.titleTextV;
        public static final int titleView = com.velrilio.activity.R.id.titleView;
        public static final int toolbar = com.velrilio.activity.R.id.toolbar;
        public static final int verticalCardBg = com.velrilio.activity.R.id.verticalCardBg;
    }
}
