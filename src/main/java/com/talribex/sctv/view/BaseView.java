/*
 * A FocusableView container that scales its own padding by ScreenScaler at construction. It makes
 * children carry ViewLayoutParams, so margins and sizes read from XML attributes are scaled when
 * the params are built from those attributes.
 */
package com.talribex.sctv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.api.ScreenScaler;
import app.focus.FocusableView;

public class BaseView extends FocusableView {
    public static class ViewLayoutParams extends RelativeLayout.LayoutParams {
        public ViewLayoutParams(int i, int i2) {
            super(i, i2);
        }

        /**
         * Only this attribute-based constructor scales. Margins are always scaled, but width and
         * height only when positive, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep their
         * meaning.
         */
        public ViewLayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            this.leftMargin = ScreenScaler.scaleSize(this.leftMargin);
            this.topMargin = ScreenScaler.scaleSize(this.topMargin);
            this.rightMargin = ScreenScaler.scaleSize(this.rightMargin);
            this.bottomMargin = ScreenScaler.scaleSize(this.bottomMargin);
            int i = this.width;
            if (i > 0) {
                this.width = ScreenScaler.scaleSize(i);
            }
            int i2 = this.height;
            if (i2 > 0) {
                this.height = ScreenScaler.scaleSize(i2);
            }
        }
    }

    public static abstract class DetachListener {
    }

    public BaseView(Context context) {
        super(context);
        applyScaledPadding();
    }

    public BaseView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyScaledPadding();
    }

    private void applyScaledPadding() {
        setPadding(ScreenScaler.scaleSize(getPaddingLeft()), ScreenScaler.scaleSize(getPaddingTop()), ScreenScaler.scaleSize(getPaddingRight()), ScreenScaler.scaleSize(getPaddingBottom()));
    }

    @Override
    public ViewLayoutParams generateLayoutParams(AttributeSet attributeSet) {
        return new ViewLayoutParams(getContext(), attributeSet);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Params of any other class are rejected by this check.
        return layoutParams instanceof ViewLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // -2 is WRAP_CONTENT for both sides. Params built here come from code, not XML, so they
        // are not scaled.
        return new ViewLayoutParams(-2, -2);
    }

    public void setOnDetachFromWindow(DetachListener detachListener) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
