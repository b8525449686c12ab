package app.ui.widget;

import android.view.View;

/**
 * Used to listen for various linear focus actions such as entering and exiting of views
 */
public abstract class CarouselListener {
	
	/**
	 * Called when a new item has been focused
	 * @param newItem The new item that has been focused
	 */
	public abstract void onFocusEnter(int newItem);
	
	/**
	 * Called when an item has lost focus 
	 * @param oldItem The item that has gone out of focus
	 */
	public abstract void onFocusExit(int oldItem);
	
	/**
	 * Called when a new item has been focused
	 * @param newItem The new item that has been focused
	 */
	public abstract void onFocusEnterView( View newItem );
	
	/**
	 * Called when an item has lost focus 
	 * @param oldItem The item that has gone out of focus
	 */
	public abstract void onFocusExitView( View oldItem );

}
