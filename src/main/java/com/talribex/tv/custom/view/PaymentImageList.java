/*
 * Shows a horizontal row of fixed-size images, one per entry in a JSON list. setList removes the
 * previous images and rebuilds the row on each call, so repeated calls replace the row instead of
 * adding to it. An empty list leaves the row empty.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;

public class PaymentImageList extends LinearLayout {
    private int itemSpacing = ScreenScaler.scaleSize(51);

    public PaymentImageList(Context context) {
        super(context);
    }

    public PaymentImageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setList(JsonObject list) {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.removeAllViews();
        for (int i = 0; i < list.length(); i++) {
            IconImage image = new IconImage(this.getContext());
            // Each image is 201 by 90 scaled px.
            this.addView(image, ScreenScaler.scaleSize(201), ScreenScaler.scaleSize(90));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
            // A 20 scaled px left margin separates the images, including before the first one.
            params.setMargins(ScreenScaler.scaleSize(20), 0, 0, 0);

            TvHelper.loadImageWithFallback(getContext(), image, list.getDouble(i));
        }
    }
}
