/*
 * Shows an account screen for a TV remote: a one-row list of service packages with a column of
 * action buttons beside it. Profile JSON comes first from the launching intent's "data" extra and
 * later from ApiRequests.getFeaturedList, and both go through updateData, which sets the fields
 * and refills _currentPacks for the inner PackAdapter to read. PackAdapter draws each package and
 * restyles its action button as focus moves. A click on a package asks to unbind it, shows its
 * description or opens payment, depending on its "btnAction" value. requestUpdate runs on every
 * resume and after several popups close, and it skips calls made within a second of the last
 * applied update.
 */
package com.talribex.sctv.tv;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.AuthManager;
import app.channel.ChannelPlayer;
import app.launcher.ButtonDrawables;
import app.player.AppVersion;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import com.talribex.sctv.tv.popup.ConfirmPopup2;
import com.talribex.sctv.tv.popup.DeviceListPopup;
import com.talribex.sctv.tv.popup.MessagePopup2;
import com.talribex.sctv.tv.popup.PromoCodePopup;
import com.talribex.sctv.tv.popup.WebPopup;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.BackgroundView;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVRecycleHGridViewLb;

import java.util.Vector;

public class AccountActivity extends PopupKeyActivity {
    /**
     * Wall-clock time in milliseconds of the last updateData call. It is zero until the first
     * update, so the first requestUpdate is never throttled.
     */
    private long lastUpdateData = 0;
    /**
     * Device listing taken from the profile's "devices" object, or from the device-check response.
     * It is null when the profile has no such key.
     */
    private JsonObject _listDevices;
    /**
     * Limit read from "maxDeviceLogin" (0 when absent) and passed to DeviceListPopup.
     */
    private int _maxLogin;
    /**
     * Shared between updatePackages, which clears and refills it, and PackAdapter, which reads it
     * for every count and bind. It is only changed on the UI thread through updateData.
     */
    private Vector<JsonObject> _currentPacks = new Vector<JsonObject>();
    private PackAdapter _packAdapter = null;
    /**
     * Set from "verifyExit" and kept as it was when a later profile omits that key. When true, the
     * logout request is wrapped in ChannelPlayer.runIfLoggedIn.
     */
    private boolean isNeedCheckPass = false;
    /**
     * Adapter, focus listener and click listener for the package list all at once, so focus and
     * click state stay in one object. focusedPosition is the highlighted package, or -1 for none.
     * itemViews keeps every row view ever bound, so focus changes can restyle rows without going
     * back through the RecyclerView.
     */
    public class PackAdapter extends RecyclerView.Adapter<PackViewHolder> implements TVRecycleHGridViewLb.ItemFocusListener, AdapterView.OnItemClickListener {
        private int focusedPosition = -1;
        private Vector<View> itemViews = new Vector<View>();

        int getPackCount() {
            return _currentPacks.size();
        }

        final AccountActivity getAccount() {
            return AccountActivity.this;
        }

        JsonObject getPack(int position) {
            // The modulo wraps any position into range: with 3 packs, position 4 maps to pack 1.
            // It is never reached with an empty list, because getItemCount then returns 0.
            return _currentPacks.get(position % _currentPacks.size());
        }

        @Override
        public int getItemCount() {
            return getPackCount();
        }

        @Override
        public int getItemViewType(int position) {
            return LayoutIds.itemPack;
        }

        @Override
        public void onBindViewHolder(PackViewHolder holder, int position) {
            // The tag holds the row's current adapter position, and onItemFocus and onItemUnfocus
            // match views by it. The cast works on the first bind because PackViewHolder sets the
            // tag to -1.
            if ((Integer)holder.itemView.getTag() != position) {
                holder.itemView.setTag(position);
            }
            // A recycled view can carry the highlight from another row, so the background is
            // always set again from focusedPosition.
            if (position == focusedPosition) {
                setSelectedBackground(holder.itemView);
            } else {
                setNormalBackground(holder.itemView);
            }

            holder.itemView.findViewById(ViewIds.packClickArea).setClickable(true);
            holder.itemView.findViewById(ViewIds.packClickArea).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three steps per click: if the list lacks focus, the first click only gives
                    // it focus; a click on another row moves the selection there; only a click on
                    // the row that is already focused runs onItemClick.
                    TVRecycleHGridViewLb lb = findViewById(ViewIds.listPackages);
                    if (!lb.isFocusActive()) {
                        lb.takeFocus();
                    } else {
                        if (position != focusedPosition)
                            lb.selectPosition(position, true);
                        else
                            onItemClick(null, null, position, 0);
                    }

                }
            });

            ChannelPlayer.log("numberOfDevice: "+getPack(position).toString());

            if (getPack(position).has("name")) {
                ((TextView)holder.itemView.findViewById(ViewIds.txtPackName)).setText(getPack(position).getString("name"));
            }

            // Device count is shown as the number followed by the localized unit string.
            if (getPack(position).has("maxDeviceStream")) {
                ((TextView)holder.itemView.findViewById(ViewIds.txtPackDevices)).setText(getPack(position).getInt("maxDeviceStream") + " " + TvHelper.getString(StringIds.deviceUnit));
            }

            if (getPack(position).has("expireTimeString")) {
                ((TextView)holder.itemView.findViewById(ViewIds.txtPackExpire)).setText(getPack(position).getString("expireTimeString"));
            }

            if (getPack(position).has("btnName")) {
                ((TVBaseButton)holder.itemView.findViewById(ViewIds.btnPackAction)).setText(getPack(position).getString("btnName"));
            }

            // A pack with "allowBuy" set to 0 overrides any "btnName" label. A missing key counts
            // as 1, which keeps the label.
            if (getPack(position).optInt("allowBuy", 1) == 0)
                ((TVBaseButton)holder.itemView.findViewById(ViewIds.btnPackAction)).setText(TvHelper.getString(StringIds.packUnavailable));

            // Tracked once per view, so the list grows only up to the number of row views the
            // RecyclerView creates.
            if (!itemViews.contains(holder.itemView)) {
                itemViews.add(holder.itemView);
            }
        }

        @Override
        public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type returned by getItemViewType is the layout id itself, so it is passed
            // straight to inflateView.
            return new PackViewHolder(TvHelper.inflateView(ScreenScaler.activity, viewType, null));
        }

        @Override
        public void onViewRecycled(PackViewHolder holder) {

        }


        /**
         * Rebinds every row after updatePackages has replaced the contents of _currentPacks.
         */
        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemUnfocus(int position) {
            // Every tracked view whose tag equals the position gets the normal background. A
            // recycled view already rebound to another position is left alone.
            for (int i = 0; i < itemViews.size(); i++) {
                View item = itemViews.get(i);
                if ((Integer)item.getTag() == position) {
                    setNormalBackground(item);
                }
            }
            // The focus mark is cleared only if it still points at this position, so an unfocus
            // that arrives after the next focus does not erase the new highlight.
            if (focusedPosition == position) {
                focusedPosition = -1;
            }
        }

        @Override
        public void onItemFocus(int position) {
            for (int i = 0; i < itemViews.size(); i++) {
                View item = itemViews.get(i);
                if ((Integer)item.getTag() == position) {
                    setSelectedBackground(item);
                }
            }
            // Stored so that onBindViewHolder highlights this row again when it scrolls back into
            // view.
            focusedPosition = position;
        }

        private void setNormalBackground(View v) {
            v.findViewById(ViewIds.btnPackAction).setBackground(ButtonDrawables.tinyWhiteOverlay());
        }

        private void setSelectedBackground(View v) {
            v.findViewById(ViewIds.btnPackAction).setBackground(ButtonDrawables.tinyGradient());
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ChannelPlayer.log("onItemClick: "+getPack(position).toString());
            BuyPackageActivity.setFrom("account");
            // "btnAction" picks the behaviour, and a missing key counts as 1. The value 1 asks to
            // confirm an unbind, 2 shows the pack's description, and any other value opens quick
            // payment for the pack's id.
            int btnAction = getPack(position).optInt("btnAction", 1);
            if (btnAction == 1){
                // A one-element array lets the listeners below call close on the popup, which is
                // assigned after the array is captured.
                ConfirmPopup2[] confirm = new ConfirmPopup2[1];
                confirm[0] = new ConfirmPopup2(ScreenScaler.activity,
                        TvHelper.getString(StringIds.unbindTitle),
                        TvHelper.getString(StringIds.unbindMessagePrefix) + " " + getPack(position).getString("name")  + " " +TvHelper.getString(StringIds.unbindMessageSuffix));
                confirm[0].setActions(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChannelPlayer.showProgress();
                        // Sends the pack's "id" to deviceOffLine while a progress indicator shows.
                        ApiRequests.deviceOffLine(getAccount(), getPack(position).getString("id"), new ResponseCallback() {
                            @Override
                            public void onResponse(boolean status, int code, ResponseInfo responseInfo, JsonObject data) {
                                ChannelPlayer.log("fUnBind: "+data);
                                ChannelPlayer.hideProgress();
                                // Success requires both HTTP 200 and a body "status" of 0. In that
                                // case a toast shows and ChannelPlayer.reload runs; every other
                                // case shows the server's response message.
                                if (code == 200) {
                                    if (data.has("status")) {
                                        if (data.getInt("status") == 0) {
                                            ChannelPlayer.showToast(TvHelper.getString(StringIds.unbindSuccess));
                                            ChannelPlayer.reload();
                                        } else {
                                            ChannelPlayer.showResponseMessage(data);
                                        }
                                    } else {
                                        ChannelPlayer.showResponseMessage(data);
                                    }
                                } else {
                                    ChannelPlayer.showResponseMessage(data);
                                }

                                // Closes the popup on every outcome, after the response has been
                                // handled.
                                confirm[0].close();

                            }
                        });
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirm[0].close();
                    }
                });
                confirm[0].show();

            } else if (btnAction == 2) {
                String description = getPack(position).getString("description");
                // Nothing is shown when the description is null or empty.
                if (description != null && description.length() > 0) {
                    MessagePopup2 messagePopup2 = new MessagePopup2(ScreenScaler.activity,description);
                    messagePopup2.prepare();
                    messagePopup2.show();
                }
            } else {
                ChannelPlayer.playQuickPayment(getPack(position).getString("id"), "", "", null);
            }
        }
    }

    public static class PackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        public PackViewHolder(View v) {
            super(v);
            // -1 marks a view that has not been bound yet; it matches no real position.
            v.setTag(-1);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public void onFocusChange(View view, boolean focus) {

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request code 10001 triggers a profile refresh, whatever its result code.
        if (requestCode == 10001) {
            requestUpdate();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int layoutId() {
        return LayoutIds.activityAccount;
    }

    @Override
    protected void onCreated() {
        BackgroundView backgroundView = findViewById(ViewIds.background);
        backgroundView.loadBackground();

        // Expects the intent to carry the profile as a JSON string under "data". updateData then
        // reads the nested "data" object inside it.
        JsonObject data = new JsonObject(getIntent().getStringExtra("data"));

        // This also stamps lastUpdateData, so a requestUpdate from onResume within one second of
        // this call is skipped.
        updateData(data);

        if (AppVersion.isDebug) {
            findViewById(ViewIds.mainLayout).setBackgroundResource(DrawableIds.debugBackground);
        }

        TVBaseButton btnAccountDetail = findViewById(ViewIds.btnAccountDetail);
        TVBaseButton btnInviteFriend = findViewById(ViewIds.btnInviteFriend);
        TVBaseButton btnRequestOTP = findViewById(ViewIds.btnRequestOTP);
        TVBaseButton btnCheckActiveDevice = findViewById(ViewIds.btnCheckActiveDevice);
        TVBaseButton btnCheckCard = findViewById(ViewIds.btnCheckCard);
        TVBaseButton btnChangePass = findViewById(ViewIds.btnChangePass);
        TVBaseButton btnFreeLive = findViewById(ViewIds.btnFreeLive);
        TVBaseButton btnLogout = findViewById(ViewIds.btnLogout);

        // Collects the buttons that are shown, in top-to-bottom order. The focus chain below is
        // built from this order, and hidden buttons stay out of it.
        Vector<TVBaseButton> listButton = new Vector<TVBaseButton>();

        // In launcher mode the account-detail, check-card and free-live buttons are hidden.
        if (!ChannelPlayer.isLauncherMode()) {
            listButton.add(btnAccountDetail);
        } else {
            btnAccountDetail.setVisibility(View.GONE);
        }

        listButton.add(btnCheckActiveDevice);

        listButton.add(btnRequestOTP);

        if (!ChannelPlayer.isLauncherMode()) {
            listButton.add(btnCheckCard);
        } else {
            btnCheckCard.setVisibility(View.GONE);
        }

        // The change-password button is shown only in non-debug builds.
        if (!AppVersion.isDebug) {
            listButton.add(btnChangePass);
        } else  {
            btnChangePass.setVisibility(View.GONE);
        }

        if (!ChannelPlayer.isLauncherMode()) {
            // When the intent payload has no nested "data" object, btnFreeLive is neither added
            // nor hidden, so it keeps its layout visibility and stays out of the focus chain.
            JsonObject dataInfo = data.getObject("data");
            if (dataInfo != null) {
                JsonObject userInfo = dataInfo.getObject("userInfo");
                if (userInfo != null) {
                    // Free live is offered only when userInfo has "allowActive" equal to 1.
                    if (userInfo.has("allowActive") && userInfo.getInt("allowActive") == 1) {
                        listButton.add(btnFreeLive);
                    } else {
                        btnFreeLive.setVisibility(View.GONE);
                    }
                } else {
                    btnFreeLive.setVisibility(View.GONE);
                }
            }
        } else {
            btnFreeLive.setVisibility(View.GONE);
        }

        // Logout is always last. The list therefore holds at least three buttons (device check,
        // OTP, logout), so get(0) below always exists.
        listButton.add(btnLogout);

        // Chain the visible buttons vertically and link each back to the package list
        listButton.get(0).takeFocus();
        // Each listed button is made visible and linked down to the next one. Every button also
        // sends left focus to the package list, and the list sends right focus back to the first
        // button.
        for (int i = 0; i < listButton.size(); i++) {
            listButton.get(i).setVisibility(View.VISIBLE);
            if (i <  listButton.size() - 1 ) {
                listButton.get(i).setNextFocus(listButton.get(i+1), true);
            }
            listButton.get(i).setLeftFocus(findViewById(ViewIds.listPackages));
        }

        ChannelPlayer.log("listButton: "+listButton.size());

        ((BaseView)findViewById(ViewIds.listPackages)).setRightFocus(listButton.get(0));


        btnAccountDetail.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyPackageActivity.setFrom("account");

                // Passing empty ids opens the payment screen with no pack chosen.
                ChannelPlayer.playQuickPayment("", "", "", null);
            }
        });

        btnRequestOTP.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the activity class that ChannelPlayer.activityClass returns for 23.
                Intent intent = new Intent(AccountActivity.this, ChannelPlayer.activityClass(23));
                startActivity(intent);
            }
        });


        btnCheckActiveDevice.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an HTTP 200 response with a nested "data" object does anything. Other
                // responses produce no message.
                ApiRequests.registerFcmToken(AccountActivity.this, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean status, int code, ResponseInfo responseInfo, JsonObject data) {
                        if (code == 200) {
                            ChannelPlayer.log("fGetSessions: "+data.toString());
                            JsonObject _listDevices = data.getObject("data");
                            if (_listDevices != null) {
                                // Replaces the stored device listing with the fresh one before the
                                // popup shows it.
                                AccountActivity.this._listDevices = _listDevices;
                                if (AccountActivity.this._listDevices != null) {
                                    PopupView popupView = new DeviceListPopup(AccountActivity.this, AccountActivity.this._listDevices, _maxLogin);
                                    popupView.setOnClose(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Closing the device popup refreshes the profile, so
                                            // the packages and limits follow any change made
                                            // there.
                                            requestUpdate();
                                        }
                                    });
                                    popupView.show();
                                } else {
                                    ChannelPlayer.showToast(TvHelper.getString(StringIds.noDevices));
                                }
                            }
                        }
                    }
                });
            }
        });

        btnCheckCard.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading indicator is hidden in both callbacks before the result is handled.
                showLoading();

                // Logged-in users get checkInfoFromServer and others get getBalance. In both
                // branches a 200 response shows the response's "data" string in a WebPopup titled
                // with the check-card string.
                if (ChannelPlayer.isLoggedIn()) {
                    ApiRequests.checkInfoFromServer(AccountActivity.this, new ResponseCallback() {
                        @Override
                        public void onResponse(boolean status, int code, ResponseInfo responseInfo, JsonObject data) {
                            hideLoading();

                            if (code == 200) {
                                new WebPopup(AccountActivity.this, TvHelper.getString(StringIds.checkCardTitle), data.getString("data")).show();
                            } else {
                                ChannelPlayer.showResponseMessage(data);
                            }

                        }
                    });
                } else {
                    ApiRequests.getBalance(AccountActivity.this, new ResponseCallback() {
                        @Override
                        public void onResponse(boolean status, int code, ResponseInfo responseInfo, JsonObject data) {
                            hideLoading();

                            if (code == 200) {
                                new WebPopup(AccountActivity.this, TvHelper.getString(StringIds.checkCardTitle), data.getString("data")).show();
                            } else {
                                ChannelPlayer.showResponseMessage(data);
                            }
                        }
                    });
                }
            }
        });

        btnChangePass.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming calls doQuickChangePass. The cancel action is passed as null.
                ConfirmPopup2 confirm = new ConfirmPopup2(AccountActivity.this, "Đổi mật khẩu", TvHelper.getString(StringIds.changePassMessage));
                confirm.setActions(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doQuickChangePass();
                    }
                }, null);
                confirm.show();
            }
        });

        btnFreeLive.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoCodePopup popup = new PromoCodePopup(AccountActivity.this);
                popup.show();

                popup.setOnSuccess(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The profile reload is delayed by 2000 ms after a successful promo code,
                        // rather than run at once.
                        ChannelPlayer.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestUpdate();
                            }
                        }, 2000);
                    }
                });
            }
        });

        btnLogout.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmPopup2 confirm = new ConfirmPopup2(AccountActivity.this, TvHelper.getString(StringIds.logoutTitle), TvHelper.getString(StringIds.logoutMessage));
                confirm.setActions(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both branches send the same getBalance2 request with this device's id.
                        // When isNeedCheckPass is set, the request runs inside
                        // ChannelPlayer.runIfLoggedIn.
                        if (isNeedCheckPass) {
                            ChannelPlayer.runIfLoggedIn(new Runnable() {
                                @Override
                                public void run() {
                                    ChannelPlayer.showProgress();
                                    ApiRequests.getBalance2(AccountActivity.this, TvHelper.getDeviceId(AccountActivity.this), new ResponseCallback() {
                                        @Override
                                        public void onResponse(boolean status, int code, ResponseInfo responseInfo, JsonObject data) {
                                            ChannelPlayer.log("fLogout: "+data);
                                            ChannelPlayer.hideProgress();
                                            // The server message is shown whatever the result, and
                                            // ChannelPlayer.logout runs only on HTTP 200.
                                            ChannelPlayer.showResponseMessage(data);
                                            if (code == 200) {
                                                ChannelPlayer.logout();
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            ChannelPlayer.showProgress();

                            ApiRequests.getBalance2(AccountActivity.this, TvHelper.getDeviceId(AccountActivity.this), new ResponseCallback() {
                                @Override
                                public void onResponse(boolean status, int code, ResponseInfo responseInfo, JsonObject data) {
                                    ChannelPlayer.log("fLogout: "+data);
                                    ChannelPlayer.hideProgress();
                                    ChannelPlayer.showResponseMessage(data);
                                    if (code == 200) {
                                        ChannelPlayer.logout();
                                    }
                                }
                            });
                        }
                    }
                },null);
                confirm.show();
            }
        });
    }

    private void updateData(JsonObject data) {
        // Unwraps the nested "data" object. Both callers pass the full response, whose profile
        // sits under that key.
        data = data.getObject("data");
        ChannelPlayer.log("updateData: "+data);
        if (data.has("verifyExit")) {
            isNeedCheckPass = data.optInt("verifyExit",0) == 1;
        }

        // Stamped before any view work; requestUpdate reads it to skip refreshes within one
        // second.
        lastUpdateData = System.currentTimeMillis();
        if (data.has("devices")) {
            _listDevices = data.getObject("devices");
        } else {
            _listDevices = null;
        }
        _maxLogin = data.optInt("maxDeviceLogin", 0);

        // "plans" is read as a JSON object and walked by index in updatePackages.
        updatePackages(data.getObject("plans"));

        JsonObject userInfo = data.getObject("userInfo");
        if (userInfo != null) {
            // Starts empty, so a profile without "displayName" clears the name text instead of
            // keeping the old one. The user id, by contrast, keeps its old text when "id" is
            // missing.
            String displayName = "";
            if (userInfo.has("displayName")) {
                displayName += userInfo.getString("displayName");
            }

            ((TextView)findViewById(ViewIds.txtDisplayName)).setText(displayName);

            if (userInfo.has("id")) {
                ((TextView)findViewById(ViewIds.txtUserId)).setText(userInfo.getString("id"));
            }

            // Applies the same rule as the first layout pass in onCreated: "allowActive" equal to
            // 1 and not launcher mode. It only changes visibility; the focus chain built in
            // onCreated is not rebuilt.
            if (userInfo.has("allowActive") && userInfo.getInt("allowActive") == 1 && !ChannelPlayer.isLauncherMode()) {
                findViewById(ViewIds.btnFreeLive).setVisibility(View.VISIBLE);
            } else {
                findViewById(ViewIds.btnFreeLive).setVisibility(View.GONE);
            }

        }

    }

    private void updatePackages(JsonObject plans) {
        // The list is cleared and refilled in place, so the adapter, which reads _currentPacks
        // directly, sees the new plans at once.
        _currentPacks.clear();
        for (int i = 0; i < plans.length(); i++) {
                _currentPacks.add(plans.getObjectAt(i));
        }
        TVRecycleHGridViewLb listPackages = findViewById(ViewIds.listPackages);
        // The adapter is created and wired to the list only on the first call. Later calls only
        // tell it the data changed, which keeps the same adapter and listeners.
        if (_packAdapter == null) {
            _packAdapter = new PackAdapter();
            listPackages.setNumRow(1);
            listPackages.setAdapter(_packAdapter);
            listPackages.setOnItemFocus(_packAdapter);
            listPackages.setOnItemClick(_packAdapter);
        } else {
            _packAdapter.refresh();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the profile each time the screen returns to the foreground. The throttle in
        // requestUpdate drops this call right after onCreated.
        requestUpdate();

    }

    public void requestUpdate() {
        // Skip when the profile was refreshed less than a second ago
        if (System.currentTimeMillis() - lastUpdateData < 1000) return;
            // Only an HTTP 200 response is applied, and only then is lastUpdateData moved forward.
            // Failed responses leave the throttle unchanged, so the next call sends a new request.
            ApiRequests.getFeaturedList(AccountActivity.this, new ResponseCallback() {
                @Override
                public void onResponse(boolean status, int code, ResponseInfo responseInfo, JsonObject data) {
                    ChannelPlayer.log("fRequestProfile: "+data);
                    ChannelPlayer.hideProgress();
                    if (code == 200) {
                        updateData(data);
                    }

                }
            });

    }
}
