/*
 * Shows a prompt about a channel and, in one mode, a grid of plans that can be bought. Callers
 * build it with an item id, a success Runnable and optionally a cancel Runnable and an
 * ActionCallback, then call one of the show methods. These fill the channel name, sample image and
 * logo, relabel the OK button and may replace the OK and Cancel listeners that initViews
 * installed. OK actions hand onSuccess to ChannelPlayer (playVodThen or quickLogin) and hide the
 * popup. showNewPayment instead asks ApiRequests for plan status and builds the plan grid.
 * contentId is set on each show path, and handleKey uses it to step to a neighbouring channel with
 * the up and down keys.
 */
package com.talribex.sctv.tv.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import com.talribex.sctv.tv.BuyPackageActivity;
import com.talribex.sctv.tv.PlayerActivity;
import com.talribex.sctv.tv.PopupKeyActivity;
import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVGridView;
import com.talribex.tv.custom.view.TVHorizonGridView;

import java.util.Vector;

import app.api.ActionCallback;
import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ActivityEventReporter;
import app.channel.ApiRequests;
import app.channel.ChannelCache;
import app.channel.ChannelPlayer;
import app.channel.RequirementChecker;
import app.focus.FocusListener;
import app.focus.FocusableView;

public class PurchasePopup extends PopupView {

    /**
     * Read only by the default OK listener from initViews, which passes it to
     * ChannelPlayer.playVodThen; show methods that replace that listener never use it.
     */
    private String itemId;
    /**
     * Starts empty and is overwritten by showChannelInfo, bindChannelInfo and showNewPayment;
     * handleKey looks up neighbouring channels from it.
     */
    private String contentId = "";
    /**
     * Handed to ChannelPlayer by every OK path and by the 402 handler in the plan grid; this class
     * never runs it itself.
     */
    Runnable onSuccess;
    private Context context2;
    private Boolean isSelected = false;
    /**
     * Set only by the five-argument constructor; showWithCancelAction's Cancel listener runs it
     * before hiding.
     */
    private Runnable cancelAction = null;

    /**
     * Plan-tile backgrounds, chosen by position % 5 in the plan grid so tiles cycle through all
     * five in order.
     */
    int[] backgroundResIds = new int[]{
            DrawableIds.k,
            DrawableIds.l,
            DrawableIds.m,
            DrawableIds.n,
            DrawableIds.o
    };

    /**
     * Sets no callback, so the callback-dependent branches in showWithPurchaseButton's Cancel and
     * in showNewPayment take their null paths; cancelAction stays null.
     */
    public PurchasePopup(Context context, String itemId, Runnable onSuccess) {
        super(context);
        this.context2 = context;
        this.itemId = itemId;
        this.onSuccess = onSuccess;
    }

    @Override
    public BaseView createContent() {
        BaseView contentView = (BaseView) TvHelper.inflateView(getContext(), LayoutIds.v0, null);
        return contentView;
    }

    @Override
    public void initViews() {
        // Each button is linked to the other, so the pair is wired the same way in both
        // directions.
        TVBaseButton btOK = (TVBaseButton) findViewById(ViewIds.d3);
        TVBaseButton btCancel = (TVBaseButton) findViewById(ViewIds.X2);
        btOK.linkFocus(btCancel, true);
        btCancel.linkFocus(btOK, true);

        // Default OK action; showChannelInfo (and so showRequireBuyPackage) and showNewPayment
        // keep it, while the four other show methods replace it through setOkClickListener.
        btOK.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuyPackageActivity.setFrom("channel");
                ChannelPlayer.playVodThen(itemId, onSuccess);
                ActivityEventReporter.addEvent("purchase", "purchase", "live", "");

                hidePopup();
            }
        });
        // Default Cancel only hides; showWithPurchaseButton and showWithCancelAction replace it,
        // while showPurchaseOnly and showPurchaseWithoutCancel keep whatever is installed.
        btCancel.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopup();
            }
        });
    }

    /**
     * Fills the name and image views for contentId, then shows the popup, keeping the current OK
     * and Cancel listeners. The name goes into both Z2 and a3, then one group is hidden: with a
     * sample image, Z2 and J2 are hidden and the sample loads into c3; with a null or empty
     * sampleUrl, a3 and I2 are hidden, leaving Z2 with the name and J2 with the logo. Views are
     * only ever hidden here, never made visible again.
     */
    public void showChannelInfo(String channelName, String sampleUrl, String channelId) {
        contentId = channelId;
        TextView tvChannelName = (TextView) findViewById(ViewIds.Z2);
        TextView tvChannelName2 = (TextView) findViewById(ViewIds.a3);
        tvChannelName.setText(channelName);
        tvChannelName2.setText(channelName);

        if (sampleUrl != null && sampleUrl.length() > 0) {
            findViewById(ViewIds.Z2).setVisibility(View.INVISIBLE);
            findViewById(ViewIds.J2).setVisibility(View.INVISIBLE);
            TvHelper.loadImageSimple(ScreenScaler.activity, (ImageView) findViewById(ViewIds.c3), sampleUrl);
        } else {
            findViewById(ViewIds.a3).setVisibility(View.INVISIBLE);
            findViewById(ViewIds.I2).setVisibility(View.INVISIBLE);
        }
        // The logo loads into both I2 and J2, including the one just hidden; an empty logo string
        // leaves both untouched.
        String logo = ChannelCache.getInstance().getLogo(channelId);
        if (logo.length() > 0) {
            TvHelper.loadImageSimple( ScreenScaler.activity, (ImageView) findViewById(ViewIds.I2), logo);
            TvHelper.loadImageSimple( ScreenScaler.activity, (ImageView) findViewById(ViewIds.J2), logo);
        }
        showPopup();
    }

    /**
     * Binds the channel through bindChannelInfo, which ends in showChannelList rather than
     * showPopup, labels OK with E0 and makes OK show loading, start quickLogin with onSuccess and
     * hide. Cancel is rebuilt to return to a channel.
     */
    public void showWithPurchaseButton(String channelName, String sampleUrl, String channelId) {
        bindChannelInfo(channelName, sampleUrl, channelId);
        TVBaseButton btOK = (TVBaseButton) findViewById(ViewIds.d3);
        btOK.setText(TvHelper.getStringRes(StringIds.E0).toUpperCase());

        setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelPlayer.showLoading();
                ChannelPlayer.quickLogin(onSuccess);

                hidePopup();
            }
        });

        setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inside PlayerActivity the popup is dismissed and, only when a callback is set,
                // the saved last channel is cleared and playChannel("") runs. Anywhere else the
                // channel and time saved in preferences are replayed with "homeAllChannel" as the
                // player source.
                if (ScreenScaler.activity instanceof PlayerActivity) {
                    dismissPopup();
                    if (getCallBack() != null) {
                        TvHelper.savePrefGlobal("channelLast", "");
                        ChannelPlayer.playChannel("");
                    }
                } else {
                    PlayerActivity.setFrom("homeAllChannel");
                    // Both prefs default to empty strings; the 404 branch below checks the channel
                    // for that empty value.
                    String lastChannel = TvHelper.getPrefString("channelLast", "");
                    String lastTime = TvHelper.getPrefString("timeAt", "");
                    ChannelPlayer.callChannelWithSource(lastChannel, lastTime, new ResponseCallback() {
                        @Override
                        public void onResponse(boolean isOk, int code, ResponseInfo info, JsonObject obj) {
                            // 404 with a saved channel retries with playChannel("") and opens the
                            // channel list only if that reply is not 200; 404 with no saved
                            // channel opens the list at once. Any other non-200 code hides every
                            // popup on the current activity, which the cast requires to be a
                            // PopupKeyActivity, then plays channel "". A 200 reply needs nothing
                            // here.
                            if(code == 404){
                                if(lastChannel.length() > 0){
                                    ChannelPlayer.playChannelWithListener("", new ResponseCallback() {
                                        @Override
                                        public void onResponse(boolean isOk, int code, ResponseInfo info, JsonObject obj) {
                                            if(code != 200){
                                                ChannelListPopup.getInstance().showPopup();
                                            }
                                        }
                                    });
                                } else {
                                    ChannelListPopup.getInstance().showPopup();
                                }
                            } else if (code != 200) {
                                ((PopupKeyActivity) ScreenScaler.activity).hideAllPopup();
                                ChannelPlayer.playChannel("");
                            }
                        }
                    }, new ActionCallback() {
                        @Override
                        public void onAction() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Same binding as showChannelInfo, with the same hidden groups and logo rule, but it ends with
     * showChannelList instead of showPopup; showWithPurchaseButton and showPurchaseOnly build on
     * it.
     */
    public void bindChannelInfo(String channelName, String sampleUrl, String channelId) {
        contentId = channelId;
        TextView tvChannelName = (TextView) findViewById(ViewIds.Z2);
        TextView tvChannelName2 = (TextView) findViewById(ViewIds.a3);
        tvChannelName.setText(channelName);
        tvChannelName2.setText(channelName);
        if (sampleUrl != null && sampleUrl.length() > 0) {
            findViewById(ViewIds.Z2).setVisibility(View.INVISIBLE);
            findViewById(ViewIds.J2).setVisibility(View.INVISIBLE);
            TvHelper.loadImageSimple(ScreenScaler.activity, (ImageView) findViewById(ViewIds.c3), sampleUrl);
        } else {
            findViewById(ViewIds.a3).setVisibility(View.INVISIBLE);
            findViewById(ViewIds.I2).setVisibility(View.INVISIBLE);
        }
        String logo = ChannelCache.getInstance().getLogo(channelId);
        if (logo.length() > 0) {
            TvHelper.loadImageSimple( ScreenScaler.activity, (ImageView) findViewById(ViewIds.I2), logo);
            TvHelper.loadImageSimple( ScreenScaler.activity, (ImageView) findViewById(ViewIds.J2), logo);
        }

        showChannelList();
    }

    /**
     * Shows the popup through showChannelInfo first, then relabels OK with j0 and swaps both
     * listeners: OK shows loading and starts quickLogin with onSuccess, Cancel runs cancelAction
     * and then hides.
     */
    public void showWithCancelAction(String channelName, String sampleUrl, String channelId) {
        showChannelInfo(channelName, sampleUrl, channelId);
        TVBaseButton btOK = (TVBaseButton) findViewById(ViewIds.d3);
        btOK.setText(TvHelper.getStringRes(StringIds.j0).toUpperCase());

        setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelPlayer.showLoading();
                ChannelPlayer.quickLogin(onSuccess);
                hidePopup();
            }
        });
        setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAction.run();
                hidePopup();
            }
        });
    }

    /**
     * Like showWithPurchaseButton but Cancel is left alone, so the listener already on that button
     * (initViews' hide unless another show method replaced it) stays in effect.
     */
    public void showPurchaseOnly(String channelName, String sampleUrl, String channelId) {
        bindChannelInfo(channelName, sampleUrl, channelId);
        TVBaseButton btOK = (TVBaseButton) findViewById(ViewIds.d3);
        btOK.setText(TvHelper.getStringRes(StringIds.E0).toUpperCase());

        setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelPlayer.showLoading();
                ChannelPlayer.quickLogin(onSuccess);

                hidePopup();
            }
        });
    }

    /**
     * Shows through showChannelInfo and relabels OK with j0; unlike the other show methods, OK
     * calls quickLogin without showLoading first. Cancel is left as installed.
     */
    public void showPurchaseWithoutCancel(String channelName, String sampleUrl, String channelId) {
        showChannelInfo(channelName, sampleUrl, channelId);
        TVBaseButton btOK = (TVBaseButton) findViewById(ViewIds.d3);
        btOK.setText(TvHelper.getStringRes(StringIds.j0).toUpperCase());

        setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelPlayer.quickLogin(onSuccess);
                hidePopup();
            }
        });
    }

    /**
     * Switches the popup to its plan-list mode for a response object. Entries of
     * data.requiredContentIds are collected in order into packages, which stays empty when data or
     * that array is missing, and are sent to checkPlansStatus. The popup itself is shown only once
     * a usable plan list arrives.
     */
    public void showNewPayment(final JsonObject channelInfo) {
        ChannelPlayer.log("doShowNewPayment: " + channelInfo);
        JsonObject data = channelInfo.getObject("data");
        final Vector<String> packages = new Vector<>();
        if (data != null) {
            JsonObject packagesArr = data.getObject("requiredContentIds");
            if (packagesArr != null) {
                for (int j = 0; j < packagesArr.length(); j++) {
                    packages.add(packagesArr.getStringAt(j));
                }
            }
        }
        // Set before the logo lookup below, which reads it, and later used by handleKey.
        this.contentId = channelInfo.getString("id");

        TextView tvChannelName = (TextView) findViewById(ViewIds.b3);
        tvChannelName.setText(channelInfo.getString("message"));
        String logo = ChannelCache.getInstance().getLogo(this.contentId);
        ChannelPlayer.log(":checkChannel: " + logo + " - " + this.contentId);
        if (logo.length() > 0) {
            TvHelper.loadImageSimple( ScreenScaler.activity, (ImageView) findViewById(ViewIds.K2), logo);
        }
        // Hides h5 and shows j5 before the request, so this swap holds whatever the reply turns
        // out to be.
        findViewById(ViewIds.h5).setVisibility(View.GONE);
        findViewById(ViewIds.j5).setVisibility(View.VISIBLE);
        TVHorizonGridView view = (TVHorizonGridView) findViewById(ViewIds.a7);
        ChannelPlayer.log("doShowNewPayment: " + packages.size());
        ApiRequests.checkPlansStatus(ScreenScaler.activity, packages, new ResponseCallback() {
            @Override
            public void onResponse(boolean isOnline, int code, ResponseInfo info, JsonObject obj) {
                ChannelPlayer.log("fGetPlans: " + obj.toString() + String.valueOf(code));
                // Outcomes: 200 with status 0 and a data object builds the grid and shows the
                // popup; 200 with status 0 but no data shows MessagePopup2 only when a callback
                // exists; 200 with another status, or any non-200 code, shows MessagePopup2 with
                // the reply's message when a callback exists and ChannelPlayer.showError
                // otherwise; 200 with no status key does nothing.
                if (code == 200) {
                    if (obj.has("status")) {
                        if (obj.getInt("status") == 0) {
                            final JsonObject plans = obj.getObject("data");
                            if (plans != null) {
                                // Left padding and the 424 by 121 tile size below all pass through
                                // ScreenScaler.scaleSize before use.
                                int paddingLeft = ScreenScaler.scaleSize(136);
                                view.setPadding(paddingLeft);
                                view.setInfinityEnable(true);
                                view.setAdapter(new TVGridView.GridAdapter() {
                                    @Override
                                    public int getCount() {
                                        // One tile per plan; an empty plans array gives an empty
                                        // grid, yet the popup is still shown.
                                        return plans.length();
                                    }

                                    @Override
                                    @SuppressLint("SetTextI18n")
                                    public View newView(int position) {
                                        // Each tile is inflated from layout X and filled from the
                                        // plan at its position; item is final so the focus and
                                        // click listeners read that same plan.
                                        final JsonObject item = plans.getObjectAt(position);
                                        int id = LayoutIds.X;

                                        ChannelPlayer.log("checkItempackage: " + item);
                                        final BaseView view = (BaseView) TvHelper.inflateView(ScreenScaler.activity, id, null);
                                        ((TextView) view.findViewById(ViewIds.ja)).setText(item.getString("name"));
                                        final View focusView = view.findViewById( ViewIds.za);
                                        View grbg = view.findViewById(ViewIds.Ba);
                                        TextView btPurchase = (TextView) view.findViewById(ViewIds.ha);

                                        // The price label is filled only when both priceString and
                                        // timeUnit exist, e.g. "9.99" and "month" give
                                        // "9.99/month"; otherwise it keeps the layout's text.
                                        if (ChannelPlayer.isLoggedIn()) {
                                            btPurchase.setVisibility(View.VISIBLE);
                                            if (item.has("priceString") && item.has("timeUnit")) {
                                                btPurchase.setText(item.getString("priceString") + "/" + item.getString("timeUnit"));
                                            }
                                        } else {
                                            // Without a login the price is hidden and the name is centred
                                            btPurchase.setVisibility(View.INVISIBLE);
                                            // The price label's own LayoutParams gets
                                            // CENTER_IN_PARENT (-1 is RelativeLayout.TRUE) and is
                                            // then set on the name view, so both views share that
                                            // one params instance.
                                            RelativeLayout.LayoutParams layoutParams =
                                                    (RelativeLayout.LayoutParams) btPurchase.getLayoutParams();
                                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                                            view.findViewById(ViewIds.ja).setLayoutParams(layoutParams);
                                        }

                                        // Example: position 7 gives 7 % 5 = 2, so the tile uses
                                        // DrawableIds.m; positions 0 to 4 map straight onto the
                                        // five entries.
                                        int i = position % 5;
                                        grbg.setBackgroundResource(backgroundResIds[i]);

                                        // Focus draws highlight H on focusView and loads the
                                        // plan's purchaseBanner as a circle into d0; losing focus
                                        // only clears the highlight, so the banner of the last
                                        // focused plan stays.
                                        view.setFocusViewListener(new FocusListener() {
                                            @Override
                                            public void onFocusGained() {
                                                focusView.setBackgroundResource(DrawableIds.H);
                                                TvHelper.loadImageCircle(ScreenScaler.activity, (ImageView) findViewById(ViewIds.d0), item.getString("purchaseBanner"));
                                            }

                                            @Override
                                            public void onFocusLost() {
                                                focusView.setBackground(null);
                                            }
                                        });
                                        // Tile click shows a toast with the plan name; the grid's
                                        // item click handler below is registered separately.
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Toast.makeText(ScreenScaler.activity, "id: " + item.getString("name"), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        return view;
                                    }

                                    @Override
                                    public int getDefaultHeight() {
                                        return ScreenScaler.scaleSize(121);
                                    }

                                    @Override
                                    public int getDefaultWidth() {
                                        return ScreenScaler.scaleSize(424);
                                    }
                                });

                                // Starts the purchase for the plan at index i. Plans with a
                                // requirements object go through RequirementChecker, with the plan
                                // request wrapped in the Runnable passed to it; plans without one
                                // send the request at once. Both paths show loading, call
                                // getListOfPlanByPlanId with the plan id and treat the reply the
                                // same way.
                                view.setItemClick(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        BuyPackageActivity.setFrom("channel");
                                        final JsonObject item = plans.getObjectAt(i);
                                        if (item.has("requirements")) {
                                            RequirementChecker.checkRequirements(item.getObject("requirements"), new Runnable() {
                                                @Override
                                                public void run() {
                                                    ChannelPlayer.showLoading();
                                                    ApiRequests.getListOfPlanByPlanId(ScreenScaler.activity, item.getString("id"), new ResponseCallback() {
                                                        @Override
                                                        public void onResponse(boolean isOk, int code, ResponseInfo info, JsonObject obj) {
                                                            ChannelPlayer.log("fRequestPlanTime: " + obj);
                                                            ChannelPlayer.hideLoading();
                                                            // On 200 the popup hides, the plan id goes to
                                                            // playVodThen with onSuccess and a purchase event is
                                                            // logged; 402 goes to checkLoginAndRunWithCallback
                                                            // with this popup's callback; any other code goes to
                                                            // showError. The popup is hidden in each case.
                                                            if (code == 200) {
                                                                hidePopup();
                                                                // plans.getObjectAt(i) is the same plan as item, so
                                                                // this is item's id.
                                                                ChannelPlayer.playVodThen(plans.getObjectAt(i).getString("id"), onSuccess);
                                                                ActivityEventReporter.addEvent("purchase", "purchase", "live", "");
                                                            } else {
                                                                hidePopup();
                                                                if (code == 402) {
                                                                    ChannelPlayer.checkLoginAndRunWithCallback(onSuccess, null, getCallBack());
                                                                } else {
                                                                    ChannelPlayer.showError(obj);
                                                                }

                                                            }
                                                        }
                                                    });
                                                }
                                            }, null);
                                        } else {
                                            ChannelPlayer.showLoading();
                                            // Same request and reply handling as the requirements
                                            // path above.
                                            ApiRequests.getListOfPlanByPlanId(ScreenScaler.activity, item.getString("id"), new ResponseCallback() {
                                                @Override
                                                public void onResponse(boolean isOk, int code, ResponseInfo info, JsonObject obj) {
                                                    ChannelPlayer.log("fRequestPlanTime: " + obj);
                                                    ChannelPlayer.hideLoading();
                                                    if (code == 200) {
                                                        hidePopup();
                                                        ChannelPlayer.playVodThen(plans.getObjectAt(i).getString("id"), onSuccess);
                                                        ActivityEventReporter.addEvent("purchase", "purchase", "live", "");
                                                    } else {
                                                        hidePopup();
                                                        if (code == 402) {
                                                            ChannelPlayer.checkLoginAndRunWithCallback(onSuccess, null, getCallBack());
                                                        } else {
                                                            hidePopup();
                                                            ChannelPlayer.showError(obj);
                                                        }

                                                    }
                                                }
                                            });
                                        }
                                    }
                                });

                                // Shown only after the adapter and item click handler are in
                                // place.
                                showPopup();
                            } else {
                                // Status 0 without data: a message appears only when a callback is
                                // set; with none, nothing is shown.
                                if (getCallBack() != null) {
                                    MessagePopup2 mess = new MessagePopup2(
                                            ScreenScaler.activity,
                                            TvHelper.getStringRes(StringIds.K1),
                                            obj.getString("message"),
                                            getCallBack()
                                    );
                                    mess.setSingleButton(TvHelper.getStringRes(StringIds.t));
                                    mess.showPopup();
                                }
                            }
                        } else {
                            if (getCallBack() != null) {
                                MessagePopup2 mess = new MessagePopup2(
                                        ScreenScaler.activity,
                                        TvHelper.getStringRes(StringIds.K1),
                                        obj.getString("message"),
                                        getCallBack()
                                );
                                mess.setSingleButton(TvHelper.getStringRes(StringIds.t));
                                mess.showPopup();
                            } else {
                                ChannelPlayer.showError(obj);
                            }
                        }
                    }
                } else {
                    if (getCallBack() != null) {
                        MessagePopup2 mess = new MessagePopup2(
                                ScreenScaler.activity,
                                TvHelper.getStringRes(StringIds.K1),
                                obj.getString("message"),
                                getCallBack()
                        );
                        mess.setSingleButton(TvHelper.getStringRes(StringIds.t));
                        mess.showPopup();
                    } else {
                        ChannelPlayer.showError(obj);
                    }
                }
            }
        });
    }

    // Names ChannelPlayer's error handlers use for the show variants above (message, image, id).
    public void showAccessDenied(String message, String image, String id) { showWithCancelAction(message, image, id); }
    public void showRequireLogin(String message, String image, String id) { showWithPurchaseButton(message, image, id); }
    public void showRequireBuyPackage(String message, String image, String id) { showChannelInfo(message, image, id); }
    public void showPaymentRequired(String message, String image, String id) { showPurchaseOnly(message, image, id); }
    public void showMessageWithImage(String message, String image, String id) { showPurchaseWithoutCancel(message, image, id); }
    public void showResponse(JsonObject response) { showNewPayment(response); }

    @Override
    public ActionCallback getCallBack() {
        return super.getCallBack();
    }

    /**
     * Replaces the Cancel button's listener, including the default one installed by initViews.
     */
    public void setCancelClickListener(View.OnClickListener listener) {
        ((TVBaseButton) findViewById(ViewIds.X2)).setOnClick(listener);
    }

    /**
     * Replaces the OK button's listener, including the default one installed by initViews.
     */
    public void setOkClickListener(View.OnClickListener listener) {
        ((TVBaseButton) findViewById(ViewIds.d3)).setOnClick(listener);
    }

    /**
     * Up asks ChannelCache for getUpChannelId and down for getPreviousChannelId, both from the
     * index of contentId. If a channel comes back, loading is shown and that channel plays 1000 ms
     * later through ChannelPlayer's handler. The key is always passed on to PopupView.handleKey,
     * whose result is returned, and this popup is not hidden here.
     */
    @Override
    public boolean handleKey(int keyCode) {
        String newChannel = null;
        if(FocusableView.isUpKey(keyCode)){
            newChannel = ChannelCache.getInstance().getUpChannelId(ChannelCache.getInstance().getPressedIndex(contentId));
        } else if(FocusableView.isDownKey(keyCode)){
            newChannel = ChannelCache.getInstance().getPreviousChannelId(ChannelCache.getInstance().getPressedIndex(contentId));
        }
        if(newChannel != null){
            // Switch to the neighbouring channel after a short delay
            ChannelPlayer.showLoading();
            // Copied into a new local because newChannel is reassigned above, and the anonymous
            // Runnable can capture only an effectively final variable.
            String channelId = newChannel;
            ChannelPlayer.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChannelPlayer.playChannel(channelId);
                }
            }, 1000);
        }
        return super.handleKey(keyCode);
    }

    /**
     * Also stores the callback that picks the message and Cancel paths; cancelAction stays null.
     */
    public PurchasePopup(Context context, String itemId, Runnable onSuccess, ActionCallback callBack) {
        super(context);
        this.context2 = context;
        this.itemId = itemId;
        this.onSuccess = onSuccess;
        super.setCallBack(callBack);
    }

    /**
     * The only constructor that sets cancelAction, which showWithCancelAction's Cancel runs.
     */
    public PurchasePopup(Context context, String itemId, Runnable onSuccess, Runnable cancelAction, ActionCallback callBack) {
        super(context);
        this.context2 = context;
        this.itemId = itemId;
        this.onSuccess = onSuccess;
        this.cancelAction = cancelAction;
        super.setCallBack(callBack);
    }
}
