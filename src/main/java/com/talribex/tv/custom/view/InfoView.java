/*
 * Shows a network status icon and a title line supplied by ChannelPlayer. onFinishInflate finds
 * the icon and creates a NetworkMonitor whose callback runs updateIcon. Attaching registers that
 * monitor for connectivity and Wi-Fi state broadcasts and adds the view as a title listener, and
 * detaching undoes both.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import res.DrawableIds;
import res.ViewIds;

import com.talribex.apps.NetworkMonitor;
import com.talribex.sctv.view.BaseView;

import app.channel.ChannelPlayer;

public class InfoView extends BaseView
	implements ChannelPlayer.TitleListener
{	
	private ImageView iconView;
	private int currentIconRes;
	
	private NetworkMonitor networkMonitor;
	
	// ------------------------------------------
	
	public InfoView(Context context) {
		super(context);
		applyScaledPadding();
	}
	
	// ------------------------------------------
	
	public InfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyScaledPadding();
	}
	
	// ------------------------------------------
	
	private void applyScaledPadding() {
		
	}
	
	// ------------------------------------------
	
	public void updateIcon()
	{
		int res;
		int type = NetworkMonitor.getNetworkType(getContext());
		if(type == NetworkMonitor.NETWORK_NONE) {
			res = DrawableIds.iconNetworkNone;
		} else if(type == NetworkMonitor.NETWORK_MOBILE) {
			res = DrawableIds.iconNetworkMobile;
		} else {
			int[] arr = {
				DrawableIds.iconWifiWeak,
				DrawableIds.iconWifiMedium,
				DrawableIds.iconWifiStrong
			};
			int level = NetworkMonitor.getWifiSignalLevel(getContext(), 100);
			// The level is requested on a scale of 100: up to 40 picks the weak icon, 41 to 70 the
			// medium one, and above 70 the strong one, so 55 gives medium.
			int index = level > 70 ? 2 : (level > 40 ? 1 : 0);
			res = arr[index];
		}
		// An unchanged resource is not set again. currentIconRes starts at 0, which is never a
		// resource id, so the first call always sets the icon.
		if(res == currentIconRes) return;
		iconView.setImageResource(currentIconRes = res);
	}
	
	// ------------------------------------------
	
	@Override
	public void onTitleChanged(String text) {
		((TextView) findViewById(ViewIds.infoText)).setText(text);
	}
	
	// ------------------------------------------
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.setPriority(999);
		// networkMonitor is created only in onFinishInflate, so this view must come from an
		// inflated layout that contains networkIcon and infoText.
		getContext().registerReceiver(networkMonitor, filter);
		ChannelPlayer.addListener(this);
	}
	
	// ------------------------------------------
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// unregisterReceiver throws if the receiver is not registered, so the error is caught and
		// printed instead of interrupting detach.
		try {
			getContext().unregisterReceiver(networkMonitor);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		ChannelPlayer.removeListener(this);
	}
	
	// ------------------------------------------
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// This guard stops a second inflate pass from creating another monitor.
		if(iconView != null) return;
		
		iconView = (ImageView) findViewById(ViewIds.networkIcon);
		
		networkMonitor = new NetworkMonitor() {
			@Override
			public void onNetworkChanged() {
				updateIcon();
			}
		};
		
		// Running the callback once sets the first icon before any broadcast arrives.
		networkMonitor.onNetworkChanged();
	}
}
