/*
 * Draws a vertical stack of rounded, single-line labels, one for each item of the JsonObject given
 * to setData. Each label is placed by its Y offset rather than by layout rules, and is pinned to
 * the left or right edge by alignment. The item fields name, textColor and backgroundColor supply
 * its text and colors, with defaults when a field is absent.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;

import java.util.Vector;

import app.channel.ChannelPlayer;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;

public class LabelSpotlightView extends BaseView {
	
	private static final int itemHeight = ScreenScaler.scaleSize(30);
	private static final int itemSpacing = ScreenScaler.scaleSize(8);
	
	// ------------------------------------------
	
	private JsonObject dataSet;
	private Vector<BaseTextView> labelViews = new Vector<BaseTextView>();
	private int alignment = 1;
	
	// ------------------------------------------
	
	public LabelSpotlightView(Context context) {
		super(context);
	}
	
	// ------------------------------------------
	
	public LabelSpotlightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// ------------------------------------------
	
	private void addAllLabels() {
		for(int i = 0; i < dataSet.length(); i ++) {
			addLabel(i);
		}
	}
	
	// ------------------------------------------
	
	private void addLabel(int index) {
		
		final BaseTextView label = new BaseTextView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			itemHeight
		);
		// Alignment 1 pins labels to the left and 2 pins them to the right, while any other value
		// adds neither rule.
		if (this.alignment == 1) {
			params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		} else if (this.alignment == 2) {
			params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		}
		label.setLayoutParams(params);
		
		addView(label);
		labelViews.add(label);
		
		// With a scale factor of 1, label 2 sits 2 * (30 + 8) = 76 px from the top.
		int offsetY = index * (itemHeight + itemSpacing);
		label.setGravity(Gravity.CENTER);
		label.setY(offsetY);
		label.setText(dataSet.getItem(index).optString("name","ON"));
		label.setTextColor(Color.parseColor(dataSet.getItem(index).optString("textColor","#F0000000")));
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(18));
		label.setSingleLine();
		label.setPadding(ScreenScaler.scaleSize(8), 0, ScreenScaler.scaleSize(8), 0);
		label.setFont(4);
		
		float v = ScreenScaler.scaleSize(8);
		TvHelper.setRoundedBackground(
			label,
			dataSet.getItem(index).optString("backgroundColor","#FFFFFFFF"),
			new float[]{v,v,v,v,v,v,v,v}
		);

		// Below API 23, the alignment rule is added again in a posted task. There, any alignment
		// other than 1 adds ALIGN_PARENT_RIGHT, including values that added no rule above.
		if (Build.VERSION.SDK_INT < 23) {
			label.post(new Runnable() {
				
				@Override
				public void run() {
					if (alignment == 1) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) label.getLayoutParams();
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
						label.setLayoutParams(params);
					} else {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) label.getLayoutParams();
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
						label.setLayoutParams(params);
					}
				}
			});
		}
	}
	
	// ------------------------------------------
	
	public void setData(JsonObject objects, int alignment) {
		ChannelPlayer.log("CheckDataSetLabels: " + objects);
		// Labels are appended to any already present. Indexes restart at 0 on each call, so a
		// second call places its labels at the same Y offsets as the first.
		dataSet = objects;
		this.alignment = alignment;
		addAllLabels();
	}
	
	// ------------------------------------------
	
	@Override
	protected void onMeasure(int hSpec, int wSpec) {
		super.onMeasure(hSpec, wSpec);
	}
	
	// ------------------------------------------
	
	public void setTextSize(int textSize) {
		for(int i = 0; i < labelViews.size(); i ++) {
			// Only labels that exist at call time change, and the size is scaled the same way as
			// the default of 18.
			labelViews.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(textSize));
		}
	}
}
