/*
 * Runs a step-by-step purchase screen for a TV in one of two flows, picked by the "forMovie"
 * intent extra: buying a package (package, then duration, then payment) or topping up an amount
 * (amount, then payment). Each step is a TabView in the tab container. showTab makes one step
 * visible, rewrites the StepView captions and calls that tab's onShow, while nextTab, backTab and
 * the back key move between steps. The tabs share the user's choices through the activity's
 * fields, which earlier steps write and PaymentTab reads to build its requests. PaymentTab either
 * posts a card serial and PIN, or opens a payment web page while an EventStreamClient waits for a
 * "buy_package" message; a result code of 0 caches the returned package codes and finishes with
 * RESULT_OK.
 */
package com.talribex.sctv.tv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.BackgroundView;
import com.talribex.tv.custom.view.StepView;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVGridView;
import com.talribex.tv.custom.view.TVHorizonGridView;
import com.talribex.tv.custom.view.TVTextInput;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.AuthManager;
import app.channel.ChannelCache;
import app.channel.ChannelPlayer;
import app.channel.EventStreamClient;
import app.channel.RequirementChecker;
import app.launcher.ButtonDrawables;
import app.player.AppConfig;
import app.focus.FocusListener;
import app.focus.FocusableView;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * Hosts the steps inside a PopupKeyActivity whose popup hooks are both switched off, and owns all
 * selection state the nested tab classes read and write.
 */
public class BuyPackageActivity extends PopupKeyActivity {

    /**
     * Values a caller can pass as the "from" extra; onCreated stores whatever arrives in the
     * static _from, and setFrom can overwrite it from outside.
     */
    public static final String FROM_HOME = "home";
    public static final String FROM_MESSAGE = "message";
    public static final String FROM_CHANNEL = "channel";
    public static final String FROM_FILM = "film";
    public static final String FROM_SETTING = "setting";
    public static final String FROM_MENU = "menu";
    public static final String FROM_OTHER = "other";
    public static final String FROM_ACCOUNT = "account";
    public static final String FROM_VOICE = "voice";

    /**
     * Becomes true only in finishWithSuccess; being static it outlives this activity instance, and
     * nothing in this class sets it back to false.
     */
    private static boolean _isSuccess = false;
    private static String _from = "";
    /**
     * Code of the chosen package: preset from the "choices" extra, overwritten by
     * PackageTab.selectPackage, compared with TimeTab.lastPackId and sent with each package-flow
     * payment request.
     */
    private String _currentPackId = "";
    /**
     * Requirements object of the chosen package, handed to RequirementChecker.checkRequirements
     * when a payment method is clicked; it stays null in the top-up flow.
     */
    private JsonObject _currentPackRequirement = null;
    /**
     * Time id chosen in TimeTab.selectTime; loadTimes uses it to put focus back on that option
     * when the duration step is shown again.
     */
    private String _currentTimeId = "";
    /**
     * Time id from the "time" extra; loadTimes auto-selects the matching option and then clears
     * it, so that happens at most once.
     */
    private String _targetTimeId = "";
    private int _currentDeviceNum = 0;
    /**
     * Amount sent to the payment requests: the chosen duration's "price" in the package flow, or
     * the chosen "amount" in the top-up flow; it starts at 0.
     */
    private int _currentAmount = 0;
    /**
     * When above 0, nextTab writes it, formatted with thousands separators and the currency
     * string, as the payment step's caption.
     */
    private int _currentRealAmount = 0;
    /**
     * The chosen package's "times" array; TimeTab.loadTimes reads its length without a null check,
     * so a package must be chosen before the duration step shows.
     */
    private JsonObject _currentTimeData = null;
    /**
     * "paymentMethods" array from the latest package or amount list response; PaymentTab builds
     * its method grid from it and does nothing while it is null.
     */
    private JsonObject _currentMethorData = null;
    /**
     * Event stream for the payment page now open; its listeners ignore any callback whose client
     * is no longer this field.
     */
    private EventStreamClient _bankAlive;
    /**
     * Highest step index shown so far; static, so it is shared by every instance of this activity.
     */
    private static int _maxStep = 0;
    /**
     * Steps in display order; _currentTab indexes into this vector and the StepView slots use the
     * same indices.
     */
    private Vector<TabView> _listTab = new Vector<>();
    private int _currentTab;
    /**
     * Taken from the "forMovie" extra with a default of true, so the top-up flow runs unless a
     * caller passes false.
     */
    private boolean _isForMovie;
    /**
     * Payment method ids the chosen package allows; only the package flow filters the method grid
     * by it, matching each method's "id".
     */
    private Vector<Integer> _currentAllowMethod = new Vector<>();

    @Override
    public int layoutId() {
        return LayoutIds.buyPackageActivity;
    }

    @Override
    public boolean canRequestPopup() {
        return false;
    }

    @Override
    public boolean canShowPopup() {
        return false;
    }

    @Override
    protected void onCreated() {
        ((BackgroundView) findViewById(ViewIds.background)).loadBackground();
        // getStringExtra returns null when the caller sent no "from" extra, so _from can be null
        // here.
        _from = getIntent().getStringExtra("from");
        _isForMovie = getIntent().getBooleanExtra("forMovie", true);

        ChannelPlayer.logFacebookEvent("goPurchase");


        // Package flow: refresh the HDCP level on the player's handler 500 ms later rather than
        // inline, then set up the three package steps.
        if (!_isForMovie) {
            ChannelPlayer.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RequirementChecker.reloadHdcpLevel();
                }
            }, 500);
            ((TextView) findViewById(ViewIds.titleText)).setText(TvHelper.getStringRes(StringIds.buyPackageTitle).toUpperCase());
            // Order matters: nextTab assumes the step after TimeTab is the PaymentTab whose
            // caption it fills.
            _listTab.add(new PackageTab(this));
            _listTab.add(new TimeTab(this));
            _listTab.add(new PaymentTab(this));

        } else {
            ((TextView) findViewById(ViewIds.packageHint)).setText("");
            findViewById(ViewIds.summaryPanel).setVisibility(View.GONE);
            ((TextView) findViewById(ViewIds.titleText)).setText(TvHelper.getStringRes(StringIds.topUpTitle).toUpperCase());
            // Amount handed in by the caller; with the default 0 the payment caption stays blank
            // until AmountTab sets a real amount.
            _currentRealAmount = getIntent().getIntExtra("money", 0);
            _listTab.add(new AmountTab(this));
            _listTab.add(new PaymentTab(this));
        }
        // Every tab is added to the container at full size, and the titles are gathered in the
        // same order so StepView slot i labels tab i.
        Vector<String> listTabString = new Vector<>();
        BaseView tabView = (BaseView) findViewById(ViewIds.tabContainer);
        for (int i = 0; i < _listTab.size(); ++i) {
            tabView.addView(_listTab.get(i), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listTabString.add(_listTab.get(i).getTitle());
        }

        ((StepView) findViewById(ViewIds.stepView)).setTab(listTabString);
        // Showing step 0 calls its onShow, which starts that tab's own list load.
        showTab(0);

        // Preselection: when the caller names a package in "choices", the list is fetched here as
        // well, and a matching code skips straight to the duration step.
        if (!_isForMovie) {
            try {
                String choices = getIntent().getStringExtra("choices");
                if (choices != null && choices.length() > 0) {
                    _currentPackId = choices;
                }
                // A missing "time" extra leaves _targetTimeId empty, so loadTimes auto-selects
                // nothing.
                try {
                    String time = getIntent().getStringExtra("time");
                    if (time != null && time.length() > 0) {
                        _targetTimeId = time;
                    }
                } catch (Exception e) {

                }

                // Runs alongside the load that PackageTab.onShow started from showTab(0); each
                // response writes _currentMethorData.
                ApiRequests.checkRemoteScripts(this, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean error, int responseCode, ResponseInfo response, JsonObject responseData) {
                        ChannelPlayer.log("responseCode: " + responseCode + "\n responseData: " + responseData);
                        hideLoading();
                        // Any non-200 response is dropped here with no retry or error message.
                        if (responseCode == 200) {
                            _currentMethorData = responseData.getObject("paymentMethods");

                            JsonObject data = responseData.getObject("data");
                            for (int i = 0; i < data.length(); ++i) {
                                if (_currentPackId.equals(data.getObject(i).getString("code"))) {
                                    // Jumps ahead only while the user is still on the first step,
                                    // so a late response does not move someone who already went
                                    // on.
                                    if (_currentTab == 0) {
                                        JsonObject cur = data.getObject(i);
                                        showDetail(cur);
                                        // Fills the same shared fields as
                                        // PackageTab.selectPackage, and also sets the package
                                        // step's caption to the package "name".
                                        _listTab.get(0).setName(cur.getString("name"));
                                        _currentTimeData = cur.getObject("times");
                                        _currentPackId = cur.getString("code");
                                        _currentPackRequirement = cur.getObject("requirements");
                                        _currentDeviceNum = cur.getInt("deviceNumber");

                                        // Same "allowMethods" parsing as selectPackage; a package
                                        // without the key leaves no allowed methods.
                                        _currentAllowMethod = new Vector<>();
                                        if (cur.has("allowMethods")) {
                                            JsonObject allowMethods = cur.getObject("allowMethods");
                                            for (int j = 0; j < allowMethods.length(); j++) {
                                                _currentAllowMethod.add(allowMethods.getInt(j));
                                            }
                                        }
                                        nextTab();
                                    }
                                    // Stops at the first entry whose "code" matches; later
                                    // duplicates are ignored.
                                    break;
                                }
                            }
                        }

                    }
                });
            } catch (Exception e) {

            }

        }
    }

    /**
     * Moves one step forward and labels a following PaymentTab with the real amount first. Must
     * not be called on the last step: _listTab.get(_currentTab + 1) would be out of range there.
     */
    private void nextTab() {
        if (_listTab.get(_currentTab + 1) instanceof PaymentTab && _currentRealAmount > 0) {
            ((PaymentTab) _listTab.get(_currentTab + 1)).setName(TvHelper.formatThousands(_currentRealAmount) + TvHelper.getStringRes(StringIds.currency));
        }
        showTab(_currentTab + 1);
    }

    /**
     * showTab ignores an index below 0, so on the first step this does nothing.
     */
    private void backTab() {
        showTab(_currentTab - 1);
    }

    /**
     * Indices outside 0 to size - 1 are ignored, leaving the current step on screen.
     */
    private void showTab(int indexTab) {
        if (indexTab < _listTab.size() && indexTab >= 0) {
            if (_maxStep < indexTab) {
                _maxStep = indexTab;
            }
            // In the top-up flow the summary panel is hidden on the amount step and shown on later
            // steps.
            if (_isForMovie) {
                findViewById(ViewIds.summaryPanel).setVisibility(indexTab == 0 ? View.GONE : View.VISIBLE);
            }
            _currentTab = indexTab;

            // Passed steps show their chosen name, the current step shows its name only when it is
            // a PaymentTab, and later steps stay blank; e.g. at index 2 of the package flow the
            // three captions are the package name, the month text and the payment caption.
            for (int i = 0; i < _listTab.size(); ++i) {
                ((StepView) findViewById(ViewIds.stepView)).setStepText(i, i >= indexTab ? (i == indexTab && _listTab.get(i) instanceof PaymentTab ? _listTab.get(i).getName() : "") : _listTab.get(i).getName());
                _listTab.get(i).setVisibility(i == indexTab ? View.VISIBLE : View.GONE);
            }
            // onShow runs after the visibility change, so a tab can focus its own grid, and before
            // the StepView index moves.
            _listTab.get(indexTab).onShow();
            ((StepView) findViewById(ViewIds.stepView)).setIndex(indexTab);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // Back first goes to the visible tab (PaymentTab uses it to leave a sub-state), then to
        // the previous step, and only on step 0 reaches the default handling.
        if (FocusableView.isBackKey(keyCode)) {
            if (_listTab.get(_currentTab).handleBack()) {
                return true;
            }
            if (_currentTab > 0) {
                backTab();
                return true;
            }
        }
        return super.onKeyDown(keyCode);
    }

    @Override
    public void finish() {
        // Screens are refreshed after every finish, including cancel paths, not only after a
        // successful purchase.
        super.finish();
        AuthManager.refreshAllScreens();
    }

    @Override
    protected void onDestroy() {
        // The stream is closed on both stop and destroy, so one client can get handleClose twice.
        if (_bankAlive != null) {
            _bankAlive.handleClose();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        if (_bankAlive != null) {
            _bankAlive.handleClose();
        }
        super.onStop();
    }


    /**
     * Fills the detail panel for a package, amount, duration or method object; the price text
     * changes only when the object has a "price" key, otherwise the previous price stays, while
     * the description is always replaced.
     */
    public void showDetail(JsonObject cur) {
        if (cur.has("price")) {
            ((TextView) findViewById(ViewIds.priceText)).setText(TvHelper.formatThousands(cur.getInt("price")) + TvHelper.getStringRes(StringIds.currency));
        }
        ((TextView) findViewById(ViewIds.descriptionText)).setText(cur.getString("description"));
    }

    /**
     * Base for one step: "loaded" marks a completed list load, and "name" is the caption StepView
     * shows once the user has passed the step.
     */
    abstract class TabView extends BaseView {

        protected boolean loaded = false;
        protected String name = "";

        public TabView(Context context) {
            super(context);
        }

        public abstract String getTitle();

        public abstract String getName();

        public void onShow() {

        }

        /**
         * Returning false lets the activity go back a step or close.
         */
        public boolean handleBack() {
            return false;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Top-up step: lists the server's amounts as tiles, and choosing one sets the amount, the real
     * amount and the step caption.
     */
    class AmountTab extends TabView {
        public AmountTab(Context context) {
            super(context);
            TvHelper.inflateView(getContext(), LayoutIds.gridTab, this);
        }

        /**
         * Server amount entries in grid order; grid positions index straight into this vector.
         */
        private Vector<JsonObject> amounts = new Vector<>();

        @Override
        public String getTitle() {
            return getString(StringIds.tabAmount);
        }

        /**
         * Counts failed loads; the third failure shows the server error instead of retrying, and
         * the counter is not reset after a success.
         */
        int retryCount = 0;

        /**
         * Fetches the amount list with ApiRequests.bestList, stores its "paymentMethods", then
         * rebuilds the grid from "moneys".
         */
        private void loadAmounts() {
            showLoading();
            ApiRequests.bestList(BuyPackageActivity.this, new ResponseCallback() {
                @Override
                public void onResponse(boolean error, int responseCode, ResponseInfo responseInfo, JsonObject responseData) {
                    hideLoading();
                    if (responseCode == 200) {
                        loaded = true;
                        outer()._currentMethorData = responseData.getObject("paymentMethods");
                        JsonObject data = responseData.getObject("moneys");
                        amounts.clear();
                        for (int i = 0; i < data.length(); ++i) {
                            amounts.add(data.getObject(i));
                            // An entry whose "amount" equals _currentAmount, which starts at 0, is
                            // taken at once: it sets the real amount and caption and advances
                            // before the grid is built.
                            if (_currentAmount == amounts.get(i).getInt("amount")) {
                                outer()._currentRealAmount = amounts.get(i).getInt("realAmount");
                                name = TvHelper.getStringRes(StringIds.amountPrefix) + " " + TvHelper.formatThousands(amounts.get(i).getInt("amount"));
                                nextTab();
                            }
                        }

                        // Clicking a tile records its amount and real amount; e.g. amount 100000
                        // with realAmount 120000 gives the caption "<prefix> " plus
                        // formatThousands(100000), and nextTab labels the payment step with
                        // formatThousands(120000) plus the currency string.
                        TVHorizonGridView grid = findViewById(ViewIds.grid);
                        grid.setItemClick(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                outer()._currentAmount = amounts.get(position).getInt("amount");
                                name = TvHelper.getStringRes(StringIds.amountPrefix) + " " + TvHelper.formatThousands(amounts.get(position).getInt("amount"));
                                outer()._currentRealAmount = amounts.get(position).getInt("realAmount");
                                nextTab();
                            }
                        });
                        // Tiles are built on demand by this adapter, with 1 passed as the column
                        // count.
                        grid.setAdapterWithColumns(new TVGridView.GridAdapter() {
                            @Override
                            public int getCount() {
                                return amounts.size();
                            }

                            @Override
                            public int getDefaultWidth() {
                                // Tile size is 322 by 238 base units, scaled to the screen by
                                // ScreenScaler.
                                return ScreenScaler.scaleSize(322);
                            }

                            @Override
                            public int getDefaultHeight() {
                                return ScreenScaler.scaleSize(238);
                            }

                            @Override
                            public View newView(int position) {
                                BaseView item = (BaseView) TvHelper.inflateView(getContext(), LayoutIds.gridItem, null);
                                ((BaseTextView) item.findViewById(ViewIds.itemName)).setText(TvHelper.getStringRes(StringIds.amountPrefix) + " " + TvHelper.formatThousands(amounts.get(position).getInt("amount")));
                                ((BaseTextView) item.findViewById(ViewIds.itemInfo)).setText(TvHelper.formatThousands(amounts.get(position).getInt("realAmount")) + getString(StringIds.currency));
                                // "hot" equal to 1 shows the HOT badge; any other value hides it.
                                if (amounts.get(position).getInt("hot") == 1) {
                                    ((BaseTextView) item.findViewById(ViewIds.itemHot)).setVisibility(View.VISIBLE);
                                    ((BaseTextView) item.findViewById(ViewIds.itemHot)).setText("HOT");
                                } else {
                                    ((BaseTextView) item.findViewById(ViewIds.itemHot)).setVisibility(View.GONE);
                                }

                                // Focus raises the tile above its neighbours, swaps in the
                                // gradient background and shows the amount in the detail panel;
                                // losing focus restores the default background.
                                item.setFocusViewListener(new FocusListener() {
                                    @Override
                                    public void onFocusGained() {
                                        item.bringToFront();
                                        item.findViewById(ViewIds.itemBackground).setBackground(ButtonDrawables.tinyGradient());
                                        outer().showDetail(amounts.get(position));
                                    }

                                    @Override
                                    public void onFocusLost() {
                                        item.findViewById(ViewIds.itemBackground).setBackgroundResource(DrawableIds.gridItemBackground);
                                    }
                                });
                                return item;
                            }
                        }, 1);
                        grid.refresh();

                        // Focus starts on the first tile when the list is not empty.
                        if (amounts.size() > 0) {
                            grid.focusItem(0, false);
                        }
                    } else {
                        // A failed load clears the flag and retries up to the retryCount limit.
                        loaded = false;
                        if (++retryCount < 3) {
                            loadAmounts();
                        } else {
                            ChannelPlayer.showError(responseData);
                        }
                    }
                }
            });
        }

        /**
         * Gives the nested anonymous classes the activity, since "this" inside them is the
         * callback object.
         */
        final BuyPackageActivity outer() {
            return BuyPackageActivity.this;
        }

        /**
         * Loads only until one load succeeds; later showings reuse the grid that is already built.
         */
        @Override
        public void onShow() {
            super.onShow();
            if (!loaded) {
                loadAmounts();
            }
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * Package step: lists the packages from the remote list, focuses the preselected code, and on
     * click stores the package's data in the activity.
     */
    class PackageTab extends TabView {

        public PackageTab(Context context) {
            super(context);
            TvHelper.inflateView(getContext(), LayoutIds.gridTab, this);
        }

        /**
         * Server package entries in grid order; grid positions index straight into this vector.
         */
        private Vector<JsonObject> packages = new Vector<>();

        @Override
        public String getTitle() {
            return getString(StringIds.tabPackage);
        }

        /**
         * Counts failed loads; the third failure shows the server error and the counter is never
         * reset.
         */
        int retryCount = 0;

        /**
         * Copies the package's code, requirements, name, "times" and "deviceNumber" into shared
         * state, then rebuilds the allowed method ids from scratch so an earlier package's list is
         * never kept.
         */
        private void selectPackage(int position) {
            _currentPackId = packages.get(position).getString("code");
            _currentPackRequirement = packages.get(position).getObject("requirements");
            name = packages.get(position).getString("name");
            _currentTimeData = packages.get(position).getObject("times");
            _currentDeviceNum = packages.get(position).getInt("deviceNumber");

            JsonObject cur =  packages.get(position);

            _currentAllowMethod = new Vector<>();
            if (cur.has("allowMethods")) {
                JsonObject allowMethods = cur.getObject("allowMethods");
                for (int j = 0; j < allowMethods.length(); j++) {
                    _currentAllowMethod.add(allowMethods.getInt(j));
                }
            }

            nextTab();
        }

        /**
         * Fetches the package list with ApiRequests.checkRemoteScripts, keeps its
         * "paymentMethods", and rebuilds the grid with focus on the preselected package.
         */
        private void loadPackages() {
            showLoading();
            ApiRequests.checkRemoteScripts(BuyPackageActivity.this, new ResponseCallback() {
                @Override
                public void onResponse(boolean error, int responseCode, ResponseInfo responseInfo, JsonObject responseData) {
                    ChannelPlayer.log("responseCode: " + responseCode + "\n responseData: " + responseData);
                    hideLoading();
                    if (responseCode == 200) {
                        loaded = true;
                        JsonObject data = responseData.getObject("data");
                        packages.clear();
                        outer()._currentMethorData = responseData.getObject("paymentMethods");
                        int currentIndex = -1;
                        for (int i = 0; i < data.length(); ++i) {
                            packages.add(data.getObject(i));
                            // Focus goes to the first entry whose "code" equals _currentPackId. With
                            // no match, it goes to the first item.
                            if (_currentPackId.equals(packages.get(i).getString("code"))
                                    && currentIndex == -1) {
                                currentIndex = i;
                            }
                        }
                        if (currentIndex == -1) {
                            currentIndex = 0;
                        }

                        // Any click goes through selectPackage, which advances to the duration
                        // step.
                        TVHorizonGridView grid = findViewById(ViewIds.grid);
                        grid.setItemClick(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                selectPackage(position);
                            }
                        });
                        grid.setAdapterWithColumns(new TVGridView.GridAdapter() {
                            @Override
                            public int getCount() {
                                return packages.size();
                            }

                            @Override
                            public int getDefaultWidth() {
                                return ScreenScaler.scaleSize(322);
                            }

                            @Override
                            public int getDefaultHeight() {
                                return ScreenScaler.scaleSize(238);
                            }

                            @Override
                            public View newView(int position) {
                                BaseView item = (BaseView) TvHelper.inflateView(getContext(), LayoutIds.gridItem, null);
                                ((BaseTextView) item.findViewById(ViewIds.itemName)).setText(packages.get(position).getString("name"));
                                ((BaseTextView) item.findViewById(ViewIds.itemInfo)).setText(TvHelper.formatThousands(packages.get(position).getInt("price")) + getString(StringIds.currency));
                                // "hot" equal to 1 shows the HOT badge; any other value hides it.
                                if (packages.get(position).getInt("hot") == 1) {
                                    ((BaseTextView) item.findViewById(ViewIds.itemHot)).setVisibility(View.VISIBLE);
                                    ((BaseTextView) item.findViewById(ViewIds.itemHot)).setText("HOT");
                                } else {
                                    ((BaseTextView) item.findViewById(ViewIds.itemHot)).setVisibility(View.GONE);
                                }

                                // Focus raises the tile, swaps in the gradient background and
                                // shows the package's price and description.
                                item.setFocusViewListener(new FocusListener() {
                                    @Override
                                    public void onFocusGained() {
                                        item.bringToFront();
                                        item.findViewById(ViewIds.itemBackground).setBackground(ButtonDrawables.tinyGradient());
                                        outer().showDetail(packages.get(position));
                                    }

                                    @Override
                                    public void onFocusLost() {
                                        item.findViewById(ViewIds.itemBackground).setBackgroundResource(DrawableIds.gridItemBackground);
                                    }
                                });
                                return item;
                            }
                        }, 1);
                        grid.refresh();

                        if (packages.size() > 0) {
                            grid.focusItem(currentIndex, false);
                        }
                        // The detail panel follows the grid's focus; when getCurrentFocus is out
                        // of range, e.g. -1, it falls back to the first package.
                        if (packages.size() > grid.getCurrentFocus() && grid.getCurrentFocus() >= 0) {
                            outer().showDetail(packages.get(grid.getCurrentFocus()));
                        } else if (packages.size() > 0) {
                            outer().showDetail(packages.get(0));
                        }
                    } else {
                        // A failed load clears the flag and retries up to the retryCount limit.
                        loaded = false;
                        if (++retryCount < 3) {
                            loadPackages();
                        } else {
                            ChannelPlayer.showError(responseData);
                        }

                    }
                }
            });
        }

        final BuyPackageActivity outer() {
            return BuyPackageActivity.this;
        }

        /**
         * On the first showing "packages" is still empty, so the detail panel is filled by the
         * load callback; on later showings the focused package is shown at once.
         */
        @Override
        public void onShow() {
            super.onShow();
            if (!loaded) {
                loadPackages();
            }
            TVHorizonGridView grid = findViewById(ViewIds.grid);
            if (packages.size() > grid.getCurrentFocus() && grid.getCurrentFocus() >= 0) {
                showDetail(packages.get(grid.getCurrentFocus()));
            } else if (packages.size() > 0) {
                showDetail(packages.get(0));
            }
            // This step shows the package hint and hides the time hint; TimeTab.onShow does the
            // reverse.
            BuyPackageActivity.this.findViewById(ViewIds.packageHint).setVisibility(View.VISIBLE);
            BuyPackageActivity.this.findViewById(ViewIds.timeHint).setVisibility(View.GONE);
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * Duration step: builds its tiles from the chosen package's "times" array without a network
     * call, and a selection sets the time id, price and caption.
     */
    class TimeTab extends TabView {

        public TimeTab(Context context) {
            super(context);
            TvHelper.inflateView(getContext(), LayoutIds.timeTab, this);
        }

        /**
         * Package code seen on the last showing, compared with _currentPackId to spot a package
         * change.
         */
        private String lastPackId = "";
        private Vector<JsonObject> timeOptions = new Vector<>();

        @Override
        public String getTitle() {
            return getString(StringIds.tabTime);
        }

        int retryCount = 0;

        /**
         * Rebuilds the options from _currentTimeData. Without a break, the last option matching
         * _currentTimeId gets focus (default 0), and the last one matching _targetTimeId is
         * auto-selected.
         */
        private void loadTimes() {
            loaded = true;
            JsonObject times = _currentTimeData;
            timeOptions.clear();
            selectedIndex = -1;
            int currentIndex = 0;
            for (int i = 0; i < times.length(); ++i) {
                timeOptions.add(times.getObject(i));

                if (_currentTimeId.equals(timeOptions.get(i).getString("time"))) {
                    currentIndex = i;
                }
                if (_targetTimeId.equals(timeOptions.get(i).getString("time"))) {
                    selectedIndex = i;
                }
            }
            // Clearing the target means a return to this step never auto-selects again.
            _targetTimeId = "";
            if (selectedIndex >= 0) {
                // Auto-selection waits 100 ms so the grid below is built before selectTime
                // advances to payment.
                ChannelPlayer.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        outer().showDetail(timeOptions.get(selectedIndex));
                        selectTime(selectedIndex);
                    }
                }, 100);
            }

            TVHorizonGridView grid = findViewById(ViewIds.grid);
            grid.setItemClick(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectTime(position);
                }
            });
            grid.setAdapterWithColumns(new TVGridView.GridAdapter() {
                @Override
                public int getCount() {
                    return timeOptions.size();
                }

                @Override
                public int getDefaultWidth() {
                    return ScreenScaler.scaleSize(322);
                }

                @Override
                public int getDefaultHeight() {
                    return ScreenScaler.scaleSize(238);
                }

                @Override
                public View newView(int position) {
                    BaseView item = (BaseView) TvHelper.inflateView(getContext(), LayoutIds.gridItem, null);
                    ((BaseTextView) item.findViewById(ViewIds.itemName)).setText(formatTime(position));
                    ((BaseTextView) item.findViewById(ViewIds.itemInfo)).setText(timeOptions.get(position).getString("info"));
                    // When "info" is blank, the name is centred in the tile instead of sitting
                    // above an empty line.
                    if (((BaseTextView) item.findViewById(ViewIds.itemInfo)).getText().toString().trim().length() == 0) {
                        RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams) ((BaseTextView) item.findViewById(ViewIds.itemName)).getLayoutParams();
                        lp.topMargin = 0;
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        ((BaseTextView) item.findViewById(ViewIds.itemName)).setLayoutParams(lp);
                    }
                    ((BaseTextView) item.findViewById(ViewIds.itemHot)).setVisibility(View.GONE);

                    item.setFocusViewListener(new FocusListener() {
                        @Override
                        public void onFocusGained() {
                            item.findViewById(ViewIds.itemBackground).setBackground(ButtonDrawables.tinyGradient());
                            outer().showDetail(timeOptions.get(position));
                        }

                        @Override
                        public void onFocusLost() {
                            item.findViewById(ViewIds.itemBackground).setBackgroundResource(DrawableIds.gridItemBackground);
                        }
                    });
                    return item;
                }
            }, 1);
            grid.refresh();

            // Focus goes to the previously chosen duration, or to the first option.
            if (timeOptions.size() > 0) {
                grid.focusItem(currentIndex, false);
            }
            if (timeOptions.size() > grid.getCurrentFocus() && grid.getCurrentFocus() >= 0) {
                outer().showDetail(timeOptions.get(grid.getCurrentFocus()));
            } else if (timeOptions.size() > 0) {
                outer().showDetail(timeOptions.get(0));
            }
        }

        /**
         * The price becomes both the sent amount and the real amount; e.g. "price" 150000 makes
         * nextTab caption the payment step as formatThousands(150000) plus the currency string.
         */
        private void selectTime(int position) {
            _currentTimeId = timeOptions.get(position).getString("time");
            name = formatTime(position);
            _currentAmount = timeOptions.get(position).getInt("price");
            _currentRealAmount = _currentAmount;
            nextTab();
        }

        /**
         * Caption is the "month" count, a space and the month string, e.g. 6 gives "6 " followed
         * by that string.
         */
        private String formatTime(int position) {
            return timeOptions.get(position).getInt("month") + " " + TvHelper.getStringRes(StringIds.month);
        }

        final BuyPackageActivity outer() {
            return BuyPackageActivity.this;
        }

        /**
         * Kept as a field because the delayed auto-select Runnable reads it after loadTimes
         * returns; loadTimes resets it to -1 first.
         */
        int selectedIndex;

        /**
         * loadTimes runs on every showing whatever the flag says, so the grid always reflects the
         * current _currentTimeData; the check only records the package code.
         */
        @Override
        public void onShow() {
            super.onShow();
            if (!loaded || !lastPackId.equals(_currentPackId)) {
                loaded = false;
                lastPackId = _currentPackId;
            }
            loadTimes();

            BuyPackageActivity.this.findViewById(ViewIds.packageHint).setVisibility(View.GONE);
            BuyPackageActivity.this.findViewById(ViewIds.timeHint).setVisibility(View.VISIBLE);
        }

        @Override
        public String getName() {
            return name;
        }
    }


    /**
     * Payment step: a small state machine over the method list, the card serial and PIN form, and
     * an embedded payment page.
     */
    class PaymentTab extends TabView {

        /**
         * PROMPT only passes through: showState shows the card prompt and at once moves to FORM.
         * FORM takes the serial, CONFIRM takes the PIN, and WEB shows the payment page.
         */
        private final int STATE_METHODS = 0;
        private final int STATE_PROMPT = 1;
        private final int STATE_FORM = 2;
        private final int STATE_CONFIRM = 3;
        private final int STATE_WEB = 5;
        /**
         * Starts on the method list; handleBack maps each state to the one it returns to.
         */
        private int state = STATE_METHODS;


        public PaymentTab(Context context) {
            super(context);
            TvHelper.inflateView(getContext(), LayoutIds.paymentTab, this);
            // Built once in onCreated, when the package flow has no allowed methods yet, so the
            // list shown here is redone by onShow through resetTab.
            showState(STATE_METHODS);
            refresh();

        }

        /**
         * Switches the panel to a state. The summary panel is hidden first and shown again only
         * for the method list.
         */
        private void showState(int state) {
            // Drops the reference to the current event stream, so that client's listener calls
            // fail their identity check and are ignored.
            _bankAlive = null;
            BuyPackageActivity.this.findViewById(ViewIds.summaryPanel).setVisibility(GONE);
            // Leaving PROMPT (that is, entering FORM through it) wipes any serial and PIN typed
            // earlier.
            if (this.state == STATE_PROMPT) {
                ((TextView) findViewById(ViewIds.cardPinText)).setText("");
                ((TextView) findViewById(ViewIds.cardSerialText)).setText("");
            }

            this.state = state;
            if (state != STATE_WEB && _bankAlive != null) {
                _bankAlive.handleClose();
            }

            // WEB: shows only the web container and asks the server for a payment link that
            // matches the flow and paymentType.
            if (state == STATE_WEB) {
                findViewById(ViewIds.webContainer).setVisibility(View.VISIBLE);
                findViewById(ViewIds.methodContainer).setVisibility(View.GONE);
                findViewById(ViewIds.cardContainer).setVisibility(View.GONE);
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
                findViewById(ViewIds.paymentHeader).setVisibility(View.GONE);


                if (_isForMovie) {
                    // Top-up flow: type 4 and type 2 each call their own request with
                    // _currentAmount; a 200 response opens "link" with "expire" seconds (default
                    // 60) before the page is dropped.
                    if (paymentType == 4) {
                        ApiRequests.getListMessage(getContext(), _currentAmount, new ResponseCallback() {
                            @Override
                            public void onResponse(boolean error, int responseCode, ResponseInfo responseInfo, JsonObject responseData) {

                                if (responseCode == 200) {
                                    loadPaymentUrl(responseData.getString("link"), responseData.getIntOrDefault("expire", 60));
                                } else {
                                    // On failure, handleBack in WEB state cancels the timeout and
                                    // returns to the method list, and then the server error is
                                    // shown.
                                    handleBack();
                                    ChannelPlayer.showError(responseData);
                                }


                            }
                        });
                    } else if (paymentType == 2) {
                        ApiRequests.fetchMessages(getContext(), _currentAmount, new ResponseCallback() {
                            @Override
                            public void onResponse(boolean error, int responseCode, ResponseInfo responseInfo, JsonObject responseData) {

                                if (responseCode == 200) {
                                    loadPaymentUrl(responseData.getString("link"), responseData.getIntOrDefault("expire", 60));
                                } else {
                                    handleBack();
                                    ChannelPlayer.showError(responseData);
                                }
                            }
                        });
                    }


                } else {
                    // Package flow: type 4 and type 2 each call their own request with the package
                    // code, time id and device count; the response handling matches the top-up
                    // flow.
                    if (paymentType == 4) {
                        ApiRequests.getScheduleForChannel2(getContext(), _currentPackId, _currentTimeId, _currentDeviceNum, new ResponseCallback() {
                            @Override
                            public void onResponse(boolean error, int responseCode, ResponseInfo responseInfo, JsonObject responseData) {
                                if (responseCode == 200) {
                                    loadPaymentUrl(responseData.getString("link"), responseData.getIntOrDefault("expire", 60));
                                } else {
                                    handleBack();
                                    ChannelPlayer.showError(responseData);
                                }
                            }
                        });
                    } else if (paymentType == 2) {
                        ApiRequests.reportVideoWatchedForId(getContext(), _currentPackId, _currentTimeId, _currentDeviceNum, new ResponseCallback() {
                            @Override
                            public void onResponse(boolean error, int responseCode, ResponseInfo responseInfo, JsonObject responseData) {
                                if (responseCode == 200) {
                                    loadPaymentUrl(responseData.getString("link"), responseData.getIntOrDefault("expire", 60));
                                } else {
                                    handleBack();
                                    ChannelPlayer.showError(responseData);
                                }
                            }
                        });
                    }

                }

            } else if (state == STATE_METHODS) {
                // METHODS: shows the summary panel and the method grid, and hides the page and
                // card views.
                BuyPackageActivity.this.findViewById(ViewIds.summaryPanel).setVisibility(VISIBLE);
                findViewById(ViewIds.webContainer).setVisibility(View.GONE);
                findViewById(ViewIds.methodContainer).setVisibility(View.VISIBLE);
                findViewById(ViewIds.cardContainer).setVisibility(View.GONE);

                // The top-up flow lists every method. The package flow keeps only those whose "id"
                // is in _currentAllowMethod, in server order; e.g. ids [1, 2, 4, 5] with allowed
                // [2, 5] give [2, 5].
                if (_currentMethorData != null) {
                    JsonObject listMethods;
                    if (_isForMovie) {
                        listMethods = _currentMethorData;
                    } else {
                        // Starts from an empty JSON array so matching method objects can be added.
                        listMethods = new JsonObject("[]");
                        for (int i = 0; i < _currentMethorData.length(); i++) {
                            JsonObject method = _currentMethorData.getObject(i);
                            if (_currentAllowMethod.contains(method.getInt("id"))) {
                                listMethods.add(method);
                            }
                        }
                    }

                    for (int i = 0; i < listMethods.length(); i++) {
                        TVHorizonGridView grid = (TVHorizonGridView) findViewById(ViewIds.grid);
                        // MethodAdapter draws one tile per kept method and shows it in the detail
                        // panel on focus.
                        grid.setAdapterWithColumns(new MethodAdapter(this, listMethods), 1);
                        // Final copy so the click listener can read the filtered list.
                        final JsonObject methodList = listMethods;
                        grid.setItemClick(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                // Each click goes through RequirementChecker with the package's
                                // requirements (null in the top-up flow) and a Runnable holding
                                // the action of the clicked method.
                                RequirementChecker.checkRequirements(_currentPackRequirement, new Runnable() {
                                    @Override
                                    public void run() {
                                        ChannelPlayer.log("checkRequirement: adssad");
                                        JsonObject method = methodList.getObject(position);
                                        int methodId = method.getInt("id");
                                        // Ids 2 and 4 fetch a payment link through
                                        // showState(STATE_WEB); id 1 opens the card form; id 5
                                        // opens the method's own "url"; id 3 does nothing.
                                        if (methodId == 2) {


                                            paymentType = 2;
                                            showState(STATE_WEB);
                                        } else if (methodId == 4) {

                                            paymentType = 4;
                                            showState(STATE_WEB);
                                        } else if (methodId == 1) {
                                            // The method's "extra" object is kept as a string and
                                            // sent with the card serial and PIN.
                                            extraData = method.getObject("extra").toString();
                                            showState(STATE_PROMPT);
                                        } else if (methodId == 3) {
                                        } else if (methodId == 5) {
                                            findViewById(ViewIds.webContainer).setVisibility(View.VISIBLE);
                                            findViewById(ViewIds.methodContainer).setVisibility(View.GONE);
                                            findViewById(ViewIds.cardContainer).setVisibility(View.GONE);

                                            String u = method.getString("url");
                                            String url;
                                            if (!_isForMovie) {
                                                // Uri.Builder encodes each query value; the package
                                                // flow sends the token, package code, time id and
                                                // device count.
                                                url = Uri.parse(u).buildUpon()
                                                        .appendQueryParameter("accessToken", TvHelper.getToken())
                                                        .appendQueryParameter("packageCode", _currentPackId)
                                                        .appendQueryParameter("time", _currentTimeId)
                                                        .appendQueryParameter("deviceNumber", _currentDeviceNum + "")
                                                        .build().toString();
                                            } else {
                                                // The top-up flow sends the token and amount
                                                // instead.
                                                url = Uri.parse(u).buildUpon()
                                                        .appendQueryParameter("accessToken", TvHelper.getToken())
                                                        .appendQueryParameter("amount", _currentAmount + "")
                                                        .build().toString();
                                            }

                                            // Sets WEB directly rather than through showState, so
                                            // no link request is made, while back handling and the
                                            // timeout still treat the page as open.
                                            PaymentTab.this.state = STATE_WEB;
                                            loadPaymentUrl(url, method.getIntOrDefault("expire", 60));
                                        }
                                    }
                                }, null);
                            }
                        });
                    }
                }


                ((BaseView) findViewById(ViewIds.methodContainer)).refresh();
            } else if (state == STATE_PROMPT) {
                // PROMPT: shows the card container with the prompt, resets the form, then moves
                // straight to FORM.
                findViewById(ViewIds.webContainer).setVisibility(View.GONE);
                findViewById(ViewIds.methodContainer).setVisibility(View.GONE);
                findViewById(ViewIds.cardContainer).setVisibility(View.VISIBLE);
                findViewById(ViewIds.cardPrompt).setVisibility(View.VISIBLE);
                findViewById(ViewIds.cardForm).setVisibility(View.GONE);
                ((BaseView) findViewById(ViewIds.cardPrompt)).refresh();
                ((BaseView) findViewById(ViewIds.cardForm)).reset();
                showState(STATE_FORM);
            } else {
                // FORM and CONFIRM share one layout; only the target field, the dimming and the
                // back label differ.
                findViewById(ViewIds.webContainer).setVisibility(View.GONE);
                findViewById(ViewIds.cardPrompt).setVisibility(View.GONE);
                findViewById(ViewIds.cardForm).setVisibility(View.VISIBLE);
                ((BaseView) findViewById(ViewIds.cardPrompt)).reset();
                ((BaseView) findViewById(ViewIds.cardForm)).refresh();

                ((TVBaseButton) findViewById(ViewIds.cardBackButton)).setNextFocus(((TVBaseButton) findViewById(ViewIds.cardNextButton)), true);
                ((TVTextInput) findViewById(ViewIds.cardInput)).setNextFocus(((TVBaseButton) findViewById(ViewIds.cardNextButton)), true);
                ((TVBaseButton) findViewById(ViewIds.cardBackButton)).setTopFocus(((TVTextInput) findViewById(ViewIds.cardInput)));

                ((TVBaseButton) findViewById(ViewIds.cardBackButton)).setOnClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TVBaseButton) findViewById(ViewIds.cardBackButton)).reset();
                        handleBack();
                    }
                });

                ((TVBaseButton) findViewById(ViewIds.cardNextButton)).setOnClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In FORM, Next needs a non-empty serial before moving to CONFIRM; in
                        // CONFIRM it needs both serial and PIN before posting them.
                        if (PaymentTab.this.state == STATE_FORM) {
                            if (((TextView) findViewById(ViewIds.cardSerialText)).getText().toString().length() > 0) {
                                showState(STATE_CONFIRM);
                                ((TVBaseButton) findViewById(ViewIds.cardNextButton)).reset();
                            } else {
                                ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.fieldRequired));
                            }

                        } else {

                            String card = ((TextView) findViewById(ViewIds.cardSerialText)).getText().toString();
                            String pin = ((TextView) findViewById(ViewIds.cardPinText)).getText().toString();
                            if (card.length() == 0 || pin.length() == 0) {
                                ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.fieldRequired));
                            } else {
                                ChannelPlayer.showLoading();

                                if (!_isForMovie) {
                                    // Package flow: posts package, time, device count, serial, PIN
                                    // and the method's extra data; a 200 response goes to
                                    // onPaymentResult, anything else shows the error.
                                    ApiRequests.sendSMSCode(getContext(), _currentPackId, _currentTimeId, _currentDeviceNum, card, pin, extraData, new ResponseCallback() {
                                        @Override
                                        public void onResponse(boolean error, int responseCode, ResponseInfo responseInfo, JsonObject responseData) {
                                            ChannelPlayer.hideLoading();
                                            if (responseCode == 200) {
                                                onPaymentResult(responseData);
                                            } else {
                                                ChannelPlayer.showError(responseData);
                                            }

                                        }
                                    });
                                } else {
                                    // Top-up flow: posts the amount in place of the package
                                    // details, with the same response handling.
                                    ApiRequests.sendSMSCode2(getContext(), _currentAmount, card, pin, extraData, new ResponseCallback() {
                                        @Override
                                        public void onResponse(boolean error, int responseCode, ResponseInfo responseInfo, JsonObject responseData) {
                                            ChannelPlayer.hideLoading();
                                            if (responseCode == 200) {
                                                onPaymentResult(responseData);
                                            } else {
                                                ChannelPlayer.showError(responseData);
                                            }

                                        }
                                    });
                                }

                            }

                        }
                    }
                });

                // FORM sends input to the serial and dims the PIN to 0.3 alpha; CONFIRM does the
                // reverse and relabels the back button.
                if (state == STATE_FORM) {
                    ((TVBaseButton) findViewById(ViewIds.cardBackButton)).setText(TvHelper.getStringRes(StringIds.cancel));
                    findViewById(ViewIds.cardPinText).setAlpha(.3f);
                    findViewById(ViewIds.cardSerialText).setAlpha(1f);

                    ((TVTextInput) findViewById(ViewIds.cardInput)).setTarget(((TextView) findViewById(ViewIds.cardSerialText)));
                } else if (state == STATE_CONFIRM) {
                    ((TVBaseButton) findViewById(ViewIds.cardBackButton)).setText(TvHelper.getStringRes(StringIds.back));
                    findViewById(ViewIds.cardPinText).setAlpha(1f);
                    findViewById(ViewIds.cardSerialText).setAlpha(.3f);

                    ((TVTextInput) findViewById(ViewIds.cardInput)).setTarget(((TextView) findViewById(ViewIds.cardPinText)));
                }
                // Each label copies its text field's alpha so the field being typed in is the one
                // shown at full strength.
                findViewById(ViewIds.cardPinLabel).setAlpha(findViewById(ViewIds.cardPinText).getAlpha());
                findViewById(ViewIds.cardSerialLabel).setAlpha(findViewById(ViewIds.cardSerialText).getAlpha());

            }


        }

        /**
         * Every showing of the step starts again from the method list.
         */
        private void resetTab() {
            showState(STATE_METHODS);
            refresh();
        }

        @Override
        public String getTitle() {
            return getString(StringIds.tabPayment);
        }

        /**
         * Returns true when it handled back inside the step. WEB also cancels the page timeout and
         * closes the stream, PROMPT and FORM go to the method list, and CONFIRM goes back to FORM.
         */
        @Override
        public boolean handleBack() {
            if (state == STATE_METHODS) {
                return false;
            } else if (state == STATE_WEB) {
                ChannelPlayer.getHandler().removeCallbacks(timeoutTask);
                if (_bankAlive != null) {
                    _bankAlive.handleClose();
                }

                showState(STATE_METHODS);
                return true;
            } else if (state == STATE_PROMPT) {
                showState(STATE_METHODS);
                return true;
            } else if (state == STATE_FORM) {
                showState(STATE_METHODS);
                return true;
            } else if (state == STATE_CONFIRM) {
                showState(STATE_FORM);
                return true;
            }

            return super.handleBack();
        }

        @Override
        public void onShow() {
            super.onShow();
            resetTab();
        }

        /**
         * Posted by loadWebPage for "expire" seconds, e.g. 60 gives 60000 ms; if the page is still
         * open it is closed as if back was pressed.
         */
        private Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (state == STATE_WEB) {
                    handleBack();
                }
            }
        };

        /**
         * Refreshes screens, returns RESULT_OK with an Intent, marks _isSuccess and finishes;
         * finish refreshes screens a second time.
         */
        private void finishWithSuccess() {
            AuthManager.refreshAllScreens();
            Intent intent = new Intent();
            intent.setData(Uri.parse(""));
            _isSuccess = true;
            setResult(RESULT_OK, intent);
            finish();
            ChannelPlayer.logFacebookEvent("buyPackage");
        }

        /**
         * The single embedded page; loadWebPage removes the old one from its parent before adding
         * a new one.
         */
        private WebView webView = null;
        /**
         * Set to 2 or 4 by a method click just before showState(STATE_WEB) reads it to choose the
         * link request.
         */
        private int paymentType = 0;

        /**
         * Handles both a card response and a "buy_package" stream message: the card fields are
         * cleared either way, code 0 caches every returned package code for 10 * 60 * 1000 =
         * 600000 ms and finishes, and any other code keeps the step open.
         */
        private void onPaymentResult(JsonObject responseData) {
            int code = responseData.getObject("data").getInt("code");
            JsonObject listPackage = responseData.getObject("data").getObject("packageCode");

            ((TextView) findViewById(ViewIds.cardSerialText)).setText("");
            ((TextView) findViewById(ViewIds.cardPinText)).setText("");
            if (code == 0) {
                if (listPackage != null) {
                    for (int i = 0; i < listPackage.length(); i++) {
                        ChannelCache.addTimedEntry(listPackage.getString(i), 10 * 60 * 1000);
                    }
                }
                finishWithSuccess();
            }
            // Any "message" is shown 1 s later whatever the code, so it still appears after a
            // successful finish.
            if (responseData.getObject("data").has("message")) {
                ChannelPlayer.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChannelPlayer.showTopMessage(responseData.getObject("data").getString("message"));
                    }
                }, 1000);
            }
        }

        /**
         * Stored when method 1 is chosen and sent with both card requests.
         */
        private String extraData = "";

        /**
         * Every server-supplied link opens with notification on, so a purchase message can end the
         * flow.
         */
        private void loadPaymentUrl(String url, int expire) {
            loadWebPage(url, expire, true);
        }

        /**
         * Restarts the timeout (removing it first keeps only one pending), then does the view and
         * stream work in a Runnable posted to the player's handler.
         */
        private void loadWebPage(final String url, int timeout, boolean useNotify) {
            ChannelPlayer.getHandler().removeCallbacks(timeoutTask);
            ChannelPlayer.getHandler().postDelayed(timeoutTask, timeout * 1000);

            ChannelPlayer.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        ((BaseView) webView.getParent()).removeView(webView);
                    }

                    // A new WebView each time, so no page state carries over; it fills the web
                    // container.
                    webView = new WebView(ScreenScaler.activity);
                    BaseView web = ((BaseView) findViewById(ViewIds.webContainer));
                    web.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

                    CookieManager.getInstance().setAcceptCookie(true);
                    // Loading every navigation inside the same WebView and returning true keeps
                    // the payment pages in the embedded view.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });
                    webView.loadUrl(url);


                    if (useNotify) {
                        // The old client's listener is cleared before it is closed, so its
                        // disconnect cannot reset the new page.
                        if (_bankAlive != null) {
                            _bankAlive.setListener(null);
                            _bankAlive.handleClose();
                        }
                        String token = "";
                        // The token is URL-encoded for the query string; if encoding throws, it
                        // stays empty.
                        try {
                            token = URLEncoder.encode(TvHelper.getToken(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // Username, Android id and the app hash key, in this order, are joined by
                        // TvHelper.joinHashed into the hash parameter.
                        Vector<String> hashData = new Vector<>();
                        hashData.add(TvHelper.getPrefString("username_tv", ""));
                        hashData.add(TvHelper.getAndroidId(ScreenScaler.activity));
                        hashData.add(AppConfig.getHashKey());
                        String hash = TvHelper.joinHashed(hashData);

                        // Listen for the server's purchase notification while the payment page is open
                        String notifyUrl = TvHelper.getPrefString("notifyUrl", "") +
                                "?" + "access_token" + "=" + token +
                                "&username=" + TvHelper.getPrefString("username_tv", "") +
                                "&" + AppConfig.getDeviceIdParam() + "=" + TvHelper.getAndroidId(ScreenScaler.activity) +
                                "&" + AppConfig.getHashParam() + "=" + hash +
                                "&" + AppConfig.getVersionParam() + "=" + AppConfig.getVersionCode() +
                                "&" + AppConfig.getPlatformParam() + "=" + TvHelper.getPlatform() +
                                "&" + AppConfig.getPlatformIdParam() + "=" + TvHelper.getPlatformId();

                        // The new client becomes _bankAlive, and each callback below first checks
                        // that it is still that client.
                        _bankAlive = new EventStreamClient(notifyUrl);
                        _bankAlive.setListener(new EventStreamClient.EventStreamListener() {
                            @Override
                            public void onConnected(EventStreamClient client) {
                                // Hides the loading indicator shown before connect; post queues
                                // the work on this tab's view.
                                if (client != _bankAlive) return;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                    }
                                });

                            }

                            @Override
                            public void onMessage(EventStreamClient client, final String data) {
                                // Only messages whose "cmd" is "buy_package" are acted on; bad
                                // JSON or a missing field is printed and ignored.
                                if (client != _bankAlive) return;
                                ChannelPlayer.log("onData " + data);
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JsonObject jsonData = new JsonObject(data);
                                            if (jsonData.getString("cmd").equals("buy_package")) {
                                                hideLoading();
                                                onPaymentResult(jsonData);
                                                // Closes the stream after the result, so no second
                                                // purchase message is handled.
                                                _bankAlive.handleClose();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onDisconnected(EventStreamClient client) {
                                // A drop of the current stream hides loading and returns to the
                                // method list, closing the page view.
                                if (client != _bankAlive) return;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        showState(STATE_METHODS);
                                    }
                                });
                            }
                        });
                        // Loading stays on screen until onConnected or onDisconnected hides it.
                        showLoading();
                        _bankAlive.connect();
                    }

                }
            });
        }

        final BuyPackageActivity outer() {
            return BuyPackageActivity.this;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * Lets code outside the activity set the static "from" value, which onCreated overwrites from
     * the intent.
     */
    public static void setFrom(String from) {
        _from = from;
    }
}
