/*
 * Runs a TV purchase flow in steps: a horizontally scrolled row of plan cards, then the time
 * options of the chosen plan, then a tree of payment methods, and finally a web checkout or a
 * card-code form. Plan data comes from the "plansData" intent extra or from
 * ApiRequests.checkRecommended. When target extras are present, plan, time and method are picked
 * without user input. Panels N7, X9, h8 and D3 are switched so one step is on screen, setupStep
 * mirrors that, and doBack walks them in reverse; the order's transId ends the purchase via
 * finishBuy.
 */
package com.talribex.sctv.tv;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talribex.sctv.tv.popup.MessagePopup2;
import com.talribex.sctv.view.BaseEditText;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.BackgroundView;
import com.talribex.tv.custom.view.PaymentTextView;
import com.talribex.tv.custom.view.RoundCornerBaseView;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVGridView;
import com.talribex.tv.custom.view.TVHorizonGridView;
import com.talribex.tv.custom.view.TVHorizontalScrollView;
import com.talribex.tv.custom.view.TVTextInput;

import java.util.Vector;

import app.api.ActionCallback;
import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.AnalyticsTracker;
import app.channel.ApiRequests;
import app.channel.AuthManager;
import app.channel.ChannelPlayer;
import app.channel.RequirementChecker;
import app.channel.SocketManager;
import app.focus.FocusListener;
import app.focus.FocusableView;
import com.google.gson.Gson;
import app.launcher.ButtonDrawables;

public class PaymentActivity extends PopupKeyActivity implements SocketManager.PackageListener {
    /**
     * Status values read from socket packages and from finishPayment and order replies; 0 means
     * the purchase succeeded.
     */
    public static final int STATUS_SUCCESS = 0;
    /**
     * Returned when the server's price differs from the one sent; enterMethod and doFinishPayment
     * answer it with doReloadActivity.
     */
    public static final int STATUS_PRICENOTMATCH = 5000;
    /**
     * Returned by finishPayment for an expired order; doFinishPayment then creates one new order
     * and resubmits the same proof once.
     */
    public static final int STATUS_TRANSACTIONEXPRIRED = 5001;
    /**
     * WebView built by showWebViewBuy; each call detaches and destroys the previous one, and
     * onDestroy destroys the last.
     */
    private WebView _webview;
    /**
     * Group node whose children the method grid currently shows; doBack reads its parent to choose
     * between climbing the tree and leaving the method step.
     */
    private PaymentMethodNode _currentMethodList;
    /**
     * Leaf node of the latest order request, set in enterMethod's reply before the code is
     * checked; doFinishPayment reuses its plan, time name, id and price to recreate an expired
     * order.
     */
    PaymentMethodNode _buyingMethod;

    /**
     * Switched to false when an automatic flow starts (target method, processPlanDataAuto,
     * showTargetMethod); doBack then returns false at once, and enterPlanAuto answers a 402 with a
     * popup instead of a login check.
     */
    private boolean fromUser = true;

    /**
     * One time option of a plan: its JSON, the owning plan's id, and a payment-method tree fetched
     * on first use.
     */
    class PlanTimeOption {
        String planId;
        String name;
        JsonObject json;
        PaymentMethodNode methodList;

        /**
         * The name is read once here; it is the value matched against the "time" target extra in
         * showTimeData and showTimeDataAuto.
         */
        public PlanTimeOption(String plainId, JsonObject json) {
            super();
            this.planId = plainId;
            this.json = json;
            this.name = this.json.getString("name");
        }

        /**
         * Fetches the method tree through ApiRequests.informPlan on the first call and caches it
         * in methodList. Later calls send no request and report code 200 with null info and
         * response, so callers must not read the response on success. A failed request leaves
         * methodList null, so the next call tries again.
         */
        public void loadMethods(final ResponseCallback callback) {
            if (methodList == null) {
                ApiRequests.informPlan(PaymentActivity.this, planId, json.getString("name"), new ResponseCallback() {
                    @Override
                    public void onResponse(boolean ok, int code, ResponseInfo info, JsonObject response) {
                        if (code == 200) {
                            // "data" is an array of method objects; each becomes a node (groups
                            // recurse into their own children) and the list is wrapped in a
                            // synthetic root group with no JSON.
                            JsonObject children = response.getObject("data");
                            Vector<PaymentMethodNode> vtChildren = new Vector<PaymentMethodNode>();
                            for (int j = 0; j < children.length(); j++) {
                                PaymentMethodNode child = new PaymentMethodNode(children.getObjectAt(j));
                                vtChildren.add(child);
                            }

                            methodList = new PaymentMethodNode(vtChildren);
                            // Stamps plan id and option name on every node of the tree, so a leaf
                            // alone carries what enterMethod and the analytics bundles need.
                            methodList.setPlanAndTime(planId, name);
                        }
                        // Runs for every outcome with the original code, leaving the reaction to
                        // failures to the caller.
                        callback.onResponse(ok, code, info, response);
                    }
                });
            } else {
                // Cached path: methodList is already set, so only the success code is reported.
                callback.onResponse(true, 200, null, null);
            }
        }
    }

    /**
     * One plan in the top row: its JSON, an inflated card view that widens when expanded, and time
     * options filled later by setOptions.
     */
    class PlanCard {
        JsonObject json;
        Vector<PlanTimeOption> options;
        View view;
        boolean expanded = false;
        /**
         * Id given to the card view by showPlans so the next card can be placed RIGHT_OF it.
         */
        int viewId;

        public PlanCard(JsonObject json) {
            this.json = json;
            buildView();
        }

        private void buildView() {
            // Inflated with a null parent; showPlans later adds the view to k7 and sets its layout
            // params.
            view = TvHelper.inflateView(ScreenScaler.activity, bc.LayoutIds.O, null);
            ((RoundCornerBaseView) view.findViewById(bc.ViewIds.z4)).setRoundRadius(ScreenScaler.scaleSize(15));

            ((BaseTextView) view.findViewById(bc.ViewIds.o7)).setFont(12);

            ((TVHorizontalScrollView) view.findViewById(bc.ViewIds.A4)).setFocusToCenter(true);
            // The view p7 is given strike-through and, further down, the old price text followed
            // by "/" and the time unit.
            TextView tv = ((TextView) view.findViewById(bc.ViewIds.p7));
            tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // Registers the card root and the groups z4 and r7 for CHANGING layout transitions, so
            // the width and margin changes in focus and unfocus animate over transitionDuration.
            enableTransition(view);
            enableTransition(view.findViewById(bc.ViewIds.z4));
            enableTransition(view.findViewById(bc.ViewIds.r7));

            if (this.json != null) {
                TvHelper.loadImageCircleSize(ScreenScaler.activity, ((ImageView) this.view.findViewById(bc.ViewIds.y4)), ScreenScaler.scaleSize(15), json.getString("imageDisplay"));
                long oldPrice = json.getLong("oldPrice");
                long price = json.getLong("price");

                // No discount hides the old price, e.g. oldPrice 50000 and price 50000; INVISIBLE
                // keeps its space so the card layout does not shift.
                tv.setVisibility(oldPrice == price ? View.INVISIBLE : View.VISIBLE);
                tv.setText(json.getString("oldPriceString") + "/" + json.getString("timeUnit"));
                ((TextView) this.view.findViewById(bc.ViewIds.o7)).setText(json.getString("name"));
                // A positive price shows "priceString/timeUnit"; a price of 0 or less clears both
                // price texts and gives the name view o7 a 60-unit bottom margin instead.
                if (price > 0) {
                    ((TextView) this.view.findViewById(bc.ViewIds.q7)).setText(json.getString("priceString") + "/" + json.getString("timeUnit"));
                } else {
                    ((TextView) this.view.findViewById(bc.ViewIds.q7)).setText("");
                    ((TextView) this.view.findViewById(bc.ViewIds.p7)).setText("");
                    ((TextView) this.view.findViewById(bc.ViewIds.o7)).setText(json.getString("name"));
                    // The params object is changed in place and set again so the view picks up the
                    // new margin.
                    BaseView.LayoutParams lp = (BaseView.LayoutParams) this.view.findViewById(bc.ViewIds.o7).getLayoutParams();
                    lp.bottomMargin = ScreenScaler.scaleSize(60);
                    this.view.findViewById(bc.ViewIds.o7).setLayoutParams(lp);
                }
            }
        }

        /**
         * Expands the card: rounding is switched off on z4, its width goes from 357 to 1284 scaled
         * units, r7's left margin becomes 222 and o7 is hidden. The expanded flag turns repeat
         * calls into no-ops.
         */
        public void focus() {
            if (expanded) return;

            expanded = true;
            ((RoundCornerBaseView) view.findViewById(bc.ViewIds.z4)).setEnableRound(false);
            BaseView.LayoutParams lp = (BaseView.LayoutParams) view.findViewById(bc.ViewIds.z4).getLayoutParams();
            lp.width = ScreenScaler.scaleSize(1284);
            this.view.findViewById(bc.ViewIds.z4).setLayoutParams(lp);

            BaseView.LayoutParams textLp = (BaseView.LayoutParams) view.findViewById(bc.ViewIds.r7).getLayoutParams();
            textLp.leftMargin = ScreenScaler.scaleSize(222);
            this.view.findViewById(bc.ViewIds.r7).setLayoutParams(textLp);

            view.findViewById(bc.ViewIds.o7).setVisibility(View.GONE);

            // Logs the changed params and those the view now holds, serialised with Gson.
            ChannelPlayer.log("PaymentCheck focus1: " + new Gson().toJson(lp));
            ChannelPlayer.log("PaymentCheck focus2: " + new Gson().toJson((BaseView.LayoutParams) view.findViewById(bc.ViewIds.z4).getLayoutParams()));

        }

        /**
         * Stores the id and sets it on the view, since RIGHT_OF rules in showPlans refer to
         * sibling ids.
         */
        public void setViewId(int viewId) {
            this.viewId = viewId;
            this.view.setId(viewId);
        }

        /**
         * Undoes focus: z4 back to 357 wide, r7 margin back to 24, o7 shown. Repeat calls while
         * collapsed do nothing.
         */
        public void unfocus() {
            if (!expanded) return;

            expanded = false;

            // Rounding comes back after 400 ms, and only if the card was not expanded again in
            // that time; a left-right press that refocuses the card within 400 ms keeps the
            // corners square.
            ChannelPlayer.getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Read when the task runs, not when it is posted, so a later focus call wins.
                    if (!expanded) {
                        ((RoundCornerBaseView) view.findViewById(bc.ViewIds.z4)).setEnableRound(true);
                    }
                }
            }, 400);

            final BaseView.LayoutParams lp = (BaseView.LayoutParams) this.view.findViewById(bc.ViewIds.z4).getLayoutParams();
            lp.width = ScreenScaler.scaleSize(357);
            view.findViewById(bc.ViewIds.z4).setLayoutParams(lp);
            // On the next frame the current params are set on z4 once more and logged next to the
            // object changed above.
            view.findViewById(bc.ViewIds.z4).post(new Runnable() {

                @Override
                public void run() {
                    BaseView.LayoutParams current = (BaseView.LayoutParams) PlanCard.this.view.findViewById(bc.ViewIds.z4).getLayoutParams();
                    PlanCard.this.view.findViewById(bc.ViewIds.z4).setLayoutParams(current);
                    ChannelPlayer.log("PaymentCheck unFocus1: " + new Gson().toJson(lp));
                    ChannelPlayer.log("PaymentCheck unFocus2: " + new Gson().toJson((BaseView.LayoutParams) view.findViewById(bc.ViewIds.z4).getLayoutParams()));
                }
            });

            // Text group r7 returns to its 24-unit margin and the name view o7 reappears.
            BaseView.LayoutParams textLp = (BaseView.LayoutParams) view.findViewById(bc.ViewIds.r7).getLayoutParams();
            textLp.leftMargin = ScreenScaler.scaleSize(24);
            view.findViewById(bc.ViewIds.r7).setLayoutParams(textLp);
            view.findViewById(bc.ViewIds.o7).setVisibility(View.VISIBLE);
        }

        public boolean isExpanded() {
            return expanded;
        }

        /**
         * Builds one PlanTimeOption per entry, each tagged with this card's "id"; replaces any
         * earlier list. A non-null options marks the card as loaded for enterPlan and
         * enterPlanAuto.
         */
        public void setOptions(Vector<JsonObject> listTime) {
            options = new Vector<PlanTimeOption>();
            for (int i = 0; i < listTime.size(); i++) {
                PlanTimeOption op = new PlanTimeOption(json.getString("id"), listTime.get(i));
                options.add(op);
            }
        }

        public int getViewId() {
            return viewId;
        }
    }

    /**
     * Node of the payment-method tree: a group (viewType 1) holding children, or a leaf that
     * enterMethod turns into an order, shown as web checkout for type 2 or card form for type 3.
     */
    class PaymentMethodNode {
        Vector<PaymentMethodNode> children = new Vector<PaymentMethodNode>();
        JsonObject json;
        int viewType;
        PaymentMethodNode parent = null;
        String planId = "";
        String timeName = "";

        /**
         * Reads viewType from the JSON and, for a group, recurses into its "children" array,
         * linking each child back to this node as parent.
         */
        public PaymentMethodNode(JsonObject json) {
            super();
            this.json = json;
            this.viewType = json.getInt("viewType");

            // Non-group nodes keep an empty children vector.
            if (viewType == METHODTYPE_GROUP) {
                JsonObject children = this.json.getObject("children");
                for (int i = 0; i < children.length(); i++) {
                    PaymentMethodNode child = new PaymentMethodNode(children.getObjectAt(i));
                    child.parent = this;
                    this.children.add(child);
                }
            }
        }

        /**
         * Synthetic root over an already built list: json stays null, so only its children may be
         * asked for ids, prices or images; its parent is null, which doBack treats as the top
         * level.
         */
        public PaymentMethodNode(Vector<PaymentMethodNode> children) {
            super();
            this.children = children;
            this.viewType = METHODTYPE_GROUP;

            for (int i = 0; i < this.children.size(); i++) {
                this.children.get(i).parent = this;
            }
        }

        /**
         * Groups open another grid level on click; any other type starts an order.
         */
        boolean isGroup() {
            return viewType == METHODTYPE_GROUP;
        }

        /**
         * Recursive, so a whole subtree gets the same plan id and time name.
         */
        public void setPlanAndTime(String id, String name) {
            planId = id;
            timeName = name;
            for (int i = 0; i < children.size(); i++) {
                children.get(i).setPlanAndTime(id, name);
            }
        }
    }

    /**
     * Reads the target extras, then picks one of four start paths: plans from the intent or
     * fetched with checkRecommended, each either automatic (target method present, step views
     * hidden, black background) or interactive.
     */
    @Override
    protected void onCreated() {

        // RequirementChecker.reloadHdcpLevel runs 500 ms after creation on the ChannelPlayer
        // handler.
        ChannelPlayer.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                RequirementChecker.reloadHdcpLevel();
            }
        }, 500);

        // Target plan id from "choices"; when it is absent or empty, _targetPlanId stays empty and
        // no plan is opened by itself.
        String targetId = getIntent().getStringExtra("choices");
        if (targetId != null && targetId.length() > 0) {
            _targetPlanId = targetId;
        }
        // Target time name from "time", matched against PlanTimeOption.name; exceptions here are
        // swallowed and leave the target empty.
        try {
            String targetName = getIntent().getStringExtra("time");
            if (targetName != null && targetName.length() > 0) {
                _targetTimeName = targetName;
            }
        } catch (Exception ex) {

        }

        try {
            // Target method id from "paymentMethodId"; a non-empty value selects the automatic
            // start paths below.
            String targetMethodId = getIntent().getStringExtra("paymentMethodId");
            if (targetMethodId != null && targetMethodId.length() > 0) {
                _targetMethodId = targetMethodId;
            }
        } catch (Exception ex) {

        }

        // Registers for socket packages so onSocketPackage can complete a purchase; onDestroy
        // removes the listener.
        SocketManager.getInstance().addPackageListener(this);

        ((BackgroundView) findViewById(bc.ViewIds.N)).loadBackground();
        // Plan row k7 and d7 animate layout changes at transitionDuration.
        enableTransition(findViewById(bc.ViewIds.k7));
        enableTransition(findViewById(bc.ViewIds.d7));

        doCancelTransId("");

        ((TextView) findViewById(bc.ViewIds.s4)).setText(TvHelper.getPrefString("hotline", ""));

        // hasPlansData defaults to true; doReloadActivity sets it to false so a restarted instance
        // fetches fresh data instead of reusing the old extra.
        if (getIntent().getBooleanExtra("hasPlansData", true)) {
            if (_targetMethodId.length() > 0) {
                ((BackgroundView) findViewById(bc.ViewIds.N)).setBackgroundColor(Color.BLACK);
                // Automatic path with data in the intent: the step views are hidden and
                // processPlanDataAuto picks plan, time and method from the targets.
                findViewById(bc.ViewIds.y9).setVisibility(View.GONE);
                findViewById(bc.ViewIds.z9).setVisibility(View.GONE);
                findViewById(bc.ViewIds.A9).setVisibility(View.GONE);
                findViewById(bc.ViewIds.m7).setVisibility(View.GONE);
                processPlanDataAuto(getIntent().getStringExtra("plansData"));
            } else {
                // Interactive path with data in the intent: the step views are shown and the user
                // picks from the plan row.
                findViewById(bc.ViewIds.y9).setVisibility(View.VISIBLE);
                findViewById(bc.ViewIds.z9).setVisibility(View.VISIBLE);
                findViewById(bc.ViewIds.A9).setVisibility(View.VISIBLE);
                findViewById(bc.ViewIds.m7).setVisibility(View.VISIBLE);
                processPlanData(getIntent().getStringExtra("plansData"));
            }
        } else {

            // Automatic path without data: plans are fetched first, with the loading overlay on a
            // black background.
            if (_targetMethodId.length() > 0) {
                ((BackgroundView) findViewById(bc.ViewIds.N)).setBackgroundColor(Color.BLACK);
                findViewById(bc.ViewIds.y9).setVisibility(View.GONE);
                findViewById(bc.ViewIds.z9).setVisibility(View.GONE);
                findViewById(bc.ViewIds.A9).setVisibility(View.GONE);
                findViewById(bc.ViewIds.m7).setVisibility(View.GONE);
                // Set before the request so that doBack stays inert while the automatic flow runs.
                fromUser = false;
                setBackgroundLoading(Color.BLACK);
                showLoading();
                ApiRequests.checkRecommended(ScreenScaler.activity, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean ok, int code, ResponseInfo info, JsonObject response) {
                        // Only code 200 continues to processPlanDataAuto; any other code ends in a
                        // popup whose action finishes the activity, since doBack returns false at
                        // once here.
                        if (code == 200) {
                            processPlanDataAuto(response.toString());

                        }
                        else {
                            ChannelPlayer.hideLoading();
                            MessagePopup2 p = new MessagePopup2(ScreenScaler.activity, "Thông báo", "Thông tin gói cước đã thay đổi. Vui lòng thử lại!", new ActionCallback() {
                                @Override
                                public void onAction() {
                                    doBack();
                                    finish();
                                }
                            });
                            p.setFocusBackgrounds(ButtonDrawables.largeGradient(), ButtonDrawables.largeShadow());
                            p.showOkButton();
                            p.setSingleButton("Đồng ý");
                            p.showPopup();
                        }
                    }
                });

            } else {
                // Interactive path without data: plans are fetched and shown in the row.
                findViewById(bc.ViewIds.y9).setVisibility(View.VISIBLE);
                findViewById(bc.ViewIds.z9).setVisibility(View.VISIBLE);
                findViewById(bc.ViewIds.A9).setVisibility(View.VISIBLE);
                findViewById(bc.ViewIds.m7).setVisibility(View.VISIBLE);
                showLoading();
                ApiRequests.checkRecommended(ScreenScaler.activity, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean ok, int code, ResponseInfo info, JsonObject response) {
                        // A failed fetch closes the activity and shows the error carried by the
                        // response.
                        ChannelPlayer.hideLoading();
                        if (code == 200) {
                            processPlanData(response.toString());

                        } else {
                            finish();
                            ChannelPlayer.showError(response);
                        }
                    }
                });

            }
        }

    }

    /**
     * Builds a PlanCard for each entry of "data", opens the target plan if one matches, lays the
     * cards out and refreshes the step indicators.
     */
    private void processPlanData(String data) {
        ChannelPlayer.log("processPlanData: " + data);
        JsonObject objData = new JsonObject(data);
        JsonObject datas = objData.getObject("data");
        for (int i = 0; i < datas.length(); i++) {
            PlanCard card = new PlanCard(datas.getObjectAt(i));
            _listPlan.add(card);
        }

        if (_targetPlanId.length() > 0) {
            boolean found = false;
            for (int i = 0; i < _listPlan.size(); i++) {
                PlanCard c = _listPlan.get(i);
                // The target is cleared before enterPlan so a later call does not jump to it
                // again; checkLogin is false, so a 402 only clears the target extras. The time
                // target stays set for showTimeData.
                if (c.json.getString("id").equals(_targetPlanId)) {
                    _targetPlanId = "";
                    enterPlan(i, false);
                    found = true;
                }
            }

            // Unknown target plan: the time target is dropped too, so a later manual plan choice
            // does not pick a time by itself.
            if (!found) {
                _targetTimeName = "";
            }
        }

        // Snapshot of the focus token: if the user moves focus within 3 seconds, focusTo bumps
        // _focusSession and the delayed expansion of the first card is skipped.
        final int session = _focusSession;

        ChannelPlayer.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (_focusSession == session) {

                    // Expansion targets the first card, index 0.
                    _cPlanIndex = 0;
                    focusBig();
                }
            }
        }, 3000);

        // Cards are added to the row after the target lookup; enterPlan does not need the views to
        // be attached.
        showPlans();

        setupStep();
    }

    /**
     * Automatic variant: the plan row stays hidden; a matching target plan goes to enterPlanAuto,
     * while a missing match or no target at all ends in a popup that closes the activity.
     */
    private void processPlanDataAuto(String data) {
        fromUser = false;
        // Hides panels N7, X9 and h8 and, below, f7, so only the loading overlay is visible during
        // the automatic flow.
        findViewById(bc.ViewIds.N7).setVisibility(View.GONE);
        findViewById(bc.ViewIds.X9).setVisibility(View.GONE);
        findViewById(bc.ViewIds.h8).setVisibility(View.GONE);
        setBackgroundLoading(Color.BLACK);
        ChannelPlayer.log("processPlanDataAuto: " + data);
        JsonObject objData = new JsonObject(data);
        JsonObject datas = objData.getObject("data");
        findViewById(bc.ViewIds.f7).setVisibility(View.GONE);
        for (int i = 0; i < datas.length(); i++) {
            PlanCard card = new PlanCard(datas.getObjectAt(i));
            _listPlan.add(card);
        }

        // Same lookup as processPlanData, but through enterPlanAuto, which reports failures in
        // popups.
        if (_targetPlanId.length() > 0) {
            boolean found = false;
            for (int i = 0; i < _listPlan.size(); i++) {
                PlanCard c = _listPlan.get(i);
                if (c.json.getString("id").equals(_targetPlanId)) {
                    _targetPlanId = "";
                    enterPlanAuto(i);
                    found = true;
                }
            }

            // No card has the target id: the time target is dropped and the activity is closed
            // from the popup.
            if (!found) {
                _targetTimeName = "";
                hideLoading();
                MessagePopup2 p = new MessagePopup2(ScreenScaler.activity, "Thông báo", "Thông tin gói cước đã thay đổi. Vui lòng thử lại!", new ActionCallback() {
                    @Override
                    public void onAction() {
                        doBack();
                        finish();
                    }
                });
                p.setFocusBackgrounds(ButtonDrawables.largeGradient(), ButtonDrawables.largeShadow());
                p.showOkButton();
                p.setSingleButton("Đồng ý");
                p.showPopup();
            }
        }

        else {
            hideLoading();
            MessagePopup2 p = new MessagePopup2(ScreenScaler.activity, "Thông báo", "Thông tin gói cước đã thay đổi. Vui lòng thử lại!", new ActionCallback() {
                @Override
                public void onAction() {
                    doBack();
                    finish();
                }
            });
            p.setFocusBackgrounds(ButtonDrawables.largeGradient(), ButtonDrawables.largeShadow());
            p.showOkButton();
            p.setSingleButton("Đồng ý");
            p.showPopup();
        }

    }

    /**
     * Preloads each image URL that checkAllowedPages returns as a string array under "data";
     * static and bound to ScreenScaler.activity, so it does not need this screen. Replies with
     * other codes are ignored.
     */
    public static void fetchImages() { //for precache images

        ApiRequests.checkAllowedPages(ScreenScaler.activity, new ResponseCallback() {
            @Override
            public void onResponse(boolean ok, int code, ResponseInfo info, JsonObject response) {
                if (code == 200) {
                    JsonObject data = response.getObject("data");
                    for (int i = 0; i < data.length(); i++) {
                        String url = data.getStringAt(i);
                        TvHelper.preloadImage(ScreenScaler.activity, url);
                    }
                }
            }
        });
    }

    /**
     * Posted by showWebViewBuy with the order's expireTime; if D3 is still visible when it fires,
     * doBack cancels the order and returns to the method step.
     */
    private Runnable _stopDoPay = new Runnable() {
        public void run() {
            if (findViewById(bc.ViewIds.D3).getVisibility() == View.VISIBLE) {
                doBack();
            }
        }
    };

    /**
     * Only type-3 packages are handled. Any tracking fields in "trackingData" are copied into a
     * finish_payment analytics event; then the package ends the purchase when its transId equals
     * _currentTransId and returns true. Packages of other types or for other orders return false.
     */
    @Override
    public boolean onSocketPackage(int type, JsonObject data) {
        ChannelPlayer.log("onSocketPackage: " + type + ", data: " + data);
        if (type == 3) {
            if (data.has("trackingData")) {
                JsonObject jsonTrackingData = data.getObject("trackingData");

                Bundle bundle = new Bundle();

                if (jsonTrackingData.has("plan_id")) {
                    bundle.putString("plan_id", jsonTrackingData.getString("plan_id"));
                }
                if (jsonTrackingData.has("time_plan")) {
                    bundle.putString("time_plan", jsonTrackingData.getString("time_plan"));
                }
                if (jsonTrackingData.has("platform")) {
                    bundle.putInt("platform", jsonTrackingData.getInt("platform"));
                }
                if (jsonTrackingData.has("amount")) {
                    bundle.putInt("amount", jsonTrackingData.getInt("amount"));
                }
                if (jsonTrackingData.has("payment_method_id")) {
                    bundle.putString("payment_method_id", jsonTrackingData.getString("payment_method_id"));
                }
                if (jsonTrackingData.has("auto_renew")) {
                    // auto_renew arrives as an int but is logged as a string, e.g. 1 becomes "1".
                    bundle.putString("auto_renew", "" + jsonTrackingData.getInt("auto_renew"));
                }

                AnalyticsTracker.getInstance().logEventWithParams("finish_payment", bundle);
            }

            // Any status other than STATUS_SUCCESS counts as a failed purchase in finishBuy.
            int status = data.getInt("status");
            String message = data.getString("message");
            String transId = data.getString("transId");
            if (transId.equals(_currentTransId)) {
                finishBuy(status == PaymentActivity.STATUS_SUCCESS, message);
                return true;
            }
        }
        return false;
    }

    /**
     * Success refreshes all screens, sets RESULT_OK with a result intent, closes the activity and
     * logs a buyPackage event; failure leaves the checkout panel through doBack when D3 is
     * visible.
     */
    final void finishBuy(final boolean success, final String message) {
        if (success) {
            AuthManager.refreshAllScreens();
            Intent intent = new Intent();
            intent.setData(Uri.parse(""));

            setResult(RESULT_OK, intent);

            finish();

            ChannelPlayer.logFacebookEvent("buyPackage");
        } else {
            if (findViewById(bc.ViewIds.D3).getVisibility() == View.VISIBLE) {
                doBack();
            }
        }

        // Either way the message is shown one second later from the ChannelPlayer handler.
        ChannelPlayer.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChannelPlayer.showTopMessage(message);
            }
        }, 1000);
    }

    final void showMethodData(PlanTimeOption timeData) {
        showMethodData(timeData, true);
    }

    /**
     * Records the chosen time as "duration durationType" (duration 6 with type "Month" gives "6
     * Month") and its price, formatted by TvHelper.formatThousands plus string b2, for the step
     * indicators.
     */
    private void showMethodData(PlanTimeOption timeData, boolean animation) {
        ChannelPlayer.log("checkShowPayment: planID: " + timeData.planId + ",  " + timeData.json + ", " + timeData.methodList.children + ", ");
        _currentTimeName = timeData.json.getInt("duration") + " " + timeData.json.getString("durationType");
        _currentPriceText = TvHelper.formatThousands(timeData.json.getLong("price")) + TvHelper.getStringRes(bc.StringIds.b2);

        // With animation, panel h8 is shown and focused; without it the panels stay as they are
        // and showMethodList only searches for the target method.
        if (animation) {
            findViewById(bc.ViewIds.N7).setVisibility(View.GONE);
            findViewById(bc.ViewIds.X9).setVisibility(View.GONE);
            findViewById(bc.ViewIds.h8).setVisibility(View.VISIBLE);
            findViewById(bc.ViewIds.D3).setVisibility(View.GONE);

            setupStep();

            ((BaseView) findViewById(bc.ViewIds.h8)).takeFocus();
        }
        showMethodList(timeData.methodList, animation);
    }

    /**
     * Automatic counterpart: no step texts or panels change; it goes straight to the target method
     * search.
     */
    private void showMethodDataAuto(PlanTimeOption timeData) {
        ChannelPlayer.log("checkShowPayment: planID: " + timeData.planId + ",  " + timeData.json + ", " + timeData.methodList.children + ", ");
        showMethodListAuto(timeData.methodList);
    }

    /**
     * Logs a list_payment event with plan, time and platform, then searches the tree for
     * _targetMethodId; a miss, or no target at all, ends in a popup that closes the activity.
     */
    private void showMethodListAuto(PaymentMethodNode methodList) {
        ChannelPlayer.log("showMethodList: showMethodListAuto");
        Bundle bundle = new Bundle();

        bundle.putString("plan_id", methodList.planId);
        bundle.putString("time_plan", methodList.timeName);
        bundle.putString("platform", TvHelper.getPlatform());

        AnalyticsTracker.getInstance().logEventWithParams("list_payment", bundle);

        // Set before the search so doBack and the click handler see the same level.
        _currentMethodList = methodList;

        if (_targetMethodId.length() > 0) {
            boolean found = showTargetMethod(_currentMethodList);
            if (!found) {
                hideLoading();
                MessagePopup2 p = new MessagePopup2(ScreenScaler.activity, "Thông báo", "Phương thức thanh toán thay đổi. Vui lòng thử lại!", new ActionCallback() {
                    @Override
                    public void onAction() {
                        showLoading();
                        doBack();
                        finish();
                    }
                });
                p.setFocusBackgrounds(ButtonDrawables.largeGradient(), ButtonDrawables.largeShadow());
                p.showOkButton();
                p.setSingleButton("Đồng ý");
                p.showPopup();
            }
        }

        else {
            hideLoading();
            MessagePopup2 p = new MessagePopup2(ScreenScaler.activity, "Thông báo", "Phương thức thanh toán thay đổi. Vui lòng thử lại!", new ActionCallback() {
                @Override
                public void onAction() {
                    doBack();
                    finish();
                }
            });
            p.setFocusBackgrounds(ButtonDrawables.largeGradient(), ButtonDrawables.largeShadow());
            p.showOkButton();
            p.setSingleButton("Đồng ý");
            p.showPopup();
        }
    }

    /**
     * Animated shortcut, used when the user opens or leaves a group.
     */
    private void showMethodList(final PaymentMethodNode methodList) {
        showMethodList(methodList, true);
    }

    /**
     * Makes methodList the current level and, with animation, rebuilds grid j6 from its children;
     * each call replaces the adapter, so entering a subgroup and returning to a parent both pass
     * through here.
     */
    private void showMethodList(final PaymentMethodNode methodList, boolean animation) {
        ChannelPlayer.log("showMethodList: showMethodList");

        Bundle bundle = new Bundle();

        bundle.putString("plan_id", methodList.planId);
        bundle.putString("time_plan", methodList.timeName);
        bundle.putString("platform", TvHelper.getPlatform());

        AnalyticsTracker.getInstance().logEventWithParams("list_payment", bundle);

        _currentMethodList = methodList;

        if (animation) {
            // Each cell is 377 by 400 scaled units, matching the time option cells.
            final TVHorizonGridView mList = ((TVHorizonGridView) findViewById(bc.ViewIds.j6));

            mList.setAdapter(new TVGridView.GridAdapter() {

                @Override
                public View newView(final int index) {
                    final View view = TvHelper.inflateView(ScreenScaler.activity, bc.LayoutIds.N, null);
                    // Each cell gets the child's image and, when not empty, its promotionInfo;
                    // INVISIBLE keeps the cell layout constant when there is none.
                    TvHelper.loadImageRound(ScreenScaler.activity, ((ImageView) view.findViewById(bc.ViewIds.h6)), methodList.children.get(index).json.getString("imageDisplay"));
                    String s = methodList.children.get(index).json.getString("promotionInfo");
                    ((TextView) view.findViewById(bc.ViewIds.k6)).setText(s);
                    view.findViewById(bc.ViewIds.k6).setVisibility((s.length() > 0) ? View.VISIBLE : View.INVISIBLE);

                    ((BaseView) view).setFocusViewListener(new FocusListener() {

                        @Override
                        public void onFocus() {
                            view.findViewById(bc.ViewIds.i6).setVisibility(View.VISIBLE);
                            // Focusing a method puts its oldPriceString into the third step
                            // indicator, replacing the price set by showMethodData.
                            _currentPriceText = methodList.children.get(index).json.getString("oldPriceString");
                            setupStep();
                            // Description area: an image when imageDescription is set; otherwise
                            // the HTML text with newlines turned into <br />
                            // (FROM_HTML_MODE_COMPACT on Android N and later); otherwise both
                            // views hidden.
                            if (methodList.children.get(index).json.getString("imageDescription").length() > 0) {
                                TvHelper.loadImageRound(ScreenScaler.activity, (ImageView) findViewById(bc.ViewIds.l6), methodList.children.get(index).json.getString("imageDescription"));

                                findViewById(bc.ViewIds.l6).setVisibility(View.VISIBLE);

                                ((TextView) findViewById(bc.ViewIds.m6)).setVisibility(View.INVISIBLE);
                            } else {

                                if (methodList.children.get(index).json.getString("textDescription").length() > 0) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        ((TextView) findViewById(bc.ViewIds.m6)).setText(Html.fromHtml(methodList.children.get(index).json.getString("textDescription").replace("\n", "<br />"), Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        ((TextView) findViewById(bc.ViewIds.m6)).setText(Html.fromHtml(methodList.children.get(index).json.getString("textDescription").replace("\n", "<br />")));
                                    }
                                    findViewById(bc.ViewIds.l6).setVisibility(View.INVISIBLE);
                                    findViewById(bc.ViewIds.m6).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(bc.ViewIds.l6).setVisibility(View.INVISIBLE);
                                    findViewById(bc.ViewIds.m6).setVisibility(View.INVISIBLE);
                                }

                            }
                        }

                        // Only the cell's own highlight view i6 is hidden; the description keeps
                        // the last focused method's content.
                        @Override
                        public void onUnfocus() {
                            view.findViewById(bc.ViewIds.i6).setVisibility(View.INVISIBLE);
                        }
                    });
                    return view;
                }

                @Override
                public int getDefaultHeight() {
                    return ScreenScaler.scaleSize(400);
                }

                @Override
                public int getDefaultWidth() {
                    return ScreenScaler.scaleSize(377);
                }

                @Override
                public int getCount() {
                    return methodList.children.size();
                }
            });

            mList.setItemClick(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int index, long rowId) {
                    // Reads from _currentMethodList, which equals methodList after the assignment
                    // above; groups open one level down, leaves start an order with the node's
                    // planId and timeName.
                    PaymentMethodNode method = _currentMethodList.children.get(index);
                    ChannelPlayer.log("onItemClick: plainID " + method.planId + ", timeName " + method.timeName + ", id " + method.json.getString("id") + ", price " + method.json.getInt("price"));
                    if (method.isGroup()) {
                        showMethodList(method);
                    } else {
                        enterMethod(method.planId, method.timeName, method.json.getString("id"), method.json.getFloat("price"), method);
                    }
                }

            });
        } else {
            // Non-animated call after a preselected time: try the target method and show a closing
            // popup if it is missing. With no target this branch does nothing.
            if (_targetMethodId.length() > 0) {
                boolean found = showTargetMethod(_currentMethodList);
                if (!found) {
                    MessagePopup2 p = new MessagePopup2(ScreenScaler.activity, "Thông báo", "Phương thức thanh toán thay đổi. Vui lòng thử lại!", new ActionCallback() {
                        @Override
                        public void onAction() {
                            doBack();
                            finish();
                        }
                    });
                    p.setFocusBackgrounds(ButtonDrawables.largeGradient(), ButtonDrawables.largeShadow());
                    p.showOkButton();
                    p.setSingleButton("Đồng ý");
                    p.showPopup();

                }
            }
        }

    }

    /**
     * Depth-first search for the leaf whose id equals _targetMethodId; the first match starts
     * enterMethod and returns true. Example: root [group A [x, y], z] with target y checks A, then
     * x, then y, and never reaches z. It also turns fromUser off, which disables doBack.
     */
    private boolean showTargetMethod(PaymentMethodNode methodList) {

        ChannelPlayer.logLine("showTargetMethod: " + _targetMethodId);
        if (_targetMethodId.length() > 0) {
            fromUser = false;
            if (methodList != null && methodList.children != null) {
                for (int i = 0; i < methodList.children.size(); i++) {
                    PaymentMethodNode method = methodList.children.get(i);
                    ChannelPlayer.log("showTargetMethod: id " + method.json.getString("id"));
                    if (method.isGroup()) {
                        boolean found = showTargetMethod(method);
                        if (found) {
                            return true;
                        }
                    } else {

                        if (method.json.getString("id").equals(_targetMethodId)) {

                            enterMethod(method.planId, method.timeName, method.json.getString("id"), method.json.getFloat("price"), method);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Order id from the last successful order request; matched against socket packages and cleared
     * by doBack after a cancel request.
     */
    String _currentTransId = "";
    /**
     * Preference key under which each new transId is also saved with TvHelper.savePrefGlobal.
     */
    String TRANSID_CACHE = "cache_transid";

    /**
     * Shows panel D3 without the card form g2, arms _stopDoPay for the order's lifetime and builds
     * a fresh WebView for the checkout URL in a posted task.
     */
    final void showWebViewBuy(final String url, int expireTime) {

        findViewById(bc.ViewIds.N7).setVisibility(View.GONE);
        findViewById(bc.ViewIds.X9).setVisibility(View.GONE);
        findViewById(bc.ViewIds.h8).setVisibility(View.GONE);
        findViewById(bc.ViewIds.D3).setVisibility(View.VISIBLE);
        findViewById(bc.ViewIds.g2).setVisibility(View.GONE);

        // A timer left by an earlier order is removed first, so only the current order's expiry
        // counts.
        ChannelPlayer.getHandler().removeCallbacks(_stopDoPay);
        // expireTime is in seconds: 300 arms the timer for 300000 ms, and 0 or less arms none.
        if (expireTime > 0) {
            ChannelPlayer.getHandler().postDelayed(_stopDoPay, expireTime * 1000);
        }

        ChannelPlayer.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Any earlier WebView is detached from its parent and destroyed before its
                // replacement is added to D3.
                if (_webview != null && _webview.getParent() != null) {
                    ((BaseView) _webview.getParent()).removeView(_webview);
                }
                if (_webview != null) {
                    _webview.destroy();
                }

                _webview = new WebView(ScreenScaler.activity);
                ((BaseView) findViewById(bc.ViewIds.D3)).addView(_webview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // The checkout page may run scripts and open windows; cookies are accepted through
                // the shared CookieManager.
                _webview.getSettings().setJavaScriptEnabled(true);
                _webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

                // Each navigation is loaded inside this WebView and reported as handled.
                _webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                _webview.loadUrl(url);

            }
        });

    }

    /**
     * Sends the proof for _currentTransId. Status 0 completes the purchase and 5000 reloads the
     * screen; 5001 on the first attempt creates a new order and resubmits with firstTime false,
     * while a second 5001 reloads. Other statuses show the error, code -1 shows a toast, and any
     * other code ends as a failed purchase.
     */
    final void doFinishPayment(final JsonObject proof, final boolean firstTime) {
        // The loading overlay is shown with a 30000 argument while the request runs.
        showLoading(true, 30000);
        ChannelPlayer.log("doFinishPayment: " + proof);
        ApiRequests.finishPayment(ScreenScaler.activity, _currentTransId, proof.toString(), new ResponseCallback() {
            @Override
            public void onResponse(boolean ok, int code, ResponseInfo info, JsonObject response) {
                hideLoading();
                if (code == 200) {
                    int status = response.getInt("status");
                    if (status == STATUS_SUCCESS) {
                        finishBuy(true, response.getString("message"));
                    } else if (status == STATUS_PRICENOTMATCH) {
                        doReloadActivity(response.getString("message"));
                    } else if (status == STATUS_TRANSACTIONEXPRIRED) {
                        if (firstTime) {
                            // the transaction expired: create a new one and submit the same data once more
                            showLoading(true, 30000);
                            ApiRequests.getOrderPayMethodNCrossWithData(ScreenScaler.activity, _buyingMethod.planId, _buyingMethod.timeName,
                                    _buyingMethod.json.getString("id"), _buyingMethod.json.getFloat("price"), new ResponseCallback() {

                                        @Override
                                        public void onResponse(boolean ok, int code, ResponseInfo info, JsonObject fResponse) {
                                            ChannelPlayer.log("fCreatePayment: " + fResponse.toString());
                                            hideLoading();
                                            // A 422 is handled by its message alone, before status
                                            // is read.
                                            if (code == 422) {
                                                doReloadActivity(fResponse.getString("message"));
                                                return;
                                            }
                                            int status = fResponse.getInt("status");
                                            if (code == 200 && status == 0) {
                                                JsonObject data = fResponse.getObject("data");
                                                // The new order replaces _currentTransId, so both
                                                // the socket match and the retried submission use
                                                // the new id.
                                                _currentTransId = data.getString("transId");
                                                doFinishPayment(proof, false);
                                            } else {
                                                doReloadActivity(fResponse.getString("message"));
                                                ChannelPlayer.showError(fResponse);
                                            }
                                        }

                                    });

                        } else {
                            doReloadActivity(response.getString("message"));
                        }
                    } else {
                        ChannelPlayer.showError(response);
                    }
                } else if (code == -1) {
                    // Code -1 shows string i and leaves the form open, so the user can submit
                    // again.
                    ChannelPlayer.showToast(TvHelper.getStringRes(bc.StringIds.i));
                } else {
                    finishBuy(false, response.getString("message"));
                }
            }
        });
    }

    /**
     * Automatic plan entry: fetches the plan's time options once (cached in card.options) and
     * hands the card to showTimeDataAuto; failures end in a closing popup, except a 402 while
     * fromUser is true, which runs a login check and reloads.
     */
    private void enterPlanAuto(int id) {
        ChannelPlayer.log("enterPlanAuto: " + id);
        final String planId = _listPlan.get(id).json.getString("id");
        final PlanCard card = _listPlan.get(id);

        Bundle bundle = new Bundle();

        bundle.putString("plan_id", planId);
        AnalyticsTracker.getInstance().logEventWithParams("list_payment", bundle);

        // A card whose options were fetched before skips the request.
        if (_listPlan.get(id).options == null) {
            showLoading();
            ApiRequests.getListOfPlanByPlanId(PaymentActivity.this, planId, new ResponseCallback() {
                @Override
                public void onResponse(boolean ok, int code, ResponseInfo info, JsonObject response) {
                    if (code == 200) {
                        card.setOptions(response.getObject("data").toVector());
                        showTimeDataAuto(card);
                    } else {
                        if (code == 402) {
                            if (fromUser) {
                                ChannelPlayer.checkLoginAndRun(new Runnable() {
                                    @Override
                                    public void run() {
                                        doReloadActivity("");
                                    }
                                }, null);
                            } else {
                                // Clears the plan and time extras so a restart of this intent does
                                // not target the same plan again.
                                getIntent().putExtra("choices", "");
                                getIntent().putExtra("time", "");
                                ChannelPlayer.hideLoading();
                                MessagePopup2 p = new MessagePopup2(ScreenScaler.activity, "Thông báo", "Thời hạn gói cước thay đổi. Vui lòng thử lại!", new ActionCallback() {
                                    @Override
                                    public void onAction() {
                                        doBack();
                                        finish();
                                    }
                                });
                                p.setFocusBackgrounds(ButtonDrawables.largeGradient(), ButtonDrawables.largeShadow());
                                p.showOkButton();
                                p.setSingleButton("Đồng ý");
                                p.showPopup();
                            }
                        } else {
                            ChannelPlayer.hideLoading();
                            MessagePopup2 p = new MessagePopup2(ScreenScaler.activity, "Thông báo", "Thời hạn gói cước thay đổi. Vui lòng thử lại!", new ActionCallback() {
                                @Override
                                public void onAction() {
                                    doBack();
                                    finish();
                                }
                            });
                            p.setFocusBackgrounds(ButtonDrawables.largeGradient(), ButtonDrawables.largeShadow());
                            p.showOkButton();
                            p.setSingleButton("Đồng ý");
                            p.showPopup();

                        }
                    }
                }
            });
        } else {
            showTimeDataAuto(card);
        }
    }


    private void enterPlan(int id) {
        enterPlan(id, true);
    }

    /**
     * Interactive plan entry; indices outside the list are ignored. Time options are fetched once
     * and cached on the card.
     */
    private void enterPlan(int id, final boolean checkLogin) {

        if (id >= _listPlan.size() || id < 0) {
            return;
        }

        final String planId = _listPlan.get(id).json.getString("id");
        final PlanCard card = _listPlan.get(id);

        Bundle bundle = new Bundle();

        bundle.putString("plan_id", planId);
        AnalyticsTracker.getInstance().logEventWithParams("list_payment", bundle);

        if (_listPlan.get(id).options == null) {
            showLoading();
            ApiRequests.getListOfPlanByPlanId(PaymentActivity.this, planId, new ResponseCallback() {
                @Override
                public void onResponse(boolean ok, int code, ResponseInfo info, JsonObject response) {
                    hideLoading();
                    if (code == 200) {
                        card.setOptions(response.getObject("data").toVector());
                        showTimeData(card);
                    } else {
                        // On 402, checkLogin true runs the login check and reloads; false, used
                        // for the target plan in processPlanData, only clears the target extras so
                        // a reload does not retarget it.
                        if (code == 402) {
                            if (checkLogin) {
                                ChannelPlayer.checkLoginAndRun(new Runnable() {
                                    @Override
                                    public void run() {
                                        doReloadActivity("");
                                    }
                                }, null);
                            } else {
                                getIntent().putExtra("choices", "");
                                getIntent().putExtra("time", "");
                            }
                        } else {
                            ChannelPlayer.showError(response);
                        }
                    }
                }
            });
        } else {
            showTimeData(card);
        }
    }

    /**
     * Closes this instance and starts the same intent again with hasPlansData false, so onCreated
     * refetches plans with checkRecommended while target extras not cleared elsewhere are kept;
     * the message is shown as a toast one second later.
     */
    final void doReloadActivity(final String message) {
        ChannelPlayer.log("Reload with message " + message);
        finish();

        getIntent().putExtra("hasPlansData", false);
        startActivity(getIntent());
        ChannelPlayer.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ChannelPlayer.showToast(message);
            }
        }, 1000);
    }

    /**
     * Runs RequirementChecker on the current plan's requirements first, and only when they pass
     * creates an order from plan id, time name, method id and price.
     */
    private void enterMethod(String planId, final String timeId, final String id, final float price, final PaymentMethodNode node) {

        RequirementChecker.checkRequirements(_currentRequirements, new Runnable() {

            @Override
            public void run() {
                showLoading(true, 30000);
                ApiRequests.getOrderPayMethodNCrossWithData(ScreenScaler.activity, planId, timeId, id, price, new ResponseCallback() {

                    @Override
                    public void onResponse(boolean ok, int code, ResponseInfo info, JsonObject response) {
                        ChannelPlayer.log("fCreatePayment: " + response);
                        // Set for every reply, failures included, so a later retry in
                        // doFinishPayment uses this node.
                        _buyingMethod = node;

                        hideLoading();
                        // A 422 is handled by its message alone, before status is read.
                        if (code == 422) {
                            doReloadActivity(response.getString("message"));
                            return;
                        }
                        int status = response.getInt("status");
                        if (code == 200) {
                            // Status 0 stores and saves the transId, then opens the checkout
                            // matching the node type and logs a list_payment event with the amount
                            // and method id.
                            if (status == 0) {
                                JsonObject data = response.getObject("data");
                                _currentTransId = data.getString("transId");

                                TvHelper.savePrefGlobal(TRANSID_CACHE, _currentTransId);
                                // Only types 2 and 3 open a checkout; a node of any other type
                                // gets an order but no checkout panel.
                                if (node.viewType == METHODTYPE_WEBVIEW) {
                                    showWebViewBuy(data.getString("webview"), data.optInt("expireTime", 0));
                                } else if (node.viewType == METHODTYPE_CARD) {
                                    showCardBuy();
                                }
                                Bundle bundle = new Bundle();

                                bundle.putString("plan_id", node.planId);
                                bundle.putString("time_plan", node.timeName);
                                bundle.putString("platform", TvHelper.getPlatform());
                                bundle.putInt("amount", data.getInt("amount"));
                                bundle.putString("payment_method_id", node.json.getString("id"));

                                AnalyticsTracker.getInstance().logEventWithParams("list_payment", bundle);

                            } else if (status == STATUS_PRICENOTMATCH) {
                                doReloadActivity(response.getString("message"));
                            } else {
                                ChannelPlayer.showError(response);
                            }
                        } else {
                            ChannelPlayer.showError(response);
                        }
                    }
                });
            }
        }, null);

    }

    /**
     * Card-code form: detaches any WebView, shows g2 inside D3, rebuilds focus links between h2,
     * i2 and j2, clears both fields and points the TVTextInput h2 at field p first.
     */
    final void showCardBuy() {
        if (_webview != null && _webview.getParent() != null) {
            ((BaseView) _webview.getParent()).removeView(_webview);
        }
        findViewById(bc.ViewIds.N7).setVisibility(View.GONE);
        findViewById(bc.ViewIds.X9).setVisibility(View.GONE);
        findViewById(bc.ViewIds.h8).setVisibility(View.GONE);
        findViewById(bc.ViewIds.D3).setVisibility(View.VISIBLE);
        findViewById(bc.ViewIds.g2).setVisibility(View.VISIBLE);

        setupStep();

        ((BaseView) findViewById(bc.ViewIds.g2)).takeFocus();

        ((FocusableView) findViewById(bc.ViewIds.i2)).resetFocus();
        ((FocusableView) findViewById(bc.ViewIds.j2)).resetFocus();
        ((FocusableView) findViewById(bc.ViewIds.h2)).setDownFocus(((FocusableView) findViewById(bc.ViewIds.i2)));
        ((FocusableView) findViewById(bc.ViewIds.j2)).setTopFocus(((FocusableView) findViewById(bc.ViewIds.h2)));

        ((FocusableView) findViewById(bc.ViewIds.i2)).setTopFocus(((FocusableView) findViewById(bc.ViewIds.h2)));
        ((FocusableView) findViewById(bc.ViewIds.i2)).linkRight(((FocusableView) findViewById(bc.ViewIds.j2)), true);

        ((BaseEditText) findViewById(bc.ViewIds.p)).setText("");
        ((BaseEditText) findViewById(bc.ViewIds.r)).setText("");

        ((TVTextInput) findViewById(bc.ViewIds.h2)).setTarget(((BaseEditText) findViewById(bc.ViewIds.p)));
        // Alpha marks which field h2 writes into: 1.0 for the target, 0.3 for the other.
        findViewById(bc.ViewIds.r).setAlpha(0.3f);
        findViewById(bc.ViewIds.p).setAlpha(1.0f);

        ((TVBaseButton) findViewById(bc.ViewIds.j2)).setOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // j2 works in two stages: with p as target it moves input to r and focuses h2;
                // with r as target it submits.
                if (((TVTextInput) findViewById(bc.ViewIds.h2)).getTarget() == findViewById(bc.ViewIds.p)) {
                    ((TVTextInput) findViewById(bc.ViewIds.h2)).setTarget(((BaseEditText) findViewById(bc.ViewIds.r)));
                    findViewById(bc.ViewIds.r).setAlpha(1.0f);
                    findViewById(bc.ViewIds.p).setAlpha(0.3f);
                    ((FocusableView) findViewById(bc.ViewIds.j2)).resetFocus();
                    ((BaseView) findViewById(bc.ViewIds.h2)).takeFocus();
                } else {
                    String code = ((TextView) findViewById(bc.ViewIds.p)).getText().toString();
                    String serial = ((TextView) findViewById(bc.ViewIds.r)).getText().toString();

                    // An empty code or serial shows string Q and sends nothing; otherwise the
                    // proof is {"serial", "code"} and goes to doFinishPayment as a first attempt.
                    if (code.length() == 0 || serial.length() == 0) {
                        ChannelPlayer.showToast(TvHelper.getStringRes(bc.StringIds.Q));
                        return;
                    }
                    JsonObject proof = new JsonObject("{}");
                    proof.put("serial", serial);
                    proof.put("code", code);
                    doFinishPayment(proof, true);
                }
            }
        });

        ((TVBaseButton) findViewById(bc.ViewIds.i2)).setOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // i2 mirrors j2: from p it leaves the form through doBack; from r it clears r and
                // moves input back to p.
                if (((TVTextInput) findViewById(bc.ViewIds.h2)).getTarget() == findViewById(bc.ViewIds.p)) {
                    doBack();

                } else {
                    ((TVTextInput) findViewById(bc.ViewIds.h2)).setTarget((BaseEditText) findViewById(bc.ViewIds.p));
                    ((BaseEditText) findViewById(bc.ViewIds.r)).setText("");
                    findViewById(bc.ViewIds.r).setAlpha(0.3f);
                    findViewById(bc.ViewIds.p).setAlpha(1.0f);
                }

            }
        });
    }

    /**
     * Steps back one panel and returns true when it did; returns false when fromUser is false or
     * no step panel is open, letting the key reach super.onKeyDown. Any open order is cancelled
     * first.
     */
    private boolean doBack() {
        if (!fromUser) return false;
        if (_currentTransId != null && _currentTransId.length() > 0) {
            doCancelTransId(_currentTransId);
            _currentTransId = "";
        }

        // From D3 to h8; the expiry timer is dropped because the order is gone.
        if (findViewById(bc.ViewIds.D3).getVisibility() == View.VISIBLE) {
            findViewById(bc.ViewIds.N7).setVisibility(View.GONE);
            findViewById(bc.ViewIds.X9).setVisibility(View.GONE);
            findViewById(bc.ViewIds.h8).setVisibility(View.VISIBLE);
            findViewById(bc.ViewIds.D3).setVisibility(View.GONE);
            ChannelPlayer.getHandler().removeCallbacks(_stopDoPay);

            setupStep();
            return true;
        }

        // From h8: climb to the parent group, or at the root clear time and price texts and show
        // the time panel X9.
        if (findViewById(bc.ViewIds.h8).getVisibility() == View.VISIBLE) {
            if (_currentMethodList.parent != null) {
                showMethodList(_currentMethodList.parent);
            } else {
                _currentTimeName = "";
                _currentPriceText = "";
                findViewById(bc.ViewIds.N7).setVisibility(View.GONE);
                findViewById(bc.ViewIds.X9).setVisibility(View.VISIBLE);
                findViewById(bc.ViewIds.h8).setVisibility(View.GONE);
                findViewById(bc.ViewIds.D3).setVisibility(View.GONE);
            }
            setupStep();
            return true;
        }

        // From X9: clear the plan name and show the plan row N7.
        if (findViewById(bc.ViewIds.X9).getVisibility() == View.VISIBLE) {
            _currentPlanName = "";
            findViewById(bc.ViewIds.N7).setVisibility(View.VISIBLE);
            findViewById(bc.ViewIds.X9).setVisibility(View.GONE);
            findViewById(bc.ViewIds.h8).setVisibility(View.GONE);
            findViewById(bc.ViewIds.D3).setVisibility(View.GONE);
            setupStep();
            return true;
        }

        return false;
    }

    /**
     * Requests cancellation of transId and, when the first reply has code -1, sends it once more;
     * the second reply is ignored.
     */
    private void doCancelTransId(final String transId) {

        ApiRequests.cancelOrder(ScreenScaler.activity, transId, new ResponseCallback() {
            @Override
            public void onResponse(boolean ok, int code, ResponseInfo info, JsonObject response) {
                ChannelPlayer.log("fCancelPayment: " + response);

                // the request failed: send it once more
                if (code == -1) {

                    ApiRequests.cancelOrder(ScreenScaler.activity, transId, new ResponseCallback() {
                        @Override
                        public void onResponse(boolean ok, int code, ResponseInfo info, JsonObject response) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Refreshes step indicators y9, z9 and A9 from panel visibility and the current texts. C9 gets
     * drawable C1 for the active step and J1 otherwise, A9 counting as active for either h8 or D3.
     * Example: on X9 after plan "Gold" was chosen, z9 gets C1 and y9's B9 reads "Gold".
     */
    final void setupStep() {
        ((TextView) (findViewById(bc.ViewIds.y9).findViewById(bc.ViewIds.B9))).setTextColor(Color.parseColor(ButtonDrawables.primaryColorHex()));
        ((TextView) (findViewById(bc.ViewIds.z9).findViewById(bc.ViewIds.B9))).setTextColor(Color.parseColor(ButtonDrawables.primaryColorHex()));
        ((TextView) (findViewById(bc.ViewIds.A9).findViewById(bc.ViewIds.B9))).setTextColor(Color.parseColor(ButtonDrawables.primaryColorHex()));

        ((TextView) (findViewById(bc.ViewIds.y9).findViewById(bc.ViewIds.C9))).setText("1");
        ((TextView) (findViewById(bc.ViewIds.z9).findViewById(bc.ViewIds.C9))).setText("2");
        ((TextView) (findViewById(bc.ViewIds.A9).findViewById(bc.ViewIds.C9))).setText("3");

        ((TextView) (findViewById(bc.ViewIds.y9).findViewById(bc.ViewIds.D9))).setText(TvHelper.getStringRes(bc.StringIds.q));
        ((TextView) (findViewById(bc.ViewIds.z9).findViewById(bc.ViewIds.D9))).setText(TvHelper.getStringRes(bc.StringIds.r));
        ((TextView) (findViewById(bc.ViewIds.A9).findViewById(bc.ViewIds.D9))).setText(TvHelper.getStringRes(bc.StringIds.U0));

        ((TextView) (findViewById(bc.ViewIds.y9).findViewById(bc.ViewIds.C9))).setBackgroundResource(findViewById(bc.ViewIds.N7).getVisibility() == View.VISIBLE ? bc.DrawableIds.C1 : bc.DrawableIds.J1);
        ((TextView) (findViewById(bc.ViewIds.z9).findViewById(bc.ViewIds.C9))).setBackgroundResource(findViewById(bc.ViewIds.X9).getVisibility() == View.VISIBLE ? bc.DrawableIds.C1 : bc.DrawableIds.J1);
        ((TextView) (findViewById(bc.ViewIds.A9).findViewById(bc.ViewIds.C9))).setBackgroundResource((findViewById(bc.ViewIds.h8).getVisibility() == View.VISIBLE || findViewById(bc.ViewIds.D3).getVisibility() == View.VISIBLE) ? bc.DrawableIds.C1 : bc.DrawableIds.J1);

        // A non-empty text shows B9 with it and bottom-aligns D9; an empty one hides B9 and
        // centres D9.
        if (_currentPlanName.length() > 0) {
            ((TextView) (findViewById(bc.ViewIds.y9).findViewById(bc.ViewIds.B9))).setVisibility(View.VISIBLE);
            ((TextView) (findViewById(bc.ViewIds.y9).findViewById(bc.ViewIds.B9))).setText(_currentPlanName);
            ((TextView) (findViewById(bc.ViewIds.y9).findViewById(bc.ViewIds.D9))).setGravity(Gravity.BOTTOM);
        } else {
            ((TextView) (findViewById(bc.ViewIds.y9).findViewById(bc.ViewIds.B9))).setVisibility(View.GONE);
            ((TextView) (findViewById(bc.ViewIds.y9).findViewById(bc.ViewIds.D9))).setGravity(Gravity.CENTER_VERTICAL);
        }

        if (_currentTimeName.length() > 0) {
            ((TextView) (findViewById(bc.ViewIds.z9).findViewById(bc.ViewIds.B9))).setVisibility(View.VISIBLE);
            ((TextView) (findViewById(bc.ViewIds.z9).findViewById(bc.ViewIds.B9))).setText(_currentTimeName);
            ((TextView) (findViewById(bc.ViewIds.z9).findViewById(bc.ViewIds.D9))).setGravity(Gravity.BOTTOM);
        } else {
            ((TextView) (findViewById(bc.ViewIds.z9).findViewById(bc.ViewIds.B9))).setVisibility(View.GONE);
            ((TextView) (findViewById(bc.ViewIds.z9).findViewById(bc.ViewIds.D9))).setGravity(Gravity.CENTER_VERTICAL);
        }

        if (_currentPriceText.length() > 0) {
            ((TextView) (findViewById(bc.ViewIds.A9).findViewById(bc.ViewIds.B9))).setVisibility(View.VISIBLE);
            ((TextView) (findViewById(bc.ViewIds.A9).findViewById(bc.ViewIds.B9))).setText(_currentPriceText);
            ((TextView) (findViewById(bc.ViewIds.A9).findViewById(bc.ViewIds.D9))).setGravity(Gravity.BOTTOM);
        } else {
            ((TextView) (findViewById(bc.ViewIds.A9).findViewById(bc.ViewIds.B9))).setVisibility(View.GONE);
            ((TextView) (findViewById(bc.ViewIds.A9).findViewById(bc.ViewIds.D9))).setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    private void showTimeData(PlanCard card) {
        showTimeData(card, true);
    }


    /**
     * Automatic time choice: finds the option named _targetTimeName, clears the target, loads its
     * methods and continues with showMethodDataAuto; no target, no match or a failed load ends in
     * a closing popup.
     */
    private void showTimeDataAuto(PlanCard card) {
        ChannelPlayer.log("showTimeDataAuto: ");
        if(_targetTimeName.length() > 0) {
            boolean found = false;
            for (int j = 0; j < card.options.size(); j++) {

                if (card.options.get(j).name.equals(_targetTimeName)) {
                    _targetTimeName = "";
                    found = true;
                    final int index = j;
                    // The index is captured so the callback reads the same option after the loop
                    // has moved on.
                    card.options.get(j).loadMethods(new ResponseCallback() {

                        @Override
                        public void onResponse(boolean ok, int code, ResponseInfo info, JsonObject response) {
                            if (code == 200) {
                                showMethodDataAuto(card.options.get(index));
                            } else {
                                ChannelPlayer.hideLoading();
                                MessagePopup2 p = new MessagePopup2(ScreenScaler.activity, "Thông báo", "Thời hạn gói cước thay đổi. Vui lòng thử lại!", new ActionCallback() {
                                    @Override
                                    public void onAction() {
                                        doBack();
                                        finish();
                                    }
                                });
                                p.setFocusBackgrounds(ButtonDrawables.largeGradient(), ButtonDrawables.largeShadow());
                                p.showOkButton();
                                p.setSingleButton("Đồng ý");
                                p.showPopup();
                            }
                        }

                    });
                }

            }
            if (!found) {
                ChannelPlayer.hideLoading();
                MessagePopup2 p = new MessagePopup2(ScreenScaler.activity, "Thông báo", "Thời hạn gói cước thay đổi. Vui lòng thử lại!", new ActionCallback() {
                    @Override
                    public void onAction() {
                        doBack();
                        finish();
                    }
                });
                p.setFocusBackgrounds(ButtonDrawables.largeGradient(), ButtonDrawables.largeShadow());
                p.showOkButton();
                p.setSingleButton("Đồng ý");
                p.showPopup();
            }
        }

        else {
            MessagePopup2 p = new MessagePopup2(ScreenScaler.activity, "Thông báo", "Thời hạn gói cước thay đổi. Vui lòng thử lại!", new ActionCallback() {
                @Override
                public void onAction() {
                    doBack();
                    finish();
                }
            });
            p.setFocusBackgrounds(ButtonDrawables.largeGradient(), ButtonDrawables.largeShadow());
            p.showOkButton();
            p.setSingleButton("Đồng ý");
            p.showPopup();
        }
    }

    /**
     * With animation, stores the plan's requirements and name, shows panel X9 and fills grid Y9
     * with the card's time options, focusing the first. In both modes a pending _targetTimeName is
     * then resolved.
     */
    private void showTimeData(final PlanCard card, boolean animation) {
        ChannelPlayer.log("checkShowPlanTime: ");

        if (animation) {
            _currentRequirements = card.json.getObject("requirements");
            _currentPlanName = card.json.getString("name");

            findViewById(bc.ViewIds.N7).setVisibility(View.GONE);
            findViewById(bc.ViewIds.X9).setVisibility(View.VISIBLE);
            findViewById(bc.ViewIds.h8).setVisibility(View.GONE);
            findViewById(bc.ViewIds.D3).setVisibility(View.GONE);

            setupStep();

            ((BaseView) findViewById(bc.ViewIds.X9)).takeFocus();

            final TVHorizonGridView mList = ((TVHorizonGridView) findViewById(bc.ViewIds.Y9));

            mList.setAdapterWithColumns(new TVGridView.GridAdapter() {

                @Override
                public View newView(final int index) {
                    final View view = TvHelper.inflateView(ScreenScaler.activity, bc.LayoutIds.P, null);

                    // Cell backgrounds cycle through five drawables by index, e.g. index 7 uses 7
                    // % 5 = 2, the third; the duration is zero-padded, so 3 becomes "03".
                    int[] colors = {bc.DrawableIds.A, bc.DrawableIds.B, bc.DrawableIds.C, bc.DrawableIds.D, bc.DrawableIds.E};

                    view.findViewById(bc.ViewIds.O9).setBackgroundResource(colors[index % colors.length]);
                    ((PaymentTextView) view.findViewById(bc.ViewIds.W9)).setNumberString(String.format("%02d", card.options.get(index).json.getInt("duration")));

                    ((TextView) view.findViewById(bc.ViewIds.P9)).setText(card.options.get(index).json.getString("durationType"));

                    ((BaseTextView) view.findViewById(bc.ViewIds.T9)).setFont(1);
                    ((BaseTextView) view.findViewById(bc.ViewIds.U9)).setFont(1);
                    ((TextView) view.findViewById(bc.ViewIds.U9)).setText(card.options.get(index).json.getString("priceString"));
                    ((TextView) view.findViewById(bc.ViewIds.T9)).setText(card.options.get(index).json.getString("oldPriceString"));
                    ((TextView) view.findViewById(bc.ViewIds.S9)).setText(card.options.get(index).json.getString("promotionInfo"));
                    ((TextView) view.findViewById(bc.ViewIds.T9)).setPaintFlags(((TextView) view.findViewById(bc.ViewIds.T9)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    ((TextView) view.findViewById(bc.ViewIds.T9)).setVisibility(card.options.get(index).json.getInt("oldPrice") != card.options.get(index).json.getInt("price") ? View.VISIBLE : View.INVISIBLE);
                    ((TextView) view.findViewById(bc.ViewIds.S9)).setVisibility(card.options.get(index).json.getString("promotionInfo").length() > 0 ? View.VISIBLE : View.INVISIBLE);

                    ((BaseView) view).setFocusViewListener(new FocusListener() {

                        @Override
                        public void onFocus() {
                            view.findViewById(bc.ViewIds.R9).setVisibility(View.VISIBLE);
                            // Same description rules as the method grid: image first, then HTML
                            // text, else both hidden.
                            if (card.options.get(index).json.getString("imageDescription").length() > 0) {
                                TvHelper.loadImageRound(ScreenScaler.activity, (ImageView) findViewById(bc.ViewIds.Z9), card.options.get(index).json.getString("imageDescription"));

                                findViewById(bc.ViewIds.Z9).setVisibility(View.VISIBLE);

                                ((TextView) findViewById(bc.ViewIds.aa)).setVisibility(View.INVISIBLE);

                            } else {

                                if (card.options.get(index).json.getString("textDescription").length() > 0) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        ((TextView) findViewById(bc.ViewIds.aa)).setText(Html.fromHtml(card.options.get(index).json.getString("textDescription").replace("\n", "<br />"), Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        ((TextView) findViewById(bc.ViewIds.aa)).setText(Html.fromHtml(card.options.get(index).json.getString("textDescription").replace("\n", "<br />")));
                                    }

                                    findViewById(bc.ViewIds.Z9).setVisibility(View.INVISIBLE);
                                    findViewById(bc.ViewIds.aa).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(bc.ViewIds.Z9).setVisibility(View.INVISIBLE);
                                    findViewById(bc.ViewIds.aa).setVisibility(View.INVISIBLE);
                                }

                            }
                        }

                        @Override
                        public void onUnfocus() {
                            view.findViewById(bc.ViewIds.R9).setVisibility(View.INVISIBLE);
                        }
                    });

                    return view;
                }

                @Override
                public int getDefaultHeight() {
                    return ScreenScaler.scaleSize(400);
                }

                @Override
                public int getDefaultWidth() {
                    return ScreenScaler.scaleSize(377);
                }

                @Override
                public int getCount() {
                    return card.options.size();
                }
            }, 1);
            mList.focusItem(0, true);
            // A click loads that option's methods (cached after the first load) under the loading
            // overlay, then opens the method step; failures show the server error.
            mList.setItemClick(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, final int index, long rowId) {

                    final PlanTimeOption time = card.options.get(index);
                    showLoading();
                    time.loadMethods(new ResponseCallback() {

                        @Override
                        public void onResponse(boolean ok, int code, ResponseInfo info, JsonObject response) {
                            hideLoading();
                            if (code == 200) {
                                showMethodData(card.options.get(index));
                            } else {
                                ChannelPlayer.showError(response);
                            }
                        }

                    });
                }
            });
        }

        // The matched option's methods load and showMethodData runs without animation, which only
        // searches for the target method. The target is cleared on match so later calls skip this
        // step.
        if (_targetTimeName.length() > 0) {
            for (int i = 0; i < card.options.size(); i++) {

                if (card.options.get(i).name.equals(_targetTimeName)) {
                    _targetTimeName = "";
                    showLoading();
                    final int index = i;
                    card.options.get(i).loadMethods(new ResponseCallback() {

                        @Override
                        public void onResponse(boolean ok, int code, ResponseInfo info, JsonObject response) {
                            hideLoading();
                            if (code == 200) {
                                showMethodData(card.options.get(index), false);
                            }
                        }

                    });
                }

            }
        }
    }

    /**
     * Adds up to _planViewId.length cards (21) to k7, each with a fixed id and placed RIGHT_OF the
     * previous one; the first gets a 40-unit left margin and cards beyond 21 are not added.
     */
    private void showPlans() {

        for (int i = 0; i < _listPlan.size() && i < _planViewId.length; i++) {
            _listPlan.get(i).setViewId(_planViewId[i]);

            ((ViewGroup) findViewById(bc.ViewIds.k7)).addView(_listPlan.get(i).view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            BaseView.LayoutParams layoutParams = (BaseView.LayoutParams) _listPlan.get(i).view.getLayoutParams();

            if (i == 0) {
                layoutParams.leftMargin = ScreenScaler.scaleSize(40);
            } else {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, _listPlan.get(i - 1).getViewId());
            }

            // Spacer views 2000 units wide extend the content past the last card, giving the
            // scroll view room to reach targets near the end of the row.
            if (i == _listPlan.size() - 1) {
                ((ViewGroup) findViewById(bc.ViewIds.k7)).addView(new View(ScreenScaler.activity), ScreenScaler.scaleSize(2000), ViewGroup.LayoutParams.MATCH_PARENT);
            }
            _listPlan.get(i).view.setLayoutParams(layoutParams);
        }

        if (_listPlan.size() > 0) {
            View space = new View(ScreenScaler.activity);
            ((ViewGroup) findViewById(bc.ViewIds.k7)).addView(space, ScreenScaler.scaleSize(2000), ScreenScaler.scaleSize(503));

            BaseView.LayoutParams lp = (BaseView.LayoutParams) space.getLayoutParams();
            lp.addRule(RelativeLayout.RIGHT_OF, _listPlan.get(_listPlan.size() - 1).getViewId());
        }
    }

    @Override
    public int layoutId() {
        return bc.LayoutIds.U0;
    }

    /**
     * Plan cards in server order; an index here is the same index focusTo and enterPlan derive
     * from the scroll position.
     */
    private Vector<PlanCard> _listPlan = new Vector<PlanCard>();
    /**
     * Fixed view ids for up to 21 cards, needed because RIGHT_OF rules refer to sibling ids.
     */
    private int[] _planViewId = { bc.ViewIds.s7, bc.ViewIds.t7, bc.ViewIds.E7, bc.ViewIds.G7, bc.ViewIds.H7, bc.ViewIds.I7, bc.ViewIds.J7, bc.ViewIds.K7, bc.ViewIds.L7,
            bc.ViewIds.M7, bc.ViewIds.u7, bc.ViewIds.v7, bc.ViewIds.w7, bc.ViewIds.x7, bc.ViewIds.y7, bc.ViewIds.z7, bc.ViewIds.A7, bc.ViewIds.B7, bc.ViewIds.C7,
            bc.ViewIds.D7, bc.ViewIds.F7 };

    /**
     * Swaps f7 for e7 and expands the card at _cPlanIndex; an out-of-range index changes only
     * those two views.
     */
    final void focusBig() {
        findViewById(bc.ViewIds.f7).setVisibility(View.GONE);
        findViewById(bc.ViewIds.e7).setVisibility(View.VISIBLE);

        if (_cPlanIndex >= 0 && _cPlanIndex < _listPlan.size()) {
            _listPlan.get(_cPlanIndex).focus();
        }
    }

    /**
     * Reverse of focusBig: f7 shown, e7 hidden, current card collapsed.
     */
    private void focusSmall() {
        findViewById(bc.ViewIds.f7).setVisibility(View.VISIBLE);
        findViewById(bc.ViewIds.e7).setVisibility(View.GONE);

        if (_cPlanIndex >= 0 && _cPlanIndex < _listPlan.size()) {
            _listPlan.get(_cPlanIndex).unfocus();
        }
    }

    private static final int METHODTYPE_GROUP = 1;
    private static final int METHODTYPE_WEBVIEW = 2;
    private static final int METHODTYPE_CARD = 3;

    /**
     * Requirements of the plan shown by showTimeData; passed to RequirementChecker in enterMethod
     * and null until a plan is shown with animation.
     */
    private JsonObject _currentRequirements = null;

    /**
     * Texts for the step indicators; an empty one hides the matching B9 in setupStep.
     */
    private String _currentPlanName = "";
    private String _currentTimeName = "";
    String _currentPriceText = "";
    /**
     * Targets from the intent extras; plan and time targets are cleared when matched, the method
     * target is kept.
     */
    private String _targetPlanId = "";
    private String _targetTimeName = "";
    private String _targetMethodId = "";
    /**
     * True while the same arrow key repeats, so releasing it ends in stopScroll.
     */
    private boolean _isScrolling = false;
    private int _lastKeyDown = -1;
    /**
     * Time of the last left or right move.
     */
    private long _lastChangeFocus = 0;
    /**
     * Index of the focused card, -1 before any focus.
     */
    private int _cPlanIndex = -1;
    /**
     * Direction of the last arrow press (-1 left, 1 right); read by stopScroll and reset to 0
     * there.
     */
    private int _scrollDir = 0;

    /**
     * Clamps id into the card range, makes it current, bumps _focusSession, collapses the cards
     * and scrolls to id × scaleSize(425): slowly when a card was expanded, smoothly otherwise.
     */
    private void focusTo(int id) {
        boolean wasExpanded = _cPlanIndex >= 0 && _listPlan.get(_cPlanIndex).isExpanded();

        if (id < 0) id = 0;
        if (id > _listPlan.size() - 1) id = _listPlan.size() - 1;
        _cPlanIndex = id;

        // Token for this move; the delayed expansion below runs only if no later focusTo has
        // incremented _focusSession.
        int t = ++_focusSession;

        for (int i = 0; i < _listPlan.size(); i++) {
            _listPlan.get(i).unfocus();

            focusSmall();
        }
        if (wasExpanded) {
            ChannelPlayer.log("isFocusing");
            ((TVHorizontalScrollView) findViewById(bc.ViewIds.l7)).slowScrollTo(id * ScreenScaler.scaleSize(425));
        } else {
            ChannelPlayer.log("isNotFocusing");
            ((TVHorizontalScrollView) findViewById(bc.ViewIds.l7)).smoothScrollTo(id * ScreenScaler.scaleSize(425));
        }
        ((TVHorizontalScrollView) findViewById(bc.ViewIds.l7)).setSlowScrollListener(new TVHorizontalScrollView.SlowScrollListener() {
            @Override
            public void onScrollFinished(int diff) {
                // Two seconds after the scroll ends, the current card is expanded if the token
                // still matches; pressing right twice quickly leaves only the second move able to
                // expand a card.
                ChannelPlayer.getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (_focusSession == t) {
                            focusBig();
                        }
                    }
                }, 2000);
            }
        });
    }

    /**
     * Focus token: each focusTo increments it, and delayed expansions compare their snapshot with
     * it.
     */
    int _focusSession = 0;

    /**
     * Moves focus one card left after resyncing _cPlanIndex with the scroll position. Example with
     * a 425 step: scrollX 900 gives 900 / 425 = 2 by integer division; an index of 4 becomes 3,
     * and focusTo(2) follows. At index 0 nothing moves.
     */
    private void focusLeft() {
        _scrollDir = -1;
        int id = (int) Math.round(((TVHorizontalScrollView) findViewById(bc.ViewIds.l7)).getScrollX() / ScreenScaler.scaleSize(425));
        _lastChangeFocus = System.currentTimeMillis();
        if (_cPlanIndex > id) {
            id++;
            _cPlanIndex = id;
        }

        if (_cPlanIndex > 0) {
            id = _cPlanIndex;
            id--;

            focusTo(id);
        }
    }

    /**
     * Moves one card right; _cPlanIndex is first raised to the scrolled-to index if it lags
     * behind. On the last card nothing moves.
     */
    private void focusRight() {
        _scrollDir = 1;
        int id = (int) Math.round(((TVHorizontalScrollView) findViewById(bc.ViewIds.l7)).getScrollX() / ScreenScaler.scaleSize(425));

        _lastChangeFocus = System.currentTimeMillis();
        if (_cPlanIndex < id) {
            _cPlanIndex = id;
        }

        if (_cPlanIndex < _listPlan.size() - 1) {
            focusTo(_cPlanIndex + 1);
        }
    }

    /**
     * Each ViewGroup registered by enableTransition, so changeDuration4Transition can retime them
     * all.
     */
    public Vector<View> listTransitionView = new Vector<View>();
    public int transitionDuration = 450;

    /**
     * Adds modify, which may be negative, to transitionDuration and applies the result to each
     * registered view; views registered later get the new value in enableTransition.
     */
    public void changeDuration4Transition(int modify) {

        transitionDuration += modify;
        ChannelPlayer.log("transitionDuration " + transitionDuration);
        for (View v : listTransitionView) {
            ((ViewGroup) v).getLayoutTransition().setDuration(transitionDuration);

        }
    }

    /**
     * The view must be a ViewGroup with a LayoutTransition already set, otherwise the cast or the
     * call fails; CHANGING lets size and margin changes animate.
     */
    public void enableTransition(View view) {
        ((ViewGroup) view).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        ((ViewGroup) view).getLayoutTransition().setDuration(transitionDuration);
        listTransitionView.add(view);
    }

    /**
     * Enters the plan under the scroll position using float division: scrollX 640 with a 425 step
     * gives 1.51, rounded to 2, then clamped into the list range.
     */
    private void enterPlan() {
        int id = (int) Math.round(((TVHorizontalScrollView) findViewById(bc.ViewIds.l7)).getScrollX() / (float) ScreenScaler.scaleSize(425));
        if (id < 0) {
            id = 0;
        }
        if (id > _listPlan.size() - 1) {
            id = _listPlan.size() - 1;
        }
        enterPlan(id);
    }

    /**
     * Runs when a held arrow key is released: left focuses the card at the scroll index, right the
     * one after it, and focusTo clamps an index past the end.
     */
    private void stopScroll() {
        ChannelPlayer.log("stop Scroll");
        int id = (int) Math.round(((TVHorizontalScrollView) findViewById(bc.ViewIds.l7)).getScrollX() / ScreenScaler.scaleSize(425));

        if (id < 0) {
            id = 0;
        }
        if (id >= _listPlan.size()) {
            id = _listPlan.size() - 1;
        }
        if (_scrollDir == -1) {
            focusTo(id);
        } else if (_scrollDir == 1) {
            focusTo(id + 1);
        }
        _scrollDir = 0;
    }

    /**
     * Releasing a held left or right key on the plan row settles focus through stopScroll; the
     * held state is then cleared for any key.
     */
    @Override
    public boolean onKeyUp(int keyCode) {

        if (findViewById(bc.ViewIds.N7).getVisibility() == View.VISIBLE) {
            if (FocusableView.isLeftKey(keyCode) || FocusableView.isRightKey(keyCode)) {
                if (_isScrolling) {
                    stopScroll();
                }
            }
        }
        _isScrolling = false;
        return super.onKeyUp(keyCode);
    }

    /**
     * Back goes to doBack first and is consumed when a panel changed. While N7 is visible, left,
     * right and enter drive the plan row, and a key equal to the previous keydown counts as held.
     * Other keys and panels pass to super.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        if (FocusableView.isBackKey(keyCode)) {
            if (doBack()) {
                return true;
            }
        }

        if (findViewById(bc.ViewIds.N7).getVisibility() == View.VISIBLE) {
            if (_lastKeyDown == keyCode) {
                _isScrolling = true;
            } else {
                _isScrolling = false;
            }
            _lastKeyDown = keyCode;
            if (FocusableView.isLeftKey(keyCode)) {
                focusLeft();
                return true;
            } else if (FocusableView.isRightKey(keyCode)) {
                focusRight();
                return true;
            } else if (FocusableView.isEnterKey(keyCode)) {
                enterPlan();
                return true;
            }
        }
        return super.onKeyDown(keyCode);
    }

    /**
     * Stops socket callbacks and destroys the checkout WebView after detaching it from its parent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        SocketManager.getInstance().removePackageListener(this);

        if (_webview != null) {
            if (_webview.getParent() != null) {
                ((BaseView) _webview.getParent()).removeView(_webview);
            }
            _webview.destroy();
        }
    }

}
