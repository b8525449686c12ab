/*
 * Draws a horizontal step indicator. Each tab name gets a dot, a title under it and an empty
 * secondary label below that, with a connector line from each dot to the next. setTab rebuilds
 * everything from scratch and sizes the container to fit. setIndex then colours dots and
 * connectors up to the current step, and setStepText fills a secondary label. Both act on the
 * views made by the last setTab call.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import res.ColorIds;
import res.DrawableIds;

import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;

import java.util.Vector;

import app.api.ScreenScaler;

public class StepView extends BaseView {
    private BaseView stepContainer;
    private Vector<BaseTextView> labels;
    private int stepSpacing;
    private int lineLength;
    /**
     * Filled by setTab: dots and labels get one entry per tab, and connectors get one fewer.
     */
    private Vector<View> dots = new Vector<View>();
    private Vector<View> connectors = new Vector<View>();

    public StepView(Context context) {
        super(context);
        labels = new Vector<BaseTextView>();
        applyScaledPadding();
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labels = new Vector<BaseTextView>();
        applyScaledPadding();
    }

    private void applyScaledPadding() {
        this.stepSpacing = ScreenScaler.scaleSize(150);
        this.lineLength = ScreenScaler.scaleSize(350);
        stepContainer = new BaseView(this.getContext());
        addView(stepContainer, -2, -2);
    }

    /**
     * The index must be below the tab count from the last setTab; otherwise Vector.get throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setStepText(int index, String text) {
        ((BaseTextView) labels.get(index)).setText(text);
    }

    public void setIndex(int index) {
        for (int i = 0; i < dots.size(); i++) {
            // Dots up to and including index are active. Example with four tabs and index 2: dots
            // 0–2 are active, dot 3 is inactive, connectors 0 and 1 are red and connector 2 is
            // grey.
            dots.get(i).setBackgroundResource(i > index ? DrawableIds.stepDotInactive : DrawableIds.stepDotActive);
        }

        for (int i = 0; i < connectors.size(); i++) {
            connectors.get(i).setBackgroundColor(i < index ? 0xffee2814 : 0xff6e7175);
        }
    }

    public void setTab(Vector<String> tabs) {
        // Clearing the lists and views first lets setTab be called again with a different list.
        dots.clear();
        connectors.clear();
        labels.clear();
        stepContainer.removeAllViews();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stepContainer.getLayoutParams();
        // Example with four tabs, before scaling: 150×2 + 350×3 = 1350 wide.
        params.width = stepSpacing * 2 + lineLength * (tabs.size() - 1);
        params.height = ScreenScaler.scaleSize(196);
        stepContainer.setLayoutParams(params);

        for (int i = 0; i < tabs.size(); ++i) {
            // Centre x of step i. 22/2 is the integer 11, so centres fall at 161, 511, 861 and so
            // on before scaling.
            float lineX = stepSpacing + ScreenScaler.scaleSize(22 / 2) + lineLength * i;
            if (i < tabs.size() - 1) {
                View connector = new View(this.getContext());
                connector.setBackgroundColor(0xff6e7175);
                stepContainer.addView(connector, lineLength, ScreenScaler.scaleSize(2));
                connectors.add(connector);
                // Each connector starts at its dot's centre and spans lineLength to the next dot's
                // centre.
                connector.setX(lineX);
                connector.setY(ScreenScaler.scaleSize(60));
            }
            View dot = new View(this.getContext());
            dot.setBackgroundResource(DrawableIds.stepDotInactive);
            stepContainer.addView(dot, ScreenScaler.scaleSize(23), ScreenScaler.scaleSize(23));
            // Shifts the 23-wide dot left by 11 so it sits centred on lineX.
            dot.setX(lineX - ScreenScaler.scaleSize(11));
            dot.setY(ScreenScaler.scaleSize(49));
            dots.add(dot);
            BaseTextView tabText = new BaseTextView(this.getContext());
            tabText.setText(tabs.get(i));
            stepContainer.addView(tabText, ScreenScaler.scaleSize(237), -2);
            // 237/2 is the integer 118, which centres the 237-wide title on lineX.
            tabText.setX(lineX - ScreenScaler.scaleSize(237 / 2));
            tabText.setY(ScreenScaler.scaleSize(87));
            tabText.setFont(2);
            tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(30));
            tabText.setTextColor(Color.WHITE);
            tabText.setGravity(Gravity.CENTER);

            BaseTextView label = new BaseTextView(this.getContext());
            stepContainer.addView(label, ScreenScaler.scaleSize(300), -2);
            // Centres the 300-wide secondary label on the same x as its dot and title.
            label.setX(lineX - ScreenScaler.scaleSize(300 / 2));
            label.setY(ScreenScaler.scaleSize(129));
            label.setFont(2);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(30));
            label.setTextColor(this.getResources().getColor(ColorIds.stepLabelText));
            label.setGravity(Gravity.CENTER);
            labels.add(label);
        }
    }

}
