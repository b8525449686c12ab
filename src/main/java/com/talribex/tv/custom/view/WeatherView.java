/*
 * Builds a small weather line: a scaled 50 by 52 icon and, to its right, a text label in a fixed
 * colour and a scaled 45 px size, both vertically centred and both starting hidden.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import app.api.ScreenScaler;

import res.ViewIds;

import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;

public class WeatherView extends BaseView {
    public WeatherView(Context context) {
        super(context);
        initView(null);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }
    private ImageView icon;
    private BaseTextView weatherText;

    private void initView(AttributeSet attrs) {
        //icon
        icon = new ImageView(getContext());
        addView(icon, ScreenScaler.scaleSize(50), ScreenScaler.scaleSize(52));
        // The cast assumes BaseView.addView gives its children ViewLayoutParams.
        ViewLayoutParams params = (ViewLayoutParams) icon.getLayoutParams();
        // MATCH_PARENT is -1, the value RelativeLayout treats as true for a rule.
        params.addRule(CENTER_VERTICAL, LayoutParams.MATCH_PARENT);
        icon.setLayoutParams(params);
        // The id must be set before the RIGHT_OF rule below refers to it.
        icon.setId(ViewIds.weatherIcon);
        icon.setVisibility(GONE);
        //temper
        weatherText = new BaseTextView(getContext());
        addView(weatherText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        weatherText.setFont(0);
        weatherText.setTextColor(-5329486);
        weatherText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(45));
        params = (ViewLayoutParams) weatherText.getLayoutParams();
        params.addRule(CENTER_VERTICAL, LayoutParams.MATCH_PARENT);
        params.addRule(RIGHT_OF, icon.getId());
        params.leftMargin = ScreenScaler.scaleSize(5);
        params.rightMargin = ScreenScaler.scaleSize(15);
        weatherText.setLayoutParams(params);
        weatherText.setVisibility(GONE);
    }
}
