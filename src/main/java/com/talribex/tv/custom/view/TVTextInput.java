/*
 * On-screen keyboard that lays 38 keys on a 13-column grid of absolutely positioned child views,
 * tracks a highlighted key index and writes pressed keys into an optional target TextView. addKey
 * builds each key view and stores its label as the view tag. pressKey reads the tag back to append
 * a character or delete the last one, then notifies the listener. moveFocusTo and focusKey move
 * the highlight background and scale from the old key to the new one. Touch clicks, D-pad keys and
 * onTextKey all end in these same methods.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ScreenScaler;
import app.api.TvHelper;
import app.focus.FocusableView;
import app.launcher.ButtonDrawables;
import app.res.DrawableIds;

import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;

import java.util.Vector;

public class TVTextInput extends BaseView {
	private int focusIndex = 0;
	private Vector<View> keyViews = new Vector<View>();
	
	private TextView target;
	
	private TextInputListener listener;
	public static abstract class TextInputListener {
		public abstract void onKeyAdded(String key);		
	}
	
	/**
	 * The tag sets the key type: a single space gets the space icon and a 190-unit cell, any other
	 * one-character label is drawn as text, and longer labels such as "-1" get the delete icon.
	 * Position comes from the current count, so index 14 lands at row 1, column 1, x = 50 + 100
	 * and y = 50 + 100 scaled units.
	 */
	private void addKey(final String text) {
		View itemView;
		
		if (text.equals(" ")) {
			itemView = new ImageView(getContext());
			((ImageView)itemView).setImageResource(DrawableIds.spaceIcon);
			itemView.setPadding(ScreenScaler.scale(20), ScreenScaler.scale(35), ScreenScaler.scale(20), ScreenScaler.scale(35));
		}
		else if (text.length() == 1) {
			itemView = new BaseTextView(getContext());
			((BaseTextView)itemView).setFont(0);
			((BaseTextView)itemView).setText(text);
			((BaseTextView)itemView).setGravity(Gravity.CENTER);
			((BaseTextView)itemView).setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scale(35));
			((BaseTextView)itemView).setTextColor(Color.WHITE);
		}
		else {
			itemView = new ImageView(getContext());
			((ImageView)itemView).setImageResource(DrawableIds.deleteIcon);
			itemView.setPadding(ScreenScaler.scale(20), ScreenScaler.scale(30), ScreenScaler.scale(20), ScreenScaler.scale(30));
		}

		itemView.setBackgroundResource(DrawableIds.keyBackground);
		addView(itemView, text.equals(" ") ? ScreenScaler.scale(190) : ScreenScaler.scale(90), ScreenScaler.scale(90));
		int row = keyViews.size() / 13;
		int col = keyViews.size() % 13;
		itemView.setX(ScreenScaler.scale(50) + col * ScreenScaler.scale(100));
		itemView.setY(ScreenScaler.scale(50) + row * ScreenScaler.scale(100));
		keyViews.add(itemView);
		
		itemView.setTag(text);
		itemView.setClickable(true);
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Highlights the key before pressing it, then takes focus.
				focusKey(view, true);
				pressKey(view, true);
				takeFocus();
			}
		});
	}
	
	/**
	 * With anim the key shrinks to 1 and grows back to 1.1 after 100 ms; without anim it is simply
	 * set to 1.1. One-character tags are appended; longer tags remove the last character and do
	 * nothing on empty text. The listener gets the raw tag, such as "-1", even when there is no
	 * target.
	 */
	private void pressKey(final View itemView, boolean anim) {
		if (anim)
			TvHelper.scaleView(itemView, 100, 1f);
		if (anim) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					TvHelper.scaleView(itemView, 100, 1.1f);				
				}
			}, 100);
		}
		else {
			itemView.setScaleX(1.1f);
			itemView.setScaleY(1.1f);
		}
		
		String text = (String) itemView.getTag();
		if (target != null) {
			if (text.length() == 1) {
				target.setText(target.getText().toString() + text);
			}
			else if (text.length() > 1) { // del
				String value = target.getText().toString();
				if (value.length() > 0) {
					value = value.substring(0, value.length() - 1);
					target.setText(value);
				}
			}
		}
		
		if (listener != null) {
			listener.onKeyAdded(text);
		}
	}
	
	/**
	 * Any out-of-range index, negative or too high, becomes the last key, so 38 becomes 37. The
	 * old key at focusIndex is reset before focusIndex changes, so focusIndex must already name a
	 * key.
	 */
	private void moveFocusTo(int index, boolean anim) {
		if (index < 0)
			index = keyViews.size() - 1;
		if (index >= keyViews.size())
			index = keyViews.size() - 1;
		
		keyViews.get(focusIndex).setBackgroundResource(DrawableIds.keyBackground);
		keyViews.get(index).setBackground(ButtonDrawables.tinyGradient());
		if (anim) {
			TvHelper.scaleView(keyViews.get(focusIndex), 200, 1f);
			TvHelper.scaleView(keyViews.get(index), 200, 1.1f);
		}
		else {
			keyViews.get(focusIndex).setScaleX(1f);
			keyViews.get(focusIndex).setScaleY(1f);
			keyViews.get(index).setScaleX(1.1f);
			keyViews.get(index).setScaleY(1.1f);
		}
		
		focusIndex = index;
	}
	
	/**
	 * Works like moveFocusTo but takes a view; a view not in keyViews maps to the last key.
	 */
	private void focusKey(View item, boolean anim) {
		int index = keyViews.indexOf(item);
		if (index < 0)
			index = keyViews.size() - 1;
		if (index >= keyViews.size())
			index = keyViews.size() - 1;

		keyViews.get(focusIndex).setBackgroundResource(DrawableIds.keyBackground);
		keyViews.get(index).setBackground(ButtonDrawables.tinyGradient());
		if (anim) {
			TvHelper.scaleView(keyViews.get(focusIndex), 200, 1f);
			TvHelper.scaleView(keyViews.get(index), 200, 1.1f);
		}
		else {
			keyViews.get(focusIndex).setScaleX(1f);
			keyViews.get(focusIndex).setScaleY(1f);
			keyViews.get(index).setScaleX(1.1f);
			keyViews.get(index).setScaleY(1.1f);
		}
		
		focusIndex = index;
	}
	
	/**
	 * The background resets at once. The scale-down runs 200 ms later and reads focusIndex at that
	 * moment.
	 */
	@Override
	public void onFocusLost() {
		keyViews.get(focusIndex).setBackgroundResource(DrawableIds.keyBackground);		
		postDelayed(new Runnable() {
			@Override
			public void run() {
				TvHelper.scaleView(keyViews.get(focusIndex), 200, 1f);
			}
		}, 200);
		super.onFocusLost();
	}
	
	@Override
	public boolean onFocusGained() {
		// Re-highlights the remembered key with animation.
		moveFocusTo(focusIndex, true);
		return super.onFocusGained();
	}

	/**
	 * Left at column 0 wraps to column 12 of the same row, and right at column 12 wraps to column
	 * 0, unless a neighbour view is set, in which case the base class gets the key. Right on key
	 * 37 (row 2, column 11) goes to 26. Down from index 25 and left from index 26 both target 38,
	 * which moveFocusTo clamps to 37. Up on row 0 and down on row 2 leave newFocus at -1 and fall
	 * through.
	 */
	@Override
	public boolean onKeyPress(int keyCode) {
		if (isActive()) {
			int rowIndex = focusIndex / 13;
			int colIndex = focusIndex % 13;
			int newFocus = -1;
			if (FocusableView.isLeftKey(keyCode)) {
				if (colIndex == 0) {
					if (getLeftFocus() != null) {
						return super.onKeyPress(keyCode);
					}
					else
						newFocus = focusIndex + 12;
				}
				else
					newFocus = focusIndex - 1;
			}
			if (FocusableView.isRightKey(keyCode)) {
				if (colIndex == 12) {
					if (getRightFocus() != null) {
						return super.onKeyPress(keyCode);
					}
					else
						newFocus = focusIndex - 12;
				}
				else if (focusIndex == keyViews.size() - 1)
					newFocus = (focusIndex / 13) * 13;
				else
					newFocus = focusIndex + 1;
			}
			if (FocusableView.isUpKey(keyCode)) {
				if (rowIndex > 0)
					newFocus = focusIndex - 13;
			}
			if (FocusableView.isDownKey(keyCode)) {
				if (rowIndex < 2)
					newFocus = focusIndex + 13;
			}
			if (FocusableView.isEnterKey(keyCode)) {
				pressKey(keyViews.get(focusIndex), true);
				return true;
			}
			if (newFocus >= 0) {
				moveFocusTo(newFocus, true);
				return true;
			}
		}
		return super.onKeyPress(keyCode);
	}
		
	/**
	 * Matching ignores case, so "a" presses "A". A match presses without animation and then
	 * highlights the key; otherwise the base class gets the key.
	 */
	@Override
	public boolean onTextKey(String key) {
		for (int i = 0; i<keyViews.size(); i++) {
			if (((String) keyViews.get(i).getTag()).toLowerCase().equals(key.toLowerCase())) {
				pressKey(keyViews.get(i), false);
				moveFocusTo(i, false);
				return true;
			}
		}
		
		return super.onTextKey(key);
	}

	public TextView getTarget() {
		return target;
	}

	public void setTarget(TextView target) {
		this.target = target;
	}

	public void setListener(TextInputListener listener) {
		this.listener = listener;
	}

	/**
	 * Array order becomes the grid index: letters fill rows 0 and 1, digits start row 2, and the
	 * delete and space keys are indexes 36 and 37.
	 */
	private void applyScaledPadding() {
		focusable = true;
        final String keys[] = new String[] {
        		"A", "B", "C", "D", "E", "F", "G", "H", "I",
        		"J", "K", "L", "M", "N", "O", "P", "Q", "R",
        		"S", "T", "U", "V", "W", "X", "Y", "Z",
        		"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "-1", " "
        };
		
        for (int i=0; i<keys.length; i++)
        	addKey(keys[i]);
	}
	
	public TVTextInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyScaledPadding();
	}

	public TVTextInput(Context context) {
		super(context);
		applyScaledPadding();
	}

}
