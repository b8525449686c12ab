package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;
import app.focus.FocusListener;
import app.focus.FocusableView;
import app.launcher.ButtonDrawables;
import app.player.AppVersion;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.BackgroundView;
import com.talribex.tv.custom.view.TVGridView;

/**
 * Lists the account's devices against a device limit and lets the user remove any device but this
 * one. Selecting a row opens a ConfirmPopup2; confirming sends the device id through
 * ApiRequests.fetchSetting, and a 200 reply either logs out or rebuilds the grid without that
 * device. The row whose "deviceId" equals this device's Android id is styled apart and has its
 * frame hidden. Thirty secret key presses in a row open a popup with ChannelPlayer's message log.
 */
public class DeviceListPopup extends PopupView {
    /**
     * JSON array of devices; removal replaces it with a filtered copy.
     */
    private JsonObject devices;
    private int maxDevices;
    /**
     * Count of secret keys pressed in a row; any other key resets it to 0.
     */
    private int secretKeyCount = 0;

    public DeviceListPopup(Context context, JsonObject json, int maxDevices) {
        super(context);
        // maxDevices is set before setListDevice because the limit label reads it.
        this.maxDevices = maxDevices;
        setListDevice(json);
    }

    @Override
    public BaseView createContent() {
        BaseView content = (BaseView) TvHelper.inflateView(this.getContext(), LayoutIds.deviceListPopup, null);
        ((BackgroundView) content.findViewById(ViewIds.backgroundView)).loadBackground();
        if (AppVersion.isDebug) {
            content.findViewById(ViewIds.deviceListFrame).setBackgroundResource(DrawableIds.deviceListFrameAlt);
        }

        return content;
    }

    @Override
    public void initViews() {
    }

    @Override
    public boolean handleKey(int keyCode) {
        // 30 presses in a row open the message log popup
        if (FocusableView.isSecretKey(keyCode)) {
            // The popup opens only when the count reaches exactly 30; a 31st press opens nothing
            // until another key resets the count. Every key still goes on to super.handleKey.
            if (++secretKeyCount == 30) {
                new MessagePopup(ScreenScaler.activity, ChannelPlayer.getMessageLog()).showPopup();
            }
        } else {
            secretKeyCount = 0;
        }
        return super.handleKey(keyCode);
    }

    private void removeDevice(final int position){
        // Selecting this device's own row returns at once, with no dialog.
        if (devices.getItem(position).getString("deviceId").equals(TvHelper.getAndroidId(getContext()))) return;
        ConfirmPopup2 confirmPopup = new ConfirmPopup2(getContext(), "", TvHelper.getStringRes(StringIds.removeDevicePrefix) + " " + devices.getItem(position).getString("deviceName") + " " + TvHelper.getStringRes(StringIds.removeDeviceSuffix));
        confirmPopup.setButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelPlayer.showLoading();
                // The id is read from devices at confirm time, using the position captured when
                // the row was clicked.
                final String deviceId = devices.getItem(position).getString("deviceId");
                ApiRequests.fetchSetting(getContext(), deviceId, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean b, int i, ResponseInfo responseInfo, JsonObject jsonObject) {
                        // Loading is hidden and showError is called on every reply, before the
                        // code is checked.
                        ChannelPlayer.hideLoading();
                        ChannelPlayer.showError(jsonObject);
                        ChannelPlayer.log("fRemoveSession: " + deviceId + ", " + jsonObject.toString());
                        if (i == 200) {
                            // If the removed id is this device's, the session ends through logout
                            // instead of a redraw.
                            if (deviceId.equals(TvHelper.getAndroidId(getContext()))) {
                                ChannelPlayer.showToast("logout");
                                ChannelPlayer.log("lWBCKJSDLKCBLKJSNBDCK " + jsonObject);
                                ChannelPlayer.logout();
                            } else {
                                // Copies every device with a different id, so all entries with the
                                // removed id drop out, then rebuilds the grid from the copy.
                                JsonObject json = new JsonObject("[]");
                                for (int j = 0; j < devices.size(); j++) {
                                    if (!devices.getItem(j).getString("deviceId").equals(deviceId)) {
                                        json.add(devices.getItem(j));
                                    }
                                }
                                setListDevice(json);
                            }
                        }
                    }
                });
            }
        },null);
        confirmPopup.showPopup();
    }

    private void setListDevice(JsonObject json) {
        // A null list hides the popup and leaves the label and grid as they were.
        if (json == null) {
            hidePopup();
            return;
        }
        ((TextView) findViewById(ViewIds.deviceLimitText)).setText(TvHelper.getStringRes(StringIds.deviceLimitPrefix) + " " + maxDevices + " " + TvHelper.getStringRes(StringIds.deviceLimitSuffix));
        devices = json;
        ((TVGridView) findViewById(ViewIds.deviceGrid)).setCenter(false);
        ((TVGridView) findViewById(ViewIds.deviceGrid)).applyAdapter(new TVGridView.GridAdapter() {
            @Override
            public int getDefaultHeight() {
                return ScreenScaler.scaleSize(93);
            }

            @Override
            public int getDefaultWidth() {
                return ScreenScaler.scaleSize(1400);
            }

            @Override
            public int getCount() {
                return devices.size();
            }

            @Override
            public View newView(final int position) {
                final BaseView itemView = (BaseView) TvHelper.inflateView(getContext(), LayoutIds.deviceItem, null);
                ((BaseTextView) itemView.findViewById(ViewIds.deviceName)).setText("" + devices.getItem(position).getString("deviceName"));
                ((BaseTextView) itemView.findViewById(ViewIds.deviceIndex)).setText("" + (position + 1));

                // This device's row gets font 1, a red name (the primary colour in debug builds)
                // and no frame.
                if (devices.getItem(position).getString("deviceId").equals(TvHelper.getAndroidId(getContext()))) {
                    ((BaseTextView) itemView.findViewById(ViewIds.deviceName)).setFont(1);
                    ((BaseTextView) itemView.findViewById(ViewIds.deviceName)).setText("" + devices.getItem(position).getString("deviceName"));
                    if (AppVersion.isDebug) {
                        ((BaseTextView) itemView.findViewById(ViewIds.deviceName)).setTextColor(Color.parseColor(ButtonDrawables.primaryColorHex()));
                    } else {
                        ((BaseTextView) itemView.findViewById(ViewIds.deviceName)).setTextColor(Color.parseColor("#db120d"));
                    }
                    itemView.findViewById(ViewIds.deviceItemFrame).setVisibility(View.GONE);
                } else {
                    itemView.findViewById(ViewIds.deviceItemFrame).setVisibility(View.VISIBLE);
                }

                // Focus gives the frame a gradient and recolours this device's name; unfocus
                // restores the normal frame and turns that name white.
                itemView.setFocusViewListener(new FocusListener() {
                    @Override
                    public void onFocus() {
                        if (devices.getItem(position).getString("deviceId").equals(TvHelper.getAndroidId(getContext()))) {
                            if (AppVersion.isDebug) {
                                ((BaseTextView) itemView.findViewById(ViewIds.deviceName)).setTextColor(Color.parseColor(ButtonDrawables.primaryColorHex()));
                            } else {
                                ((BaseTextView) itemView.findViewById(ViewIds.deviceName)).setTextColor(Color.parseColor("#db120d"));
                            }
                        }
                        itemView.findViewById(ViewIds.deviceItemFrame).setBackground(ButtonDrawables.tinyGradient());
                    }

                    @Override
                    public void onUnfocus() {
                        if (devices.getItem(position).getString("deviceId").equals(TvHelper.getAndroidId(getContext()))) {
                            ((BaseTextView) itemView.findViewById(ViewIds.deviceName)).setTextColor(Color.parseColor("#FFFFFF"));
                        }
                        itemView.findViewById(ViewIds.deviceItemFrame).setBackgroundResource(DrawableIds.deviceItemNormal);
                    }
                });

                return itemView;
            }
        }, 1);

        ((TVGridView) findViewById(ViewIds.deviceGrid)).setItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position is passed on unchanged and indexes devices directly.
                removeDevice(i);
            }
        });

    }
}
