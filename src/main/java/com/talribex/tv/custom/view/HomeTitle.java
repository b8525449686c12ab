/*
 * Builds a horizontally scrolling row of tabs on top of CarouselView, with one tab for each
 * addTitle or addTitleWithSubtitle call. Each tab is a BaseView holding an optional icon, a white
 * title, a grey bottom underline and a colored indicator bar, and these are kept in parallel
 * vectors indexed by the tab's position. Carousel focus callbacks show or hide the underline at
 * that index, onTabSelected dims the other titles and moves the indicator, and clearSelection
 * brings them back to full opacity. Touch drags set targetScroll from the total distance moved
 * since the finger went down.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import res.ViewIds;

import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;

import java.util.Vector;

import app.launcher.ButtonDrawables;

import app.channel.ChannelPlayer;

import app.api.ScreenScaler;
import app.api.TvHelper;

import app.ui.widget.CarouselView;

import app.focus.FocusableView;

public class HomeTitle extends CarouselView
{   
	private static final int MARGIN_PX = ScreenScaler.scaleSize(30);
	
	// ------------------------------------------
	
	private Vector<View> tileViews = new Vector<View>();
	/**
	 * Together with tileViews, these vectors gain one entry per tab in the same order, so index i
	 * in each refers to the same tab; removeAllViews clears them along with the child views.
	 */
	private Vector<View> titleViews = new Vector<View>();
	private Vector<View> extraViews = new Vector<View>();
	private Vector<View> underlineViews = new Vector<View>();
	private Vector<View> indicatorViews = new Vector<View>();
	
	// ------------------------------------------
	
	public HomeTitle(Context context) {
		super(context);
		applyScaledPadding();
	}
	
	// ------------------------------------------
	
	public HomeTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyScaledPadding();
	}
	
	// ------------------------------------------
	
	private void applyScaledPadding() {
		boolean fullBlend = true;
		setClickEnable(fullBlend);
	}
	
	// ------------------------------------------

	public void addTitle(String title)
	{
		addTitleWithSubtitle(title, null);
	} 
	
	// ------------------------------------------
	
	public void addTitleWithSubtitle(String title, String subtitle)
	{
		// create group
		BaseView view = new BaseView(getContext());
		tileViews.add(view);

		IconImage extraView = new IconImage(getContext());
		int id = ViewIds.homeTitleIcon;
		extraView.setId(id);
		// The icon starts in a fixed 55 by 55 scaled box, which IconImage may later resize to the
		// bitmap's aspect ratio.
		view.addView(extraView, ScreenScaler.scaleSize(55), ScreenScaler.scaleSize(55));
		RelativeLayout.LayoutParams extraViewLayoutParams = (RelativeLayout.LayoutParams) extraView.getLayoutParams();
		extraViewLayoutParams.leftMargin = MARGIN_PX;
		// -1 is RelativeLayout.TRUE, the value a rule such as CENTER_VERTICAL expects.
		extraViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		extraView.setLayoutParams(extraViewLayoutParams);
		
		BaseTextView titleView = new BaseTextView(getContext());
		titleView.setText(title);
		titleView.setTextColor(0xffffffff);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(39));
		titleView.setFont(4);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		view.addView(titleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams titleViewLayoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
		titleViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, id);
		titleViewLayoutParams.leftMargin = subtitle != null && subtitle.length() > 0 ? ScreenScaler.scaleSize(15) : MARGIN_PX;
		titleView.setLayoutParams(titleViewLayoutParams);
		titleViews.add(titleView);
		
		titleView.setTag(ScreenScaler.scaleSize(200));
		// Measuring with spec 0, MeasureSpec.UNSPECIFIED, gives the text's natural width before
		// layout, so the widths below can be computed at once.
		titleView.measure(0, 0);
		
		// With a scale factor of 1 and a 120 px title, a plain tab is max(200, 120 + 30 + 30 + 90)
		// = 270 px wide and an icon tab is 325 px.
		int width = Math.max(
				ScreenScaler.scaleSize(200),
				titleView.getMeasuredWidth() + MARGIN_PX + MARGIN_PX + ScreenScaler.scaleSize(subtitle != null && subtitle.length() > 0 ? 145 : 90)
			);
		
		addView(view, width, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// underline
		final View underlineView = new View(getContext());
		// The underline spans the text plus both margins, sits at the tab's bottom, and stays
		// hidden until the tab is focused.
		view.addView(
			underlineView,
			titleView.getMeasuredWidth() + MARGIN_PX + MARGIN_PX,
			ScreenScaler.scaleSize(100)
		);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) underlineView.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		underlineView.setLayoutParams(params);
		underlineView.setBackgroundColor(0xff585562);
		underlineView.setVisibility(View.INVISIBLE);
		underlineViews.add(underlineView);
		
		// indicator
		final View indicatorView = new View(getContext());
		view.addView(
			indicatorView,
			titleView.getMeasuredWidth() + MARGIN_PX + MARGIN_PX,
			ScreenScaler.scaleSize(6)
		);
		RelativeLayout.LayoutParams indicatorLayoutParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
		indicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		indicatorView.setLayoutParams(indicatorLayoutParams);
		indicatorView.setBackgroundColor(Color.parseColor(ButtonDrawables.primaryColorHex()));
		// Only the first tab starts with its indicator shown, because titleViews has just grown to
		// one entry.
		indicatorView.setVisibility(titleViews.size() == 1 ? View.VISIBLE : View.INVISIBLE);
		indicatorViews.add(indicatorView);
	
		// subtitle
	
		if(subtitle != null && subtitle.length() > 0)
		{
			final View underline = underlineView; 
			final IconImage icon = extraView;
			extraView.setVisibility(View.VISIBLE);
			
			// The subtitle string is given to the image loader as the icon's source, not shown as
			// text.
			TvHelper.loadImageSimple(getContext(), icon, subtitle);
			
			final View container = view;
			final View indicator = indicatorView;
			// After 100 ms the tab, underline and indicator are resized using the icon's width at
			// that moment. These casts require the views' params to be BaseView.ViewLayoutParams.
			ChannelPlayer.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					int width = Math.max(
							ScreenScaler.scaleSize(200),
							titleView.getMeasuredWidth() + icon.getWidth() + ScreenScaler.scaleSize(105)
						);
					
					BaseView.ViewLayoutParams params1 = (BaseView.ViewLayoutParams) container.getLayoutParams();
					params1.width = width;
					params1.height = -1;
					container.setLayoutParams(params1);
					
					BaseView.ViewLayoutParams params2 = (BaseView.ViewLayoutParams) underline.getLayoutParams();
					params2.width = titleView.getWidth() + icon.getLayoutParams().width + ScreenScaler.scaleSize(15) + MARGIN_PX + MARGIN_PX;
					params1.height = -1;
					underline.setLayoutParams(params2);
					
					BaseView.ViewLayoutParams params3 = (BaseView.ViewLayoutParams) indicator.getLayoutParams();
					params3.width = titleView.getWidth() + icon.getLayoutParams().width + ScreenScaler.scaleSize(15) + MARGIN_PX + MARGIN_PX;
					indicator.setLayoutParams(params3);
				}
			}, 100);
			
			// The whole strip stays hidden until 150 ms, which is 50 ms after the resize above
			// runs, so the tab's first layout is not shown.
			setVisibility(View.INVISIBLE);
			ChannelPlayer.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setVisibility(View.VISIBLE);
				}
			}, 150);

		} else {
			extraView.setVisibility(View.GONE);
		}

		// The underline and indicator were added after the icon and title, so these two are raised
		// to draw on top of them.
		extraView.bringToFront();
		titleView.bringToFront();
	} 
	
	// ------------------------------------------
	
	@Override
	public boolean clearSelection() {
		// The focused tab's underline is shown again before the base class clears the selection,
		// every title fades back in and every indicator is hidden.
		if (titleViews.size() > 0 && focusIndex >= 0) {
			underlineViews.get(focusIndex).setVisibility(View.VISIBLE);
			((TextView) titleViews.get(focusIndex)).setTextColor(0xffffffff);
		}
		for(int i = 0; i < titleViews.size(); i ++) {
			TvHelper.fadeIn(titleViews.get(i), 300);
			indicatorViews.get(i).setVisibility(View.INVISIBLE);
		}
		return super.clearSelection();
	}
	
	// ------------------------------------------

	@Override
	protected void notifyItemFocused(int index) {
		super.notifyItemFocused(index);
		underlineViews.get(index).setVisibility(View.VISIBLE);
		((TextView) titleViews.get(index)).setTextColor(0xffffffff);
	}
	
	// ------------------------------------------
	
	@Override
	protected void notifyItemBlurred(int index) {
		// Hiding the underline undoes notifyItemFocused, and the title keeps the same white in
		// both states.
		super.notifyItemBlurred(index);
		underlineViews.get(index).setVisibility(View.INVISIBLE);
		((TextView)titleViews.get(index)).setTextColor(0xffffffff);
	}
	
	// ------------------------------------------
	
	@Override
	public void onTabSelected() {
		// focusIndex must be a valid tab index here, because it is used without a bounds check.
		// The other titles fade to half opacity over 300 ms, and only the selected tab keeps its
		// indicator.
		underlineViews.get(focusIndex).setVisibility(View.INVISIBLE);
		((TextView) titleViews.get(focusIndex)).setTextColor(0xffffffff);
		for(int i = 0; i < titleViews.size(); i ++) {
			if (i != focusIndex) {
				TvHelper.fadeTo(titleViews.get(i), 300, 0.5f);
			}
			indicatorViews.get(i).setVisibility(i != focusIndex ? View.INVISIBLE : View.VISIBLE);
		}
		super.onTabSelected();
	}
	
	// ------------------------------------------
	
	private float scrollStartX;
		
	@Override
	public boolean onDown(MotionEvent e) {
		// Storing the scroll position at touch-down lets onScroll work from the total drag
		// distance instead of summing per-event deltas.
		boolean ret = super.onDown(e);
		scrollStartX = currentScroll;
		return ret;
	}
	
	// ------------------------------------------
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Dragging the finger 80 px left from a start of 100 gives a target of 180. Dragging right
		// past the start clamps the target at 0.
		targetScroll = scrollStartX + (e1.getX() - e2.getX());
		if(targetScroll < 0) {
			targetScroll = 0;
		}
		invalidate();
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	// ------------------------------------------
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {}
		return super.onTouchEvent(event);
	}
	
	// ------------------------------------------
	
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		tileViews.clear();
		titleViews.clear();
		underlineViews.clear();
		indicatorViews.clear();
	}
	
	
	// ------------------------------------------
	
	@Override
	protected void onClickAt(int x, int y) {
		// A click while focus is inactive only activates focus. Later clicks pick the first tab
		// whose span contains x, with both edges included, and return without calling the
		// superclass.
		if(!isFocusActive()) {
			activateFocus();
		} else {
			for(int i = 0; i < tileViews.size(); i++)
			{
				if(tileViews.get(i) != null)
				{
					if(tileViews.get(i).getX() <= x && (tileViews.get(i).getX() + tileViews.get(i).getWidth()) >= x) {
						setFocusIndex(i);
						return;
					}
				}
			}
		}
		super.onClickAt(x, y);
	}
    
    // ------------------------------------------
    
    @Override
    public boolean onKeyPressed(int keyCode) {
    	boolean handled = false;
    	
    	// While focus is active, a select key is handled by calling this method again as if
    	// DPAD_DOWN had been pressed.
    	if(isFocusActive() && FocusableView.isSelectKey(keyCode)) {
    		handled = onKeyPressed(KeyEvent.KEYCODE_DPAD_DOWN);
    	} else {
    		handled = super.onKeyPressed(keyCode);
    	}

    	return handled;
    }
}
