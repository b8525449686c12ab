/*
 * Scrolls one line of HTML-formatted text across the view like a ticker, a set number of times.
 * The content is a row of blank spacer, text and blank spacer, and startScrolling sizes each
 * spacer to the view's width so the text enters at the right edge and leaves at the left. While
 * scrolling is set, computeScroll advances the offset each frame and reports turn ends and the
 * stop to an optional MarqueeListener.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talribex.sctv.view.BaseTextView;

import app.api.ScreenScaler;

public class MarqueeView extends HorizontalScrollView {
	private View leftSpacer;
	private View rightSpacer;
	private TextView textView;
	private MarqueeListener listener = null;
	
	// ------------------------------------------
	
	private boolean scrolling = false;
	private float scrollOffset = 0f;
	/**
	 * startScrolling copies showTurns into remainingTurns, and a value of 0 or 1 gives a single
	 * pass.
	 */
	private int showTurns = 2;
	private int remainingTurns = 1;
	
	// ------------------------------------------
	
	public MarqueeView(Context context) {
		super(context);
		init();
	}
	
	// ------------------------------------------
	
	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	// ------------------------------------------
	
	private void init() {
		LinearLayout layout = new LinearLayout(getContext());
		addView(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// The spacers start at screen width and are resized to the view's own width when scrolling
		// starts.
		layout.addView(leftSpacer = new View(getContext()), ScreenScaler.screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		textView = new BaseTextView(getContext());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(35));
		layout.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(rightSpacer = new View(getContext()), ScreenScaler.screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		setVisibility(View.INVISIBLE);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		layout.setClickable(true);
		// The row consumes every touch, so the view cannot be dragged by hand, and lifting the
		// finger counts as a click.
		layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_UP)
					notifyClick();
				return true;
			}
		});
	}
	
	// ------------------------------------------
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scrolling) {
			// Each frame adds 2 scaled px. With a 1000 px view and 400 px of text the content is
			// 2400 px wide, so a turn ends once the offset reaches 1400 and the text has left on
			// the left.
			scrollOffset = scrollOffset + ScreenScaler.scaleSize(2);
			if (scrollOffset + getWidth() >= (leftSpacer.getWidth() + rightSpacer.getWidth() + textView.getWidth())) {
				// With showTurns at 2, onTurnEnd fires once at start and once here after the first
				// pass, and the second pass ends in stopScrolling, so listeners see onTurnEnd
				// showTurns times in total.
				remainingTurns --;
				if (remainingTurns > 0) {
					scrollOffset = 0;
					if (listener != null)
						listener.onTurnEnd(this);
				} else {
					stopScrolling();
				}
			}
			setScrollX((int)scrollOffset);
			// Invalidating makes computeScroll run again on the next frame, which drives the
			// animation.
			invalidate();
			postInvalidate();
		}
	}
	
	// ------------------------------------------
	
	public void notifyClick() {
		if(getVisibility() != View.VISIBLE) return;
		if (listener != null)
			listener.onClick(this);
	}
	
	// ------------------------------------------
	
	public void stopScrolling() {
		scrolling = false;
		setVisibility(View.INVISIBLE);
		if (listener != null)
			listener.onStop(this);
	}
	
	// ------------------------------------------
	
	public void startScrolling() {
		
		
		// Posting waits until after layout, so getWidth returns the view's real width.
		post(new Runnable() {		
			@Override
			public void run() {
				remainingTurns = showTurns;
				setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams) leftSpacer.getLayoutParams();
				leftLayoutParams.width = getWidth();
				leftSpacer.setLayoutParams(leftLayoutParams);
				LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams) rightSpacer.getLayoutParams();
				rightLayoutParams.width = getWidth();
				rightSpacer.setLayoutParams(rightLayoutParams);
				scrolling = true;
				scrollOffset = 0;
				if (listener != null) {
					listener.onStart(MarqueeView.this);
					listener.onTurnEnd(MarqueeView.this);
				}
			}
		});
	}
	
	// ------------------------------------------
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses go to the activity and are always reported as handled.
		ScreenScaler.activity.onKeyDown(keyCode, event);
		return true;
	}
	
	// ------------------------------------------
	
	public void setListener(MarqueeListener listener) {
		this.listener = listener;
	}
	
	// ------------------------------------------
	
	public void setShowTurn(int showTurn) {
		this.showTurns = showTurn;
	}
	
	// ------------------------------------------
	
	public void setText(String text) {
		if (Build.VERSION.SDK_INT < 24) {
			// The flag form of Html.fromHtml exists only from API 24, so older versions use the
			// single-argument form.
			textView.setText(Html.fromHtml(text));
		} else {
			textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
		}
	}
	
	// ------------------------------------------
	
	public void setTextSize(int textSizePx) {
		// The size is taken as raw pixels without scaling, unlike the 35 scaled units set in init.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
	}
	
	// ------------------------------------------
	
	public static abstract class MarqueeListener {
		public abstract void onStart(MarqueeView view);
		
		public abstract void onStop(MarqueeView view);
		
		public abstract void onClick(MarqueeView view);
		
		public abstract void onTurnEnd(MarqueeView view);
	}
}
