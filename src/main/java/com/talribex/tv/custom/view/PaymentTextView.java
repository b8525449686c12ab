/*
 * Shows a number as a row of digit images instead of text. setNumberString grows a reusable pool
 * of ImageViews only as needed, sets each visible view to its digit's drawable, and hides the
 * leftover views. Because views are never removed, a shorter number reuses the existing views.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import res.DrawableIds;

import java.util.Vector;

import app.api.ScreenScaler;

public class PaymentTextView extends LinearLayout {

    private Vector<ImageView> digitViews = new Vector<>();
    /**
     * Indexed by digit value, so digitResIds[7] is the drawable for 7.
     */
    private int[] digitResIds = {
            DrawableIds.digit0, DrawableIds.digit1, DrawableIds.digit2, DrawableIds.digit3, DrawableIds.digit4,
            DrawableIds.digit5, DrawableIds.digit6, DrawableIds.digit7, DrawableIds.digit8, DrawableIds.digit9
    };

    public PaymentTextView(Context context) {
        super(context);
        initLayout();
    }

    public PaymentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void addDigitViews(int count) {
        for (int i = 0; i < count; i++) {
            ImageView digitView = new ImageView(getContext());
            digitView.setAdjustViewBounds(true);
            addView(digitView, LayoutParams.WRAP_CONTENT, ScreenScaler.scaleSize(82));
            ((LayoutParams) digitView.getLayoutParams()).rightMargin = ScreenScaler.scaleSize(5);
            digitViews.add(digitView);
        }
    }

    private void initLayout() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setNumberString(String numberString) {
        // Adds only the shortfall. With 3 views, "12345" adds 2. With "12" the count is -1, so the
        // loop runs zero times.
        addDigitViews(numberString.length() - digitViews.size());

        for (int i = 0; i < numberString.length(); i++) {
            ImageView digitView = digitViews.get(i);
            // The string must contain only the characters 0 to 9. Any other character makes
            // parseInt throw before that view is updated.
            int digit = Integer.parseInt(numberString.substring(i, i + 1));
            digitView.setImageResource(digitResIds[digit]);
        }

        // Extra pooled views are set to GONE so they take no space. With 5 views and "12", views 2
        // to 4 are hidden.
        for (int i = 0; i < digitViews.size(); i++) {
            digitViews.get(i).setVisibility(i < numberString.length() ? VISIBLE : GONE);
        }
    }
}
