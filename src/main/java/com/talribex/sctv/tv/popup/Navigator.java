package com.talribex.sctv.tv.popup;

import app.api.JsonObject;

/**
 * Opens a notice/banner "target" object. The dispatch itself lives in PopupBannerView.handleTarget.
 */
public class Navigator {

    public static void openTarget(JsonObject target) {
        PopupBannerView.handleTarget(target);
    }

    public static void handleTarget(JsonObject target) {
        PopupBannerView.handleTarget(target);
    }
}
