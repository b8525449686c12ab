package app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talribex.sctv.view.BaseView;

import app.api.ScreenScaler;
import app.api.TvHelper;
import app.focus.FocusableView;

/**
 * A scrolling list, horizontal or vertical, that keeps its viewable area around the currently focused view
 */
public class CarouselView extends BaseView {

	/** Indicates whether the list is horizontal (true) or vertical (false) */
	protected boolean horizontal = true;
	/** Listener for events of interest */
	protected CarouselListener listener = null;
	/** The starting offset that each item is placed in */
	protected int itemStart = 0;
	/** The index of the currently focused item */
	protected int focusIndex = 0;
	/** The scroll position being moved towards */
	protected float targetScroll = 0;
	/** The current scroll position, eased towards the target each frame */
	protected float currentScroll = 0;
	/** The scale of the items based on the device's current scale values */
	protected float itemScale = 1.0f;
	/** The previous key code detected! Used to restrict keypad cascades */
	int lastKeyCode = -1;
	
	/** Stores the offsets of each item based on it's position within the view */
	protected float[] itemOffsets;
	
	public CarouselView(Context context) {
		super(context);
		applyScaledPadding();
	}

	public CarouselView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyScaledPadding();
	}
	
	/**
	 * Scale 25 units to the current device (at least 1) and make the view focusable
	 */
	private void applyScaledPadding() {
		// Scaled values under 1 are raised to 1.
		itemScale = ScreenScaler.scaleSize(25);
		if ( itemScale < 1.0f )
			itemScale = 1.0f;
		// Default to being focusable
		focusable = true;
	}
	
	@Override
	public void addView(View child) {
		super.addView(child);
		onChildAdded(child);
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		onChildAdded(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		onChildAdded(child);
	}

	@Override
	public void addView(View child, int width, int height) {
		super.addView(child, width, height);
		onChildAdded(child);
	}
	
	@Override
	public void addView(View child, int index) {
		super.addView(child, index);
		onChildAdded(child);
	}
	
	/**
	 * When a child is added its offsets need recalculating to keep position in line.
	 * Only works so if position and width aren't changed after it has been added...
	 * @param child The child to be positioned
	 */
	private void onChildAdded(View child ) {
		// Position the view!
		if ( horizontal ) {
			// Children must carry RelativeLayout.LayoutParams, since any other kind fails this
			// cast. Horizontal items are centred vertically within the carousel.
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) child.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			child.setLayoutParams(params);
		}
		// Adjust the positioning of all children!
		computeOffsets();
		scrollToSelected();
		applyOffsets();
	}
	
	/**
	 * Calculate the offsets of each item based on the set parameters
	 */
	protected void computeOffsets() {
		// Offsets are running totals of the sizes in the layout params, so children need fixed
		// widths (or heights). Example: itemStart 10 with widths 100 and 120 gives offsets 10, 110
		// and 230.
		int offset = itemStart;
		// Make sure the offsets array is the same length as the child count!
		if ( itemOffsets == null || itemOffsets.length != getChildCount() )
			itemOffsets = new float[getChildCount()];
		for ( int i = 0; i < getChildCount(); i ++ ) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getChildAt(i).getLayoutParams();
			itemOffsets[i] = offset;
			offset += ( horizontal ? params.width : params.height );
		}
	}
	
	/**
	 * Scroll to the current focus index
	 */
	public void scrollToSelected() {
		updateScrollTarget(true);
	}
	
	/**
	 * Set the index of the item that is currently selected. Will inform the listener of the change (if one is set)
	 * @param index
	 */
	public void setFocusIndex( int index ) {
		selectItem(index, true);
	}
	
	/**
	 * Select an item at the given index
	 * @param index The index to select
	 * @param updateOffsets Whether to scroll smoothly (true) or jump straight to the item (false)
	 */
	public void selectItem(int index, boolean updateOffsets) {
		// The new item is always notified, even when it is reselected. The old one is blurred only
		// when the index changes.
		int oldIndex = focusIndex;
		focusIndex = index;
		notifyItemFocused(focusIndex);
		if ( oldIndex != focusIndex )
			notifyItemBlurred( oldIndex );
		// The target keeps the focused item centred once it passes half the view width. With
		// itemStart 0, offset 700 and width 1280 the target is 700 - 640 = 60, and offsets under
		// 640 give 0. A focus index past the last item is clamped to it.
		updateScrollTarget(updateOffsets);
	}

	/**
	 * Update the scrolling target for the focused item
	 * @param updateOffsets Whether to scroll smoothly (true) or jump straight to the target (false)
	 */
	public void updateScrollTarget(boolean updateOffsets) {
		// Any children exist?
		if ( getChildCount() == 0 )
			return;
		// Update the scroll position
		if ( focusIndex >= itemOffsets.length )
			focusIndex = itemOffsets.length - 1;
		// Offset starting position is zero! Anything less means the item is in the first half of the screen and don't scroll
		targetScroll = itemOffsets[focusIndex] - itemStart;
		// Make offset half of width so item is centered!
		if ( targetScroll < getWidth() / 2 )
			targetScroll = 0;
		else
			targetScroll -= getWidth() / 2;
		// Jump straight to the target when not scrolling smoothly
		if ( !updateOffsets )
			currentScroll = targetScroll;
		// The redraw triggers computeScroll, which eases currentScroll towards the target.
		invalidate();
	}
	
	/**
	 * Move the focus to the previous item if possible
	 * @return boolean True if was able to move focus, false otherwise
	 */
	protected boolean moveFocusPrevious() {
		int oldIndex = focusIndex;
		// Past the first item the index is restored, and nothing is notified or scrolled.
		--focusIndex;
		// No more items to the left
		if ( focusIndex < 0 ) {
			// Cancel the change
			focusIndex = 0;
			return false;
		}
		notifyItemFocused(focusIndex);
		notifyItemBlurred( oldIndex );
		scrollToSelected();
		return true;
	}

	/**
	 * Move the focus to the next item if possible
	 * @return boolean True if was able to move focus, false otherwise
	 */
	protected boolean moveFocusNext() { 
		// Focus onto next item?
		int oldIndex = focusIndex;
		++focusIndex;
		// Past the last item the index stays on it, and no notification is sent.
		if ( focusIndex >= getChildCount() ) {
			focusIndex = getChildCount() - 1;
			return false;
		}
		notifyItemFocused(focusIndex);
		notifyItemBlurred( oldIndex );
		// Update scrolling position!
		scrollToSelected();
		return true;
	}
	
	/**
	 * Notify the listener that an item has gained focus
	 * @param index The index of the item that gained focus
	 */
	protected void notifyItemFocused(int index) {
		// For an index outside the children, getChildAt returns null. The FocusableView hook is
		// then skipped and the listener receives a null view.
		if ( getChildAt(index) instanceof FocusableView )
			((FocusableView)getChildAt(index)).onFocusGained();
		if ( listener != null ) {
			listener.onFocusEnter(index);
			listener.onFocusEnterView(getChildAt(index));
		}
	}
	
	/**
	 * Notify the listener that an item has lost focus
	 * @param index The index of the item that lost focus
	 */
	protected void notifyItemBlurred(int index) {
		if ( getChildAt(index) instanceof FocusableView )
			((FocusableView)getChildAt(index)).onFocusLost();
		if ( listener != null ) {
			listener.onFocusExit(index);
			listener.onFocusExitView(getChildAt(index));
		}
	}
	
	/**
	 * Apply the offsets to the associated views
	 */
	protected void applyOffsets() {
		for ( int i = 0; i < getChildCount(); i ++ ) {
			if ( horizontal )
				getChildAt(i).setX(itemOffsets[i] - currentScroll);
			else
				getChildAt(i).setY(itemOffsets[i] - currentScroll);
		}
	}

	@Override
	public void computeScroll() {
		if ( currentScroll != targetScroll ) {
			// Low-memory devices skip easing and jump straight to the target.
			if ( TvHelper.lowMemory )
				currentScroll = targetScroll;
			else {
				// Each frame moves a fifth of the remaining distance. Going from 0 towards 100 the
				// scroll reads 20, 36, 48.8, and it snaps to the target once within 1 pixel.
				currentScroll = 0.2f * targetScroll + 0.8f * currentScroll;
				// Snap to the target once close enough
				if ( Math.abs( currentScroll - targetScroll ) < 1 )
					currentScroll = targetScroll;
			}
			applyOffsets();
			invalidate();
		}
	}
	
	/**
	 * Focus returns to the carousel: the selected-tab marking is dropped first
	 */
	@Override
	public boolean onFocusGained() {
		clearSelection();
		return super.onFocusGained();
	}

	/**
	 * Focus leaves the carousel: its focused item stays marked as the selected tab
	 */
	@Override
	public void onFocusLost() {
		if ( focused && getChildCount() > 0 )
			onTabSelected();
		super.onFocusLost();
	}

	/**
	 * Marks the focused item as the selected tab; subclasses draw the marking
	 */
	public void onTabSelected() {
	}

	/**
	 * Drops the selected-tab marking; subclasses undo what onTabSelected drew
	 * @return boolean True if the carousel has items
	 */
	public boolean clearSelection() {
		return getChildCount() > 0;
	}

	/**
	 * Get the item index that currently has focus
	 * @return int Index of the view that currently has focus
	 */
	public int getCurrentFocus() {
		return focusIndex;
	}

	/**
	 * Get the total number of views within the carousel
	 * @return int Total number of views
	 */
	public int getViewCount() {
		return getChildCount();
	}
	
	/**
	 * Event for when a key has been released. Used to stop cascades
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the release of the same key clears it.
		if ( lastKeyCode == keyCode )
			lastKeyCode = -1;
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent e ){
	
	    return super.onTouchEvent( e );
	}
	// Getters and Setters
	public void setItemStart(int itemStart) {
		this.itemStart = itemStart;
	}
	public void setLinearFocusListener(CarouselListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		if ( keysEnabled ) {
			// Horizontal left/right keys are always consumed, even at either end. Vertical up/down
			// keys go to super when focus cannot move, which lets focus leave the list.
			if ( horizontal ) {
				if ( FocusableView.isLeftKey(keyCode) ) {
					moveFocusPrevious();
					lastKeyCode = keyCode;
					return true;
				}
				if ( FocusableView.isRightKey(keyCode) ) {
					moveFocusNext();
					lastKeyCode = keyCode;
					return true;
				}
			}
			else { // Vertical
				// Were able to move
				if ( FocusableView.isUpKey(keyCode) ) {
					if ( moveFocusPrevious() ) {
						lastKeyCode = keyCode;
						return true;
					}
				}
				if ( FocusableView.isDownKey(keyCode) ) {
					if ( moveFocusNext() ) {
						lastKeyCode = keyCode;
						return true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode);
	}
}
