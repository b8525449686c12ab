/*
 * Shows one category screen as a carousel of tab titles over one shared vertical grid. Each tab's
 * data and paging state live in a TabData, and CategoryRowAdapter always reads the tab at _curTab.
 * onCreated turns the "data" extra into tabs. Focus moves on the carousel are debounced into
 * chooseTab, which loads an empty tab and then sets up the grid in updateDataTab. Row tabs
 * (showType 4) bind each entry to a nested horizontal row and fetch empty rows as focus nears
 * them. Grid tabs (6 and 9) page in more items near the end, and a later resume of the "For you"
 * screen rebuilds the whole screen.
 */
package com.talribex.sctv.tv;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ActivityEventReporter;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;
import com.squareup.picasso.Picasso;
import app.player.AppVersion;
import app.focus.FocusableView;
import app.focus.FocusListener;
import app.ui.widget.CarouselListener;

import com.talribex.sctv.R;
import com.talribex.sctv.activity.BaseActivity;
import com.talribex.sctv.view.BaseImageView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.BackgroundView;
import com.talribex.tv.custom.view.HomeHot;
import com.talribex.tv.custom.view.HomeTitle;
import com.talribex.tv.custom.view.LabelSpotlightView;
import com.talribex.tv.custom.view.ProgressBarPreviewVOD;
import com.talribex.tv.custom.view.TVRecycleGridViewLb;
import com.talribex.tv.custom.view.TVRecycleHGridViewLb;
import com.talribex.tv.custom.view.ViewRank;

import java.util.Vector;

/**
 * Screen state is split between listTab, the two indices tabSelected and _curTab, and the single
 * _cateAdapter. The row adapters are inner classes so that they can read the current tab's
 * recommId when a card is clicked.
 */
public class CategoryActivity extends PopupKeyActivity {

  /**
   * Per-tab state: the loaded entries, the paging cursor (page, recommId, hasMore) and one loading
   * flag. Every request of the tab checks that flag, so a tab runs at most one request at a time.
   * A call made while another request is pending returns at once and never calls its callback.
   */
  private static class TabData {
    private String title;
    private String id;
    /**
     * For row tabs each entry is one row, and its own "data" array holds its cards. For grid tabs
     * (showType 6 or 9) each entry is one card. CategoryRowAdapter reads this vector directly, so
     * every change here needs a matching notify on that adapter before the grid shows it.
     */
    private Vector<JsonObject> items = new Vector<>();
    private int loadOffset;
    /**
     * Last page fetched by loadMore. It starts at 1 because the first page comes from the intent
     * data or from requestMenuPage, so the first loadMore asks for page 2.
     */
    private int page = 1;

    private boolean loading = false;
    /**
     * Starts true so that an empty tab is fetched once. It is cleared when the server reports no
     * more data, and then loadIfEmpty, requestMenuPage and loadMore all stop sending requests.
     */
    private boolean hasMore = true;
    /**
     * Layout switch for the whole tab: 4 means rows, 6 means a 4-column card grid and 9 a 5-column
     * card grid (see updateDataTab). updateData overwrites the constructor value with the
     * response's showType whenever the response has entries.
     */
    private int showType;
    /**
     * Cursor returned by the server and sent back with the next recommendation request. The
     * view-more clicks of the row adapters send it too, read through listTab.get(_curTab).
     */
    private String recommId = "";
    private boolean selected = false;

    /**
     * A new tab starts with no items and hasMore true, so the first loadIfEmpty call on it
     * requests its menu page.
     */
    public TabData(String title, String id, String mixData, int showType) {
      this.title = title;
      this.id = id;
      this.showType = showType;
    }

    /**
     * Replaces rows in place, matched by id, with the fuller copies returned by requestOverview.
     * Rows missing from the response keep their old value. Example: items [a, b] where b has no
     * cards, and a response holding only b2 with the same id as b, give [a, b2]. The caller then
     * re-binds only that position.
     */
    private void fillData(JsonObject data) {
      ChannelPlayer.log("fillData: " + data);
      if (data.hasKey("data")) {
        JsonObject rs = data.getObject("data");
        for (int i = 0; i < rs.length(); i++) {
          // The inner loop stops at the first item with a matching id, so with duplicate ids only
          // the earliest one is replaced.
          for (int j = 0; j < items.size(); j++) {
            String idback = rs.getObjectAt(i).getString("id");
            String id = items.get(j).getString("id");
            ChannelPlayer.log("checkFilldata: " + idback + " -- " + id);
            if (idback.equals(id)) {
              items.set(j, rs.getObjectAt(i));
              ChannelPlayer.log("checkFilldataequa: " + "\n" +items.get(j));
              break;
            }
          }
        }
      }
    }

    /**
     * info is the response's "data" object. Its recommId and hasMore replace the cursor, and its
     * "data" array is appended after the existing items. Appending at the end is what lets
     * CategoryRowAdapter insert only the new range instead of rebinding the whole grid.
     */
    private void appendData(JsonObject info) {
      ChannelPlayer.log("updateDataLoadMore: " + info);
      recommId = info.getString("recommId", "");
      // Any value other than 1 ends paging for this tab.
      hasMore = info.getInt("hasMore") == 1;
      JsonObject data = info.getObject("data");
      if (data.length() > 0) {
        for (int i = 0; i < data.length(); i++) items.add(data.getObjectAt(i));
      }
    }

    /**
     * Appends the first page of a tab. hasMore is read from the first entry, while showType and
     * recommId are read from info itself. An absent or empty "data" leaves the tab unchanged,
     * including hasMore, which stays true.
     */
    private void updateData(JsonObject info) {
      ChannelPlayer.log("updateData: " + info);

      if (info.hasKey("data")) {
        JsonObject data = info.getObject("data");
        if (data.length() > 0) {
          // For grid tabs the paging flag sits on the single wrapper entry whose "data" holds the
          // cards. An entry without the key counts as 0, meaning no more pages.
          hasMore = data.getObjectAt(0).getInt("hasMore", 0) == 1;
          showType = info.getInt("showType", 0);
          recommId = info.getString("recommId", "");
          // grid tabs take the items nested in the first entry, row tabs take the entries themselves
          if(showType == 9 || showType == 6){
            if (data.length() > 0) {
              JsonObject dataChild = data.getObjectAt(0).getObject("data");
              if (dataChild.length() > 0) {
                for (int i = 0; i < dataChild.length(); i++) items.add(dataChild.getObjectAt(i));
              }
            }
          }else{
            if (data.length() > 0) {
              for (int i = 0; i < data.length(); i++) items.add(data.getObjectAt(i));
            }
          }
        }
      }
    }

    /**
     * Returns true when the tab is empty and may still have data, after handing off to
     * requestMenuPage. chooseTab then waits for the callback. A tab with items, or an empty tab
     * with hasMore false, returns false and is shown as it is.
     */
    public boolean loadIfEmpty(ResponseCallback callback) {
      if (items.size() == 0 && hasMore) {
        requestMenuPage(callback);
        return true;
      } else return false;
    }

    /**
     * Fetches full content for the rows whose ids are in the comma-separated id string and merges
     * it in with fillData. The callback runs for every response code, but only a 200 changes the
     * items.
     */
    public void requestOverview(ResponseCallback callback, String id) {
      if (loading) return;
      loading = true;
      // loading is cleared inside the callback, before the result is checked, so a failed request
      // does not block the tab's later requests.
      ApiRequests.checkNodeGroup(ScreenScaler.activity, id, (success, code, info, data) -> {
        ChannelPlayer.log("fGetVODItemOverview: yy " + id + "\n" + data);
        loading = false;
        if (code == 200) fillData(data);
        if (callback != null) callback.onResponse(success, code, info, data);
      });
    }

    /**
     * Requests page + 1 with the current recommId. page only advances on a 200 response, so a
     * failed request is retried with the same page number on the next call.
     */
    public void loadMore(ResponseCallback callback) {
      if (loading || !hasMore) return;
      loading = true;
      // nextPage is captured now so the callback commits exactly the page it asked for.
      int nextPage = page + 1;
      ApiRequests.fetchNodeRecommendations(ScreenScaler.activity, id, false, nextPage, recommId,
          (success, code, info, data) -> {
            ChannelPlayer.log("requestLoadMore: "+data);
            loading = false;
            if (code == 200) {
              appendData(data.getObject("data"));
              page = nextPage;
            }
            if (callback != null) callback.onResponse(success, code, info, data);
          });
    }

    /**
     * Loads the first page for a tab created from a menu entry and passes the response's "data"
     * object to updateData. That call appends, so this must only run on an empty tab; loadIfEmpty
     * is the caller that guarantees it.
     */
    public void requestMenuPage(ResponseCallback callback) {
      ChannelPlayer.log("checkrequestNextMenuPage " +callback);
    if (loading || !hasMore) return;
    loading = true;
    ApiRequests.getListOfResourceSimilar(ScreenScaler.activity, id, false, (success, code, info, data) -> {
      // Cleared before the result is checked, so an error response still lets the tab request
      // again later.
      loading = false;
      if (code == 200) {
        if (data.hasKey("data")) {
          JsonObject nodeData = data.getObject("data");
          updateData(nodeData);
        }
      }
      if (callback != null) callback.onResponse(success, code, info, data);
    });
  }

    public void setSelected2(boolean selected) {
      this.selected = selected;
    }

    /**
     * Feeds the data passed in with the intent to the first tab. chooseTab(0) then finds the tab
     * non-empty and shows it without a request.
     */
    public void setInitialData(JsonObject info) {
      updateData(info);
    }
  }

  private static final float SCALE_FOCUS = 1.08F;
  /**
   * One entry per menu title, in carousel order, so a carousel position is also an index into this
   * vector.
   */
  private Vector<TabData> listTab = new Vector<>();
  /**
   * Its alpha doubles as state: 1 means shown. The focus code compares it with 1 before fading, so
   * a fade that is already done is not restarted.
   */
  private BaseView toolbar;
  private HomeTitle title;
  private String _mixData = "";
  private boolean isNodeOverView = false;
  private boolean needRefresh = false;
  /**
   * True when the intent's screenType equals TARGET_FOR_U; only then does onResume rebuild the
   * data.
   */
  private boolean isScreenFoU = false;
  /** screenType extra of the "For you" screen that onCreated's caller rebuilds. */
  public static final int TARGET_FOR_U = 1;
  private boolean waitLoadTab = false;
  /**
   * The single adapter of the tab grid, reused across tab switches. It always reads
   * listTab.get(_curTab), so switching tabs only needs _curTab changed and a refresh.
   */
  private CategoryRowAdapter _cateAdapter;
  //check toolbar

  private float getVisibleToolbar(){
    return toolbar.getAlpha();
  }

  /**
   * Links the carousel's focus to the tab bar, then either waits for the tab's first page or shows
   * the tab at once. Loading is hidden in both cases.
   */
  private void chooseTab(int pos) {
    FocusableView tabBar = findViewById(R.ViewIds.tabBar);
    ((FocusableView) findViewById(R.ViewIds.titleView)).linkFocus(tabBar, true);

    ChannelPlayer.showLoading();
    // The callback rebuilds the grid only if pos is still tabSelected. That way a slow response
    // for a tab the user has already left does not replace the tab now on screen; its data is kept
    // for when that tab is chosen again.
    boolean hasLoading = listTab.get(pos).loadIfEmpty((success, responseCode, info, data) -> {
      ChannelPlayer.hideLoading();
      if (responseCode == 200 && pos == tabSelected) updateDataTab(pos);
    });

    // loadIfEmpty returned false, so nothing is pending: hide the indicator here and show the
    // items already held.
    if (!hasLoading) {
      ChannelPlayer.hideLoading();
      updateDataTab(pos);
    }
  }

  /**
   * Carousel position the user last settled on. It can run ahead of _curTab until the debounced
   * load runs.
   */
  private int tabSelected = 0;
  /**
   * Reads tabSelected when it runs, not when it is posted, so the most recently focused tab wins.
   */
  private Runnable processLoadTab = new Runnable() {
    @Override public void run() {
      chooseTab(tabSelected);
    }
  };

  /**
   * Debounces tab loading. Each call cancels the pending run and posts it again 200 ms later, so
   * scrolling quickly across titles loads only the tab where focus stops.
   */
  private void loadTab() {
    ChannelPlayer.getHandler().removeCallbacks(processLoadTab);
    ChannelPlayer.getHandler().postDelayed(processLoadTab, 200);
  }

  /**
   * Index of the tab whose items the grid and all nested adapters read. Only updateDataTab sets
   * it, right before the adapter refresh, so bound positions never point at another tab's items.
   */
  private int _curTab = 0;

  /**
   * Sets up the shared grid for the tab's showType, binds the adapter once, refreshes it and
   * resets focus to position 0. Grid tabs get 5 columns (showType 9) or 4 (showType 6) with 150
   * scaled pixels of top padding. Row tabs get a single column, and their top padding depends on
   * the first row.
   */
  private void updateDataTab(int pos) {
    _curTab = pos;
    TVRecycleGridViewLb grid = findViewById(R.ViewIds.tabGrid);

    if (listTab.get(pos).showType == 9) {
      grid.setIsEnterChild(false);
      grid.setNumColumn(5);
      grid.setExtraLayoutSpace(ScreenScaler.scaleSize(50));
      grid.setClipToPadding(false);
      grid.setPadding(ScreenScaler.scaleSize(35), ScreenScaler.scaleSize(150),
          ScreenScaler.scaleSize(35), ScreenScaler.scaleSize(50));
    } else if (listTab.get(pos).showType == 6) {
      grid.setIsEnterChild(false);
      grid.setNumColumn(4);
      grid.setExtraLayoutSpace(ScreenScaler.scaleSize(50));
      grid.setClipToPadding(false);
      grid.setPadding(ScreenScaler.scaleSize(35), ScreenScaler.scaleSize(150),
          ScreenScaler.scaleSize(35), ScreenScaler.scaleSize(50));

    } else {
      grid.setIsEnterChild(true);
      grid.setNumColumn(1);
      grid.setExtraLayoutSpace(ScreenScaler.scaleSize(50));
      grid.setClipToPadding(false);
      // Top padding follows the first row's own showType so that it clears the header: 0 for type
      // 3, 150 for type 2, 106 for any other type, and 0 when the tab has no rows.
      if(listTab.get(pos).items !=null && listTab.get(pos).items.size()>0){
        if(listTab.get(pos).items.get(0).getInt("showType",0)==3) {
          grid.setPadding(ScreenScaler.scaleSize(0), 0, 0, ScreenScaler.scaleSize(50));
        }else if(listTab.get(pos).items.get(0).getInt("showType",0)==2){
          grid.setPadding(ScreenScaler.scaleSize(0), ScreenScaler.scaleSize(150), 0, ScreenScaler.scaleSize(50));
        }else{
          grid.setPadding(ScreenScaler.scaleSize(0), ScreenScaler.scaleSize(106), 0, ScreenScaler.scaleSize(50));
        }
      }else {
        grid.setPadding(ScreenScaler.scaleSize(0), 0, 0, ScreenScaler.scaleSize(50));
      }
    }
    // Created on the first call, or again when the grid has no adapter. Later tab switches reuse
    // it and only refresh.
    if (_cateAdapter == null || grid.getApdater() == null) {
      _cateAdapter = new CategoryRowAdapter();
      grid.setOnItemFocus(_cateAdapter);
      grid.setOnItemClick(_cateAdapter);
      grid.setAdapter(_cateAdapter);
    }
    _cateAdapter.refresh();
    ChannelPlayer.log("checklogFocus choose 0");
    grid.setFocusPosition(0, false);
    // An empty tab hides the grid but keeps its space. Otherwise, if the carousel is active, it
    // stays active and the grid is told it lost focus. If the carousel is not active, focus goes
    // into the grid.
    if (_cateAdapter.getItemCount() == 0) grid.setVisibility(View.INVISIBLE);
    else {
      grid.setVisibility(View.VISIBLE);
      if (((FocusableView) findViewById(R.ViewIds.titleView)).isActive()) {
        ((FocusableView) findViewById(R.ViewIds.titleView)).activate();
        grid.onFocusLost();
      } else {
        ChannelPlayer.log("checklogFocus title");
        grid.onFocusGained();
      }
    }
  }

  @Override public int layoutId() {
    return R.LayoutIds.activityCategory;
  }

  /**
   * Reads the intent extras and builds the tabs. With a "menu" key, each menu entry becomes a tab
   * that shares the top-level showType, and only the first tab is filled from the intent. Without
   * one, the first entry of data.data names a single tab, which is filled from the whole data
   * object.
   */
  @Override protected void onCreated() {
    String dataString = getIntent().getStringExtra("data");
    String title = getIntent().getStringExtra("name");
    isScreenFoU = getIntent().getIntExtra("screenType", -1) == TARGET_FOR_U;
    String background = getIntent().getStringExtra("background");
    _mixData = getIntent().getStringExtra("mixData");
    isNodeOverView = getIntent().getIntExtra("isNodeOverView", 0) == 1;
    TVRecycleGridViewLb grid;

    ((TextView) findViewById(R.ViewIds.headerText)).setText(title);
    ((BaseTextView) findViewById(R.ViewIds.headerText)).setFont(4);
    // The "data" extra is parsed and its "data" object drives the rest of the setup. When that
    // object is missing, no tab is built.
    JsonObject root = new JsonObject(dataString);
    this.title =findViewById(R.ViewIds.titleView);
    toolbar =findViewById(R.ViewIds.toolbar);
    JsonObject data = root.getObject("data");

    if (data != null) {
      if (background.length() > 0)((BackgroundView) findViewById(R.ViewIds.backgroundView)).setImageUrl(background);
      else findViewById(R.ViewIds.backgroundView).setVisibility(View.INVISIBLE);

      // Titles are added to the carousel in the same order as listTab, which keeps carousel
      // positions and tab indices equal.
      if (data.hasKey("menu")) {
        JsonObject menu = data.getObject("menu");
        if (menu.hasKey("data")) {
          JsonObject menuData = menu.getObject("data");
          ChannelPlayer.log("checkMenu: " + menuData);
          for (int i = 0; i < menuData.length(); i++) {
            JsonObject item = menuData.getObjectAt(i);
            // Every tab gets the top-level showType, so all menu tabs of one screen start with the
            // same layout until their own response changes it.
            TabData tabData =
                new TabData(item.getString("title"), item.getString("id"), _mixData, data.getInt("showType",0));
            listTab.add(tabData);
          }

          for (int i = 0; i < listTab.size(); i++) {
            this.title.addTitle(listTab.get(i).title);
          }

          // chooseTab(0) runs synchronously here because tab 0 was just filled from the intent.
          if (listTab.size() > 0) {
            grid = findViewById(R.ViewIds.tabGrid);
            grid.setNumColumn(1);
            grid.setClipToPadding(false);
            grid.setPadding(ScreenScaler.scaleSize(87), ScreenScaler.scaleSize(10),
                ScreenScaler.scaleSize(87), 0);
            listTab.get(0).setSelected2(true);
            listTab.get(0).setInitialData(data);
            chooseTab(0);
            // A single tab hides the carousel, shows the header and puts focus in the grid.
            // Several tabs keep the carousel, shift it right by 73 scaled pixels, and leave the
            // grid unfocused with no title selected.
            if (listTab.size() == 1) {
              this.title.setVisibility(View.GONE);
              findViewById(R.ViewIds.headerText).setVisibility(View.VISIBLE);
              findViewById(R.ViewIds.subHeader).setVisibility(View.VISIBLE);
              grid.onFocusGained();
            } else {
              this.title.setX(ScreenScaler.scaleSize(73));
              findViewById(R.ViewIds.headerText).setVisibility(View.INVISIBLE);
              findViewById(R.ViewIds.subHeader).setVisibility(View.INVISIBLE);
              grid.onFocusLost();
              this.title.clearSelection();
            }
          }
          // Each carousel focus change is checked again 10 ms later and dropped if focus has
          // already moved on. Surviving changes set tabSelected and go through the 200 ms debounce
          // in loadTab.
          this.title.setLinearFocusListener(new CarouselListener() {
            @Override public void onFocusEnter(int position) {
              CategoryActivity.this.title.postDelayed(new Runnable() {
                @Override public void run() {
                  if (CategoryActivity.this.title.getCurrentFocus() == position) {
                    tabSelected = position;
                    loadTab();
                  }
                }
              }, 10);
            }

            @Override public void onFocusExit(int position) {

            }

            @Override public void onFocusEnterView(View itemView) {
            }

            @Override public void onFocusExitView(View itemView) {
            }
          });
        }
      }else{
        // No menu: one tab built from the first entry of data.data, with the adapter set up here
        // directly instead of through chooseTab. updateData then sets the tab's showType from the
        // top-level object, not from this entry.
        JsonObject rs = data.getObject("data") ;
        if(rs.length()>0){
          JsonObject item = rs.getObjectAt(0);

          TabData tabData =
              new TabData(item.getString("title"),item.getString("id","") , _mixData, item.getInt("showType",0));
          listTab.add(tabData);
          listTab.get(0).updateData(data);
          grid = findViewById(R.ViewIds.tabGrid);
          // The column count follows the entry's own showType: 6 gives 4 columns and anything else
          // 5. This matches the grid padding that updateDataTab uses for grid tabs.
          grid.setNumColumn(item.getInt("showType",0) == 6 ? 4 : 5);
          grid.setExtraLayoutSpace(ScreenScaler.scaleSize(50));
          grid.setClipToPadding(false);
          grid.setPadding(ScreenScaler.scaleSize(35), ScreenScaler.scaleSize(150),
              ScreenScaler.scaleSize(35), ScreenScaler.scaleSize(50));
          _cateAdapter = new CategoryRowAdapter();
          grid.setOnItemFocus(_cateAdapter);
          grid.setOnItemClick(_cateAdapter);
          grid.setAdapter(_cateAdapter);
          _cateAdapter.refresh();

          grid.setFocusPosition(0, false);
          grid.setVisibility(View.VISIBLE);
          ((FocusableView) findViewById(R.ViewIds.tabBar)).activate();
          this.title.setVisibility(View.GONE);

          findViewById(R.ViewIds.headerText).setVisibility(View.VISIBLE);
          findViewById(R.ViewIds.subHeader).setVisibility(View.VISIBLE);
          ((BaseTextView) findViewById(R.ViewIds.headerText)).setText(item.getString("title","ON"));
          findViewById(R.ViewIds.headerText).setVisibility(View.VISIBLE);
          findViewById(R.ViewIds.subHeader).setVisibility(View.VISIBLE);
        }

      }
    }
  }

  /**
   * Only direction keys get special handling. Any other key, or any key on a screen with fewer
   * than two tabs, goes straight to the superclass.
   */
  @Override public boolean onKeyDown(int keyCode) {
    if (FocusableView.isDirectionKey(keyCode)) {
      if (listTab.size() < 2) return super.onKeyDown(keyCode);

      // If the toolbar is not fully shown, the first direction key fades it in and moves focus
      // from the tab bar to the carousel. The key is consumed, so it does not also move the grid.
      if(getVisibleToolbar()!=1){
        TvHelper.fadeIn(toolbar, 100);
        ((BaseView) findViewById(R.ViewIds.tabBar)).deactivate();
        ((BaseView) findViewById(R.ViewIds.titleView)).activate();
        return true;
      }
      // With the toolbar shown, a key pressed while the tab bar is active also moves focus to the
      // carousel. Otherwise the superclass moves focus as usual.
      if (((BaseView) findViewById(R.ViewIds.tabBar)).isActive()) {
        ((BaseView) findViewById(R.ViewIds.tabBar)).deactivate();
        ((BaseView) findViewById(R.ViewIds.titleView)).activate();
        return true;
      } else return super.onKeyDown(keyCode);
    } else return super.onKeyDown(keyCode);
  }

  /**
   * needRefresh is false on the first resume, so the rebuild runs only when returning to a "For
   * you" screen that was already created. The flag is set after every resume.
   */
  @Override protected void onResume() {
    if (needRefresh && isScreenFoU) {
      refreshAllDataForU();
    }
    needRefresh = true;
    super.onResume();
  }

  /**
   * Rebuilds the "For you" payload from listTopCategories, in the same shape onCreated reads. It
   * then starts a new screen with that payload and finishes this one, so the old instance is
   * replaced rather than updated. A non-200 code shows the error; a 200 rejected by isResponseOk
   * does nothing.
   */
  private void refreshAllDataForU() {
    if (!needRefresh || !isScreenFoU) return;
    ((BaseActivity) ScreenScaler.activity).showLoading();
    // The loading indicator is hidden as soon as the callback runs, whatever the outcome.
    ApiRequests.listTopCategories(ScreenScaler.activity, (success, code, info, data) -> {
      ((BaseActivity) ScreenScaler.activity).hideLoading();
      ChannelPlayer.log("fGetRecommendedCategory: " + data);
      if (code == 200) {
        if (ChannelPlayer.isResponseOk(data)) {
          JsonObject mainData = new JsonObject("{}");
          mainData.putInt("status", 0);
          JsonObject ndData = new JsonObject("{}");
          ndData.putString("id", "");
          ndData.putInt("showType", 4);
          ndData.putInt("hasMore", 0);
          ndData.putObject("menu", new JsonObject("{data: [{\"tilte\":\"D\u00e0nh cho b\u1ea1n\" }]}"));
          // Collects one row object per category. These become data.data of the new payload, and
          // the single menu entry makes onCreated build exactly one tab from them.
          JsonObject ndMenu = new JsonObject("[]");
          JsonObject rs = data.getObject("data");
          // Each category becomes a showType 5 row with hasMore 0. No view-more card is ever
          // appended to these rows, and the tab never pages.
          if (rs.hasKey("items")) {
            JsonObject items = rs.getObject("items");
            for (int i = 0; i < items.length(); i++) {
              JsonObject item = items.getObjectAt(i);
              String title = item.getString("title", "");
              int type = item.getInt("type", 0);
              JsonObject menu = new JsonObject("{}");
              menu.putString("title", title);
              menu.putInt("showType", 5);
              menu.putInt("hasMore", 0);
              JsonObject menuItem = new JsonObject("[]");
              if (item.hasKey("items")) {
                JsonObject rawItems = item.getObject("items");
                for (int j = 0; j < rawItems.length(); j++) {
                  JsonObject newItem = new JsonObject("{}");
                  JsonObject rawItem = rawItems.getObjectAt(j);

                  // Subtitle by category type. Types 1 and 4 use the watch-now label, and types 2
                  // and 5 use the item's subtitle. Type 3 uses an episode counter, e.g.
                  // recentEpisode 3 and totalEpisode 10 give the "3/10" form, or the subtitle when
                  // either count is missing. Any other type leaves the subtitle empty.
                  String subtitle = "";
                  int remain = 0;
                  int remain2 = 0;
                  switch (type) {
                    case 1:
                      subtitle = TvHelper.getStringRes(R.StringIds.labelWatchNow);
                      break;
                    case 2:
                      subtitle = rawItem.getString("subtitle", "");
                      break;
                    case 3:
                      if (rawItem.hasKey("recentEpisode") && rawItem.hasKey("totalEpisode")) {
                        subtitle = "Tập "
                            + String.valueOf(rawItem.getInt("recentEpisode"))
                            + "/"
                            + String.valueOf(rawItem.getInt("totalEpisode"));
                      } else subtitle = rawItem.getString("subtitle", "");
                      // Type 3 also carries watch progress. Both durations are copied only when
                      // both are non-zero, and TitledRowAdapter shows its progress bar only when
                      // both keys are present.
                      if (rawItem.hasKey("recentDuration") && rawItem.hasKey("totalDuration")) {
                        remain = rawItem.getInt("recentDuration");
                        remain2 = rawItem.getInt("totalDuration");
                      }
                      break;
                    case 4:
                      subtitle = TvHelper.getStringRes(R.StringIds.labelWatchNow);
                      break;
                    case 5:
                      subtitle = rawItem.getString("subtitle", "");
                  }

                  String id = rawItem.getString("id", "");
                  String title2 = rawItem.getString("title");
                  String horizontalImage = rawItem.getString("image", "");

                  int vodType = rawItem.getInt("vodType", 0);
                  String contextString = rawItem.getString("contextString", "");
                  newItem.putString("id", id);
                  newItem.putString("title", title2);
                  newItem.putString("horizontalImage", horizontalImage);
                  newItem.putString("contextString", contextString);
                  newItem.putInt("vodType", vodType);
                  newItem.putString("subtitle", subtitle);
                  if (remain != 0 && remain2 != 0) {
                    newItem.putInt("recentDuration", remain);
                    newItem.putInt("totalDuration", remain2);
                  }
                  // The target object is copied through unchanged when present, so openMedia on
                  // the rebuilt card gets the same value as before.
                  if (rawItem.hasKey("target")) {
                    newItem.putObject("target", rawItem.getObject("target"));
                  }
                  menuItem.addObject(newItem);
                  ChannelPlayer. log("CheckdataFormat: 4" + newItem);
                }
              }
              menu.putObject("data", menuItem);
              ChannelPlayer. log("CheckdataFormat: 2" + menu);
              ndMenu.addObject(menu);
            }
          }
          ndData.putObject("data", ndMenu);
          ChannelPlayer.log("CheckdataFormat: 1" + ndData);

          mainData.putObject("data", ndData);
          ChannelPlayer. log("CheckdataFormat: "+mainData);

          // The extras match those onCreated reads. screenType TARGET_FOR_U lets the new instance
          // rebuild itself again on its own later resumes.
          Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(20));
          intent.putExtra("data", mainData.toString());
          intent.putExtra("name", "Dành cho bạn");
          intent.putExtra("background",
              mainData.getString("background", ""));
          intent.putExtra("id", mainData.getString("id", ""));
          intent.putExtra("screenType", TARGET_FOR_U);
          ScreenScaler.activity.startActivity(intent);
          ActivityEventReporter.addEvent("view",
              "watch", "node", mainData.getString("id", ""));
          // Called after startActivity so that only the new instance stays.
          finish();
        }
      } else ChannelPlayer.showError(data);
    });
  }

  /**
   * Adapter for a showType 8 row of poster cards inside a row tab. Each bound view stores its
   * position in its tag, and the focus callbacks find views by that tag in rowViews to restyle
   * them. bindViewHolder reapplies the style from focusedPosition because views are recycled.
   */
  public class VerticalRowAdapter extends TVRecycleGridViewLb.SkippableAdapter
      implements TVRecycleHGridViewLb.ItemFocusListener, AdapterView.OnItemClickListener {

    private int focusedPosition = -1;

    /**
     * Every view this adapter has bound, each added once. A recycled view keeps its entry and only
     * gets a new tag.
     */
    private Vector<View> rowViews = new Vector<>();
    private TVRecycleHGridViewLb gridView;

    private Vector<JsonObject> items = new Vector<>();
    private String parentId = "";

    /**
     * Copies the row's card objects into a vector. Any view-more card appended to the row before
     * this call is included.
     */
    public VerticalRowAdapter(JsonObject jsonItems, TVRecycleHGridViewLb grid) {
      gridView = grid;
      for (int i = 0; i < jsonItems.length(); i++) items.add(jsonItems.getObjectAt(i));
    }

    private void unfocusRow(View row) {
      TvHelper.scaleView(row, 200, 1f);
      ((BaseTextView) row.findViewById(R.ViewIds.titleTextV)).setTextColor(Color.WHITE);
      ((BaseTextView) row.findViewById(R.ViewIds.placeholderLabelV)).setTextColor(Color.WHITE);
      ((BaseView) row.findViewById(R.ViewIds.verticalCardBg)).setBackgroundResource(
          R.DrawableIds.normalBg);
      ((FocusableView) row).deactivate();
    }

    private void focusRow(View row) {
      TvHelper.scaleView(row, 200, 1.06f);
      ((BaseTextView) row.findViewById(R.ViewIds.titleTextV)).setTextColor(Color.BLACK);
      ((BaseTextView) row.findViewById(R.ViewIds.placeholderLabelV)).setTextColor(Color.BLACK);
      ((BaseView) row.findViewById(R.ViewIds.verticalCardBg)).setBackgroundResource(
          R.DrawableIds.focusBg);
      ((FocusableView) row).activate();
    }

    /**
     * The cast below expects the view to carry an Integer tag already; the tag is then moved to
     * the new position for the focus lookups.
     */
    @Override public void bindViewHolder(TVRecycleGridViewLb.ItemViewHolder holder, int position) {
      int tempPosition = (Integer) holder.view.getTag();
      if (tempPosition != position) holder.view.setTag(position);

      if (position == focusedPosition) focusRow(holder.view);
      else unfocusRow(holder.view);

      // typeView 1 marks the view-more card that CategoryRowAdapter appends. Only the placeholder
      // label and icon are shown for it, with no title, subtitle or poster.
      if(getItem(position).hasKey("typeView") && getItem(position).getInt("typeView")==1){
        holder.view.findViewById(R.ViewIds.titleTextV).setVisibility(View.INVISIBLE);
        holder.view.findViewById(R.ViewIds.subtitleTextV).setVisibility(View.INVISIBLE);
        holder.view.findViewById(R.ViewIds.placeholderLabelV).setVisibility(View.VISIBLE);
        holder.view.findViewById(R.ViewIds.posterImage).setVisibility(View.INVISIBLE);
        holder.view.findViewById(R.ViewIds.iconImage).setVisibility(View.VISIBLE);
        ((BaseImageView)holder.view.findViewById(R.ViewIds.iconImage)).setImageResource(R.DrawableIds.iconB);

      }else{
        holder.view.findViewById(R.ViewIds.titleTextV).setVisibility(View.VISIBLE);
        holder.view.findViewById(R.ViewIds.subtitleTextV).setVisibility(View.VISIBLE);
        holder.view.findViewById(R.ViewIds.placeholderLabelV).setVisibility(View.INVISIBLE);
        holder.view.findViewById(R.ViewIds.posterImage).setVisibility(View.VISIBLE);
        holder.view.findViewById(R.ViewIds.iconImage).setVisibility(View.INVISIBLE);
        ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setText(
                getItem(position).getString("title"));
        ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setFont(4);
        // The subtitle shows only when it is present and non-empty. Otherwise it is made
        // INVISIBLE, which keeps its space so that cards stay the same height.
        if (getItem(position).hasKey("subtitle") && getItem(position).getString("subtitle").length()>0) {
          holder.view.findViewById(R.ViewIds.subtitleTextV).setVisibility(View.VISIBLE);
          ((BaseTextView) holder.view.findViewById(R.ViewIds.subtitleTextV)).setText(
              getItem(position).getString("subtitle"));
        } else {
          holder.view.findViewById(R.ViewIds.subtitleTextV).setVisibility(View.INVISIBLE);
        }
        // The poster loads into posterImage, and the callback swaps it with the placeholder when
        // an image arrives or is cleared. A cleared image shows a placeholder that differs in
        // debug builds.
        TvHelper.loadImageTop(CategoryActivity.this, (ImageView) holder.view.findViewById(
                    R.ViewIds.posterImage), getItem(position).getString("verticalImage"));
        ((BaseImageView) holder.view.findViewById(R.ViewIds.posterImage)).setImageCallback(
            new BaseImageView.ImageCallback() {
              @Override
              public void onImageSet(BaseImageView view) {
                holder.view.findViewById(R.ViewIds.placeholderImage).setVisibility(View.INVISIBLE);
                holder.view.findViewById(R.ViewIds.posterImage).setVisibility(View.VISIBLE);
              }

              @Override public void onImageCleared(BaseImageView view) {
                holder.view.findViewById(R.ViewIds.placeholderImage).setVisibility(View.VISIBLE);
                holder.view.findViewById(R.ViewIds.posterImage).setVisibility(View.INVISIBLE);
                ((BaseImageView) holder.view.findViewById(R.ViewIds.placeholderImage)).setImageResource(
                    AppVersion.isDebug ? R.DrawableIds.vodFocusedV : R.DrawableIds.vodNormalV);
              }
            });

        // Left labels are drawn with style 1 and right labels with style 2. A side whose object is
        // null or empty is hidden.
        if (getItem(position).hasKey("labels")) {
          JsonObject labels = getItem(position).getObject("labels");
          JsonObject leftLabels = labels.getObject("left");
          JsonObject rightLabels = labels.getObject("right");
          if (leftLabels != null && leftLabels.length() > 0) {
            holder.view.findViewById(R.ViewIds.labelsLeft).setVisibility(View.VISIBLE);
            ((LabelSpotlightView) holder.view.findViewById(R.ViewIds.labelsLeft)).setData(leftLabels, 1);
          } else holder.view.findViewById(R.ViewIds.labelsLeft).setVisibility(View.INVISIBLE);

          if (rightLabels != null && rightLabels.length() > 0) {
            holder.view.findViewById(R.ViewIds.labelsRight).setVisibility(View.VISIBLE);
            ((LabelSpotlightView) holder.view.findViewById(R.ViewIds.labelsRight)).setData(
                rightLabels, 2);
          } else holder.view.findViewById(R.ViewIds.labelsRight).setVisibility(View.INVISIBLE);
        }
      }

      // Registered after binding so that later focus callbacks can find this view by its tag.
      if (!rowViews.contains(holder.view)) rowViews.add(holder.view);
    }

    @Override
    public TVRecycleGridViewLb.ItemViewHolder createViewHolder(ViewGroup parent, int type) {
      return new TVRecycleGridViewLb.ItemViewHolder(
          TvHelper.inflateView(ScreenScaler.activity, type, null));
    }

    public void refresh() {
      notifyDataSetChanged();
    }

    /**
     * Restyles every bound view tagged with this position. focusedPosition is cleared only when it
     * still equals this position, so an unfocus that arrives after the next focus does not erase
     * it.
     */
    @Override public void onItemUnFocus(int position) {
      ChannelPlayer.log("RowHorizontalNoTitleAdapter: onItemUnFocus "+position);
      for (int i = 0; i < rowViews.size(); i++) {
        View v = rowViews.get(i);
        if ((Integer) v.getTag() == position) unfocusRow(v);
      }
      if (focusedPosition == position) focusedPosition = -1;
    }

    /**
     * All views tagged with the position are restyled before focusedPosition is set, so views
     * bound later pick up the focus style in bindViewHolder.
     */
    @Override public void onItemFocus(int position) {
      ChannelPlayer.log("RowHorizontalNoTitleAdapter: onItemFocus"+position);
      for (int i = 0; i < rowViews.size(); i++) {
        View v = rowViews.get(i);
        if ((Integer) v.getTag() == position) {
          ChannelPlayer.log("Recycler log row: onItemFocus "+ position);
          focusRow(v);
        }
      }
      focusedPosition = position;
    }

    @Override public int getItemCount() {
      return getItemTotal();
    }

    @Override public int getItemLayout(int position) {
      return R.LayoutIds.itemVertical;
    }

    /**
     * Opens the full list of a row after a view-more click. The response goes in as the "data"
     * extra with showType 9, and the screen is named and identified by the parent row the card
     * came from. Any non-200 response is dropped and nothing opens.
     */
    private static void openDetail(JsonObject info, boolean success, int code, ResponseInfo rspInfo,
        JsonObject data) {
      if (code != 200) return;
      Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(21));
      intent.putExtra("data", data.toString());
      intent.putExtra("name", info.getString("nameParent", ""));
      intent.putExtra("id", info.getString("idParent"));
      intent.putExtra("showType", 9);
      ScreenScaler.activity.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      JsonObject item = getItem(position);
      ChannelPlayer.log("checkDataMore: vertical"+item);
      // the trailing "view more" card opens the full list of the row
      if (item.hasKey("typeView") && item.getInt("typeView") == 1) {
        // The view-more card requests page 1 of the parent row's recommendations, using the
        // current tab's recommId. Any other card opens through openMedia.
        ApiRequests.fetchNodeRecommendations(ScreenScaler.activity,
            item.getString("idParent"), false, 1, listTab.get(_curTab).recommId,
            (success, code, info, data) ->
                openDetail(item, success, code, info, data));
      } else {
        ChannelPlayer.openMedia(item);
      }
    }

    @Override public boolean shouldSkip(int position, int dir) {
      return false;
    }

    /**
     * The index wraps modulo the item count, e.g. 5 items and index 7 give item 2.
     */
    public JsonObject getItem(int index) {
      return items.get(index % items.size());
    }

    public int getItemTotal() {
      return items.size();
    }
  }
  /**
   * Same structure as VerticalRowAdapter, for showType 5 rows of landscape cards. It adds a
   * remaining-time subtitle and a watch-progress bar, and its view-more list opens with showType
   * 6.
   */
  public class TitledRowAdapter extends TVRecycleGridViewLb.SkippableAdapter
      implements TVRecycleHGridViewLb.ItemFocusListener, AdapterView.OnItemClickListener {

    private int focusedPosition = -1;

    private Vector<View> rowViews = new Vector<>();
    private TVRecycleHGridViewLb gridView;

    private Vector<JsonObject> items = new Vector<>();

    public TitledRowAdapter(JsonObject jsonItems, TVRecycleHGridViewLb grid) {
      gridView = grid;
      for (int i = 0; i < jsonItems.length(); i++) items.add(jsonItems.getObjectAt(i));
    }

    private void unfocusRow(View row) {
      TvHelper.scaleView(row, 200, 1f);
      ((BaseTextView) row.findViewById(R.ViewIds.titleTextH)).setTextColor(Color.WHITE);
      ((BaseTextView) row.findViewById(R.ViewIds.placeholderLabelH)).setTextColor(Color.WHITE);
      ((BaseTextView) row.findViewById(R.ViewIds.subtitleTextH)).setTextColor(
          ContextCompat.getColor(CategoryActivity.this, R.ColorIds.colorDefault));
      ((BaseView) row.findViewById(R.ViewIds.cardBg)).setBackgroundResource(R.DrawableIds.normalBg);
      ((BaseTextView) row.findViewById(R.ViewIds.titleTextH)).setSelected(false);
    }

    /**
     * bringToFront draws the card, scaled to 1.08, above its neighbours so that its enlarged edges
     * are not covered.
     */
    private void focusRow(View row) {
      TvHelper.scaleView((FocusableView) row, 200, 1.08f);
      row.bringToFront();
      ((BaseTextView) row.findViewById(R.ViewIds.titleTextH)).setTextColor(Color.BLACK);
      ((BaseTextView) row.findViewById(R.ViewIds.placeholderLabelH)).setTextColor(Color.BLACK);
      ((BaseTextView) row.findViewById(R.ViewIds.subtitleTextH)).setTextColor(
          ContextCompat.getColor(CategoryActivity.this, R.ColorIds.colorAccent));
      ((BaseView) row.findViewById(R.ViewIds.cardBg)).setBackgroundResource(R.DrawableIds.focusBg);
      ((BaseTextView) row.findViewById(R.ViewIds.titleTextH)).setSelected(true);
    }

    @Override public void bindViewHolder(TVRecycleGridViewLb.ItemViewHolder holder, int position) {
      int tempPosition = (Integer) holder.view.getTag();
      if (tempPosition != position) holder.view.setTag(position);

      if (position == focusedPosition) focusRow(holder.view);
      else unfocusRow(holder.view);

      // The view-more card shows only its placeholder label and icon, like the one in
      // VerticalRowAdapter.
      if (getItem(position).hasKey("typeView") && getItem(position).getInt("typeView") == 1) {
        holder.view.findViewById(R.ViewIds.titleTextH).setVisibility(View.INVISIBLE);
        holder.view.findViewById(R.ViewIds.subtitleTextH).setVisibility(View.INVISIBLE);
        holder.view.findViewById(R.ViewIds.placeholderLabelH).setVisibility(View.VISIBLE);
        holder.view.findViewById(R.ViewIds.posterImage).setVisibility(View.INVISIBLE);
        holder.view.findViewById(R.ViewIds.iconImage).setVisibility(View.VISIBLE);
        ((BaseImageView)holder.view.findViewById(R.ViewIds.iconImage)).setImageResource(R.DrawableIds.iconA);

      }else{
        holder.view.findViewById(R.ViewIds.titleTextH).setVisibility(View.VISIBLE);
        holder.view.findViewById(R.ViewIds.subtitleTextH).setVisibility(View.VISIBLE);
        holder.view.findViewById(R.ViewIds.placeholderLabelH).setVisibility(View.INVISIBLE);
        holder.view.findViewById(R.ViewIds.posterImage).setVisibility(View.VISIBLE);
        holder.view.findViewById(R.ViewIds.iconImage).setVisibility(View.INVISIBLE);
        ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextH)).setText(
            getItem(position).getString("title"));
        ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextH)).setFont(4);
        // Subtitle priority: a non-empty subtitle first, then the remaining time from "remain",
        // else the subtitle is hidden.
        if ( getItem(position).hasKey("subtitle") && getItem(position).getString("subtitle").length()>0) {
          holder.view.findViewById(R.ViewIds.subtitleTextH).setVisibility(View.VISIBLE);
          ((BaseTextView) holder.view.findViewById(R.ViewIds.subtitleTextH)).setText(
              getItem(position).getString("subtitle"));
        } else if(getItem(position).hasKey("remain")){
          // remaining time in seconds
          int remain = getItem(position).getInt("remain");
          String timeString = "";
          // remain is in seconds. 3900 gives hour 1 and min (3900 - 3600) / 60 = 5, shown with the
          // hour and minute units. 1500 gives hour 0 and only the 25 minutes. Below 60 seconds the
          // fixed on-air text is shown.
          if (remain >= 60) {
            int hour = remain / 3600;
            int min = remain - (hour * 60) * 60;
            min = min / 60;
            if (hour == 0) {
              timeString =
                  TvHelper.getStringRes(R.StringIds.labelRemainPrefix) + min + TvHelper.getStringRes(
                      R.StringIds.labelMinuteUnit);
            } else {
              timeString = TvHelper.getStringRes(R.StringIds.labelRemainPrefix) + hour
                  + TvHelper.getStringRes(R.StringIds.labelHourUnit) + min
                  + TvHelper.getStringRes(R.StringIds.labelMinuteUnit);
            }
          } else {
            timeString = "Đang diễn ra";
          }
          ((BaseTextView) holder.view.findViewById(R.ViewIds.subtitleTextH)).setText(timeString);
          holder.view.findViewById(R.ViewIds.subtitleTextH).setVisibility(View.VISIBLE);
        }else {
          holder.view.findViewById(R.ViewIds.subtitleTextH).setVisibility(View.INVISIBLE);
        }

        ((BaseImageView) holder.view.findViewById(R.ViewIds.posterImage)).setImageCallback(
            new BaseImageView.ImageCallback() {
              @Override
              public void onImageSet(BaseImageView view) {
                holder.view.findViewById(R.ViewIds.placeholderImage).setVisibility(View.INVISIBLE);
                holder.view.findViewById(R.ViewIds.posterImage).setVisibility(View.VISIBLE);
              }

              @Override public void onImageCleared(BaseImageView view) {
                holder.view.findViewById(R.ViewIds.placeholderImage).setVisibility(View.VISIBLE);
                holder.view.findViewById(R.ViewIds.posterImage).setVisibility(View.INVISIBLE);
                ((BaseImageView) holder.view.findViewById(R.ViewIds.placeholderImage)).setImageResource(
                    AppVersion.isDebug ? R.DrawableIds.placeholderFocusedH
                        : R.DrawableIds.placeholderNormalH);
              }
            });
        TvHelper.loadImageTop(CategoryActivity.this, (ImageView) holder.view.findViewById(
            R.ViewIds.posterImage), getItem(position).getString("horizontalImage"));

        // The progress bar shows only when both durations exist. For example, 600 of 2400 fills a
        // quarter of the bar.
        if(getItem(position).hasKey("recentDuration") && getItem(position).hasKey("totalDuration")) {
          int value = getItem(position).getInt("recentDuration",-1);
          int max = getItem(position).getInt("totalDuration",-1);
          ProgressBarPreviewVOD progressBarPreview = holder.view.findViewById(R.ViewIds.progressBar);
          progressBarPreview.setBackgroundColor(Color.parseColor("#00000000"));
          progressBarPreview.setColorProcess(Color.parseColor("#DD2525"));
          // A non-positive total or a negative position falls back to 0 of 100, which shows an
          // empty bar instead of dividing by zero.
          if(max >0 && value >=0) {
            progressBarPreview.setTotalProgress(max);
            progressBarPreview.setProgress(value);
          }else{
            progressBarPreview.setTotalProgress(100);
            progressBarPreview.setProgress(0);
          }
          progressBarPreview.setVisibility(View.VISIBLE);
        } else {
          holder.view.findViewById(R.ViewIds.progressBar).setVisibility(View.GONE);
        }
        ChannelPlayer.log("checkProgressVOD: " +  getItem(position));
        if (getItem(position).hasKey("labels")) {
          JsonObject labels = getItem(position).getObject("labels");
          JsonObject leftLabels = labels.getObject("left");
          JsonObject rightLabels = labels.getObject("right");
          if (leftLabels != null && leftLabels.length() > 0) {
            holder.view.findViewById(R.ViewIds.labelsLeft).setVisibility(View.VISIBLE);
            ((LabelSpotlightView) holder.view.findViewById(R.ViewIds.labelsLeft)).setData(leftLabels, 1);
          } else holder.view.findViewById(R.ViewIds.labelsLeft).setVisibility(View.INVISIBLE);

          if (rightLabels != null && rightLabels.length() > 0) {
            holder.view.findViewById(R.ViewIds.labelsRight).setVisibility(View.VISIBLE);
            ((LabelSpotlightView) holder.view.findViewById(R.ViewIds.labelsRight)).setData(
                rightLabels, 2);
          } else holder.view.findViewById(R.ViewIds.labelsRight).setVisibility(View.INVISIBLE);
        }
      }
      // Registered after binding so that later focus callbacks can find this view by its tag.
      if (!rowViews.contains(holder.view)) rowViews.add(holder.view);
    }

    @Override
    public TVRecycleGridViewLb.ItemViewHolder createViewHolder(ViewGroup parent, int type) {
      return new TVRecycleGridViewLb.ItemViewHolder(
          TvHelper.inflateView(ScreenScaler.activity, type, null));
    }

    public void refresh() {
      notifyDataSetChanged();
    }

    @Override public void onItemUnFocus(int position) {
      ChannelPlayer.log("Recycler log: onItemUnFocus"+position);
      for (int i = 0; i < rowViews.size(); i++) {
        View v = rowViews.get(i);
        if ((Integer) v.getTag() == position) unfocusRow(v);
      }
      if (focusedPosition == position) focusedPosition = -1;
    }

    @Override public void onItemFocus(int position) {
      ChannelPlayer.log("Recycler log: onItemFocus"+position);
      for (int i = 0; i < rowViews.size(); i++) {
        View v = rowViews.get(i);
        if ((Integer) v.getTag() == position) focusRow(v);
      }
      focusedPosition = position;
    }

    @Override public int getItemCount() {
      return getItemTotal();
    }

    @Override public int getItemLayout(int position) {
      return R.LayoutIds.itemTitledRow;
    }

    /**
     * Same flow as VerticalRowAdapter.openDetail, but the list screen is opened with showType 6,
     * matching this row's landscape cards.
     */
    private static void openDetail(JsonObject info, boolean success, int code, ResponseInfo rspInfo,
        JsonObject data) {
      ChannelPlayer.log("checkDataMore fGetVODDetail: "+data);
      if (code != 200) return;
      Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(21));
      intent.putExtra("data", data.toString());
      intent.putExtra("name", info.getString("nameParent", ""));
      intent.putExtra("id", info.getString("idParent"));
      intent.putExtra("showType", 6);
      ScreenScaler.activity.startActivity(intent);
    }

    /**
     * View-more cards request page 1 of the parent row, as in VerticalRowAdapter; every other card
     * opens directly.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      JsonObject item = getItem(position);
      ChannelPlayer.log("checkDataMore: "+item);
      if (item.hasKey("typeView") && item.getInt("typeView") == 1) {
        ApiRequests.fetchNodeRecommendations(ScreenScaler.activity,
            item.getString("idParent"), false, 1, listTab.get(_curTab).recommId,
            (success, code, info, data) ->
                openDetail(item, success, code, info, data));
      } else {
        ChannelPlayer.openMedia(item);
      }
    }

    @Override public boolean shouldSkip(int position, int dir) {
      return false;
    }

    public JsonObject getItem(int index) {
      return items.get(index % items.size());
    }

    public int getItemTotal() {
      return items.size();
    }
  }

  /**
   * Static adapter for a showType 3 row of round-cornered cards. Unlike the other row adapters, it
   * reports focus changes with the card's item to its listener. The owning row uses that item to
   * show the focused card's background and text, so the listener must not be null.
   */
  public static class CardRowAdapter extends TVRecycleGridViewLb.SkippableAdapter
      implements TVRecycleHGridViewLb.ItemFocusListener, AdapterView.OnItemClickListener {

    private int focusedPosition = -1;

    private Vector<View> rowViews = new Vector<>();
    private TVRecycleHGridViewLb gridView;

    private Vector<JsonObject> items = new Vector<>();
    /**
     * Called from focusItem and unfocusItem, which also run on every bind, not only on real focus
     * changes.
     */
    private CardRowAdapter.ItemFocusListener listener;

    public CardRowAdapter(JsonObject jsonItems, TVRecycleHGridViewLb grid,
        CardRowAdapter.ItemFocusListener listener) {
      gridView = grid;
      this.listener = listener;
      for (int i = 0; i < jsonItems.length(); i++) items.add(jsonItems.getObjectAt(i));
    }

    /**
     * Also runs from bindViewHolder for every unfocused position, so the listener gets onUnfocus
     * on each such bind as well as on real focus loss.
     */
    private void unfocusItem(View v, int index) {
      TvHelper.scaleView(v, 200, 1f);
      v.findViewById(R.ViewIds.focusRing).setVisibility(View.INVISIBLE);
      ChannelPlayer.log("FocusItemListener) un"+index);
      listener.onUnfocus(getItem(index));
    }

    /**
     * Scales the card, shows its focus ring and passes the card's item to the listener, which
     * updates the row header.
     */
    private void focusItem(View v, int index) {
      TvHelper.scaleView(v, 200, 1.08f);
      v.findViewById(R.ViewIds.focusRing).setVisibility(View.VISIBLE);
      ChannelPlayer.log("FocusItemListener) "+index);
      listener.onFocus(getItem(index));
    }

    @Override public void bindViewHolder(TVRecycleGridViewLb.ItemViewHolder holder, int position) {
      int tempPosition = (Integer) holder.view.getTag();
      if (tempPosition != position) holder.view.setTag(position);

      // Reapplies the focus style from focusedPosition, because the view may have been recycled
      // from another position.
      if (position == focusedPosition) focusItem(holder.view, position);
      else unfocusItem(holder.view, position);
      if (AppVersion.isDebug) {
        ((BaseImageView) holder.view.findViewById(R.ViewIds.placeholderImage)).setImageResource(
            R.DrawableIds.debugImage);
      }
      ChannelPlayer.log("checkLink:  "+getItem(position));
      ((BaseImageView) holder.view.findViewById(R.ViewIds.posterImage)).setImageCallback(
          new BaseImageView.ImageCallback() {
            @Override public void onImageSet(BaseImageView view) {
              holder.view.findViewById(R.ViewIds.placeholderImage).setVisibility(View.INVISIBLE);
              holder.view.findViewById(R.ViewIds.posterImage).setVisibility(View.VISIBLE);
            }

            @Override public void onImageCleared(BaseImageView view) {
              holder.view.findViewById(R.ViewIds.placeholderImage).setVisibility(View.VISIBLE);
              holder.view.findViewById(R.ViewIds.posterImage).setVisibility(View.INVISIBLE);
            }
          });
      // The image URL comes from the "image" key, with an empty string when the key is missing.
      TvHelper.loadImageRound(ScreenScaler.activity,
          (ImageView) holder.view.findViewById(R.ViewIds.posterImage),
          getItem(position).getString("image", ""));
      if (!rowViews.contains(holder.view)) rowViews.add(holder.view);
    }

    @Override
    public TVRecycleGridViewLb.ItemViewHolder createViewHolder(ViewGroup parent, int type) {
      return new TVRecycleGridViewLb.ItemViewHolder(
          TvHelper.inflateView(ScreenScaler.activity, type, null));
    }

    public void refresh() {
      notifyDataSetChanged();
    }

    @Override public void onItemUnFocus(int position) {
      for (int i = 0; i < rowViews.size(); i++) {
        View v = rowViews.get(i);
        if ((Integer) v.getTag() == position) unfocusItem(v, position);
      }
      if (focusedPosition == position) focusedPosition = -1;
    }

    @Override public void onItemFocus(int position) {
      for (int i = 0; i < rowViews.size(); i++) {
        View v = rowViews.get(i);
        if ((Integer) v.getTag() == position) focusItem(v, position);
      }
      focusedPosition = position;
    }

    @Override public int getItemCount() {
      return getItemTotal();
    }

    @Override public int getItemLayout(int position) {
      return R.LayoutIds.itemCard;
    }

    /**
     * Cards in a type 3 row always open directly; this adapter has no view-more card.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      JsonObject item = getItem(position);
      ChannelPlayer.log("CheckClickData: " +item);
      ChannelPlayer.openMedia(item);
    }

    @Override public boolean shouldSkip(int position, int dir) {
      return false;
    }

    /**
     * Lets the owning row react to focus moving between cards without this static adapter
     * depending on the activity.
     */
    public interface ItemFocusListener {
      void onUnfocus(JsonObject item);

      void onFocus(JsonObject item);
    }

    public JsonObject getItem(int index) {
      return items.get(index % items.size());
    }

    public int getItemTotal() {
      return items.size();
    }
  }

  /**
   * Adapter for a showType 4 row of landscape cards that are nodes in their own right. A click
   * requests page 1 of the card's recommendations and opens a list screen; no card here opens
   * media directly.
   */
  public class HorizontalRowAdapter extends TVRecycleGridViewLb.SkippableAdapter
      implements TVRecycleHGridViewLb.ItemFocusListener, AdapterView.OnItemClickListener {

    private int focusedPosition = -1;

    private Vector<View> rowViews = new Vector<>();
    private TVRecycleHGridViewLb gridView;

    private Vector<JsonObject> items = new Vector<>();

    public HorizontalRowAdapter(JsonObject jsonItems, TVRecycleHGridViewLb grid) {
      gridView = grid;
      for (int i = 0; i < jsonItems.length(); i++) items.add(jsonItems.getObjectAt(i));
    }

    private void unfocusRow(View row) {
      ChannelPlayer.log("RowHorizontalNoTitleAdapter:  unFocusView: ");
      row.findViewById(R.ViewIds.focusRing).setVisibility(View.INVISIBLE);
      TvHelper.scaleView(row, 200, 1f);
      ((FocusableView) row).deactivate();
    }

    /**
     * Needs a 200 code and a response that isResponseOk accepts. The list screen gets showType 9
     * only when the response's data says 9, and a missing or any other value gives 6. The card's
     * own title and id name the screen.
     */
    private static void openDetail(JsonObject info, boolean success, int code, ResponseInfo rspInfo,
        JsonObject data) {
      ChannelPlayer.log("fGetNodeDetail: " + data);
      if (code == 200) {
        if (ChannelPlayer.isResponseOk(data)) {
          JsonObject vodData = data.getObject("data");
          ChannelPlayer.log("checkDataMore fGetVODDetail: " + data);
          Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(21));
          intent.putExtra("data", data.toString());
          intent.putExtra("name", info.getString("title", ""));
          intent.putExtra("id", info.getString("id", ""));
          intent.putExtra("showType", vodData.hasKey("showType") ? vodData
              .getInt("showType")==9?9:6
              : 6);
          ScreenScaler.activity.startActivity(intent);
        }
      }
    }

    /**
     * Shows the focus ring, scales the card to 1.08 and activates the view, which bindViewHolder
     * repeats for the focused position after recycling.
     */
    private void focusRow(View row) {
      ChannelPlayer.log("RowHorizontalNoTitleAdapter:  focusView: ");
      row.findViewById(R.ViewIds.focusRing).setVisibility(View.VISIBLE);
      TvHelper.scaleView(row, 200, 1.08f);
      ((FocusableView) row).activate();
    }

    @Override public void bindViewHolder(TVRecycleGridViewLb.ItemViewHolder holder, int position) {
      int tempPosition = (Integer) holder.view.getTag();
      if (tempPosition != position) holder.view.setTag(position);

      if (position == focusedPosition) {
        focusRow(holder.view);
      } else unfocusRow(holder.view);
      if (AppVersion.isDebug) {
        ((BaseImageView) holder.view.findViewById(R.ViewIds.placeholderImage)).setBackgroundResource(
            R.DrawableIds.posterBgFocused);
      }
      ((BaseImageView) holder.view.findViewById(R.ViewIds.posterImage)).setImageCallback(
          new BaseImageView.ImageCallback() {
            @Override public void onImageSet(BaseImageView view) {
              holder.view.findViewById(R.ViewIds.placeholderImage).setVisibility(View.INVISIBLE);
              holder.view.findViewById(R.ViewIds.posterImage).setVisibility(View.VISIBLE);
            }

            @Override public void onImageCleared(BaseImageView view) {
              holder.view.findViewById(R.ViewIds.placeholderImage).setVisibility(View.VISIBLE);
              holder.view.findViewById(R.ViewIds.posterImage).setVisibility(View.INVISIBLE);
            }
          });
      // The placeholder resource passed to the loader differs in debug builds; the callback above
      // swaps placeholder and poster.
      TvHelper.loadImageRoundSize(ScreenScaler.activity,
          (ImageView) holder.view.findViewById(R.ViewIds.posterImage),
          getItem(position).getString("horizontalImage"),
          AppVersion.isDebug ? R.DrawableIds.posterBgFocused : R.DrawableIds.posterBgNormal);
      if (!rowViews.contains(holder.view)) rowViews.add(holder.view);
    }

    @Override
    public TVRecycleGridViewLb.ItemViewHolder createViewHolder(ViewGroup parent, int type) {
      return new TVRecycleGridViewLb.ItemViewHolder(
          TvHelper.inflateView(ScreenScaler.activity, type, null));
    }

    public void refresh() {
      notifyDataSetChanged();
    }

    @Override public void onItemUnFocus(int position) {
      ChannelPlayer.log("RowHorizontalNoTitleAdapter: onItemUnFocus "+position);
      for (int i = 0; i < rowViews.size(); i++) {
        View v = rowViews.get(i);
        if ((Integer) v.getTag() == position) unfocusRow(v);
      }
      if (focusedPosition == position) focusedPosition = -1;
    }

    @Override public void onItemFocus(int position) {
      ChannelPlayer.log("RowHorizontalNoTitleAdapter: onItemFocus"+position);
      for (int i = 0; i < rowViews.size(); i++) {
        View v = rowViews.get(i);
        if ((Integer) v.getTag() == position) {
          ChannelPlayer.log("Recycler log row: onItemFocus "+ position);
          focusRow(v);
        }
      }
      focusedPosition = position;
    }

    @Override public int getItemCount() {
      return getItemTotal();
    }

    @Override public int getItemLayout(int position) {
      return R.LayoutIds.itemHorizontalCard;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Uses the card's own id as the node to list, together with the current tab's recommId.
      JsonObject item = getItem(position);
      ApiRequests.fetchNodeRecommendations(ScreenScaler.activity,
          item.getString("id"), false, 1, listTab.get(_curTab).recommId,
          (success, code, info, data) -> {
            openDetail(item, success, code, info, data);
          });
    }

    @Override public boolean shouldSkip(int position, int dir) {
      return false;
    }

    public JsonObject getItem(int index) {
      return items.get(index % items.size());
    }

    public int getItemTotal() {
      return items.size();
    }
  }

  /**
   * Adapter of the main tab grid, over listTab.get(_curTab).items. In row tabs each position is a
   * whole row whose view hosts its own nested grid, and key and click events on the row are passed
   * into that view. In grid tabs each position is a single card.
   */
  public class CategoryRowAdapter extends TVRecycleGridViewLb.SkippableAdapter
      implements TVRecycleGridViewLb.OnItemFocusListener, AdapterView.OnItemClickListener {

    /**
     * Grid position last reported focused, or -1. onItemFocused also uses it as the anchor for the
     * lazy loading of rows.
     */
    private int focusedPosition = -1;

    /**
     * Views bound since the last refresh, each tagged with its position. Focus, click and key
     * forwarding all look rows up here by tag.
     */
    private Vector<View> rowViews = new Vector<>();

    private void unfocusRow(View row) {
      ChannelPlayer.log("Recycler log row parent unFocus "+ getShowType());
      ((FocusableView)row).deactivate();
    }

    /**
     * Activation is posted to the handler instead of done inline, so it runs after the current
     * bind or focus callback returns.
     */
    private void focusRow(View row) {
      ChannelPlayer.getHandler().post(new Runnable() {
        @Override public void run() {
          ChannelPlayer.log("Recycler log row parent focus "+ getShowType());
          ((FocusableView) row).activate();
        }
      });
    }

    /**
     * rowViews is cleared first because, after a tab change, the old views' tags refer to
     * positions in another tab. Views are added again as they are bound.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
      ChannelPlayer.log("checkRefresh");
      rowViews.clear();
      notifyDataSetChanged();
    }

    /**
     * Clears focusedPosition only if it still names this position, as in the row adapters.
     */
    @Override public void onItemUnfocused(int position) {
      ChannelPlayer.log("Recycler log: onItemUnFocus parent "+position);
      for (int i = 0; i < rowViews.size(); i++) {
        View v = rowViews.get(i);
        if ((Integer) v.getTag() == position) {
          unfocusRow(v);
        }
      }
      if (focusedPosition == position) focusedPosition = -1;
    }

    /**
     * No wrap-around here, unlike the row adapters: pos must be below the current tab's item
     * count.
     */
    public JsonObject getItem(int pos) {
      return listTab.get(_curTab).items.get(pos);
    }

    public int getTabItemCount() {
      return listTab.get(_curTab).items.size();
    }

    /**
     * Every branch of this adapter switches on this value, so it must be read after _curTab points
     * at the tab being shown.
     */
    public int getShowType() {
      ChannelPlayer.log("getShowType: "+ listTab.get(_curTab).showType + " _curTab: " + _curTab+" size: "+getItemCount());
      return listTab.get(_curTab).showType;
    }

    /**
     * Dispatches on the tab's showType and, for row tabs, on each row's own showType. That choice
     * must agree with the layout getItemLayout picked for the position. Nested adapters and
     * listeners are created anew on every bind of a row.
     */
    @Override public void bindViewHolder(TVRecycleGridViewLb.ItemViewHolder holder, int position) {
      if ((Integer) holder.view.getTag() != position) holder.view.setTag(position);
      // Focus style is reapplied from focusedPosition because views are recycled between
      // positions.
      if (position == focusedPosition) focusRow(holder.view);
      else unfocusRow(holder.view);
      JsonObject item = getItem(position);
      ChannelPlayer.log("checkDataItem: " + getItem(position).getInt("showType") + "\n" + item);
      ChannelPlayer.log("requestFillData: notify " + position + "\n" + getItem(position));
      int showType = getShowType();
      String remainText = "";
      // In a row tab, a row with no showType key keeps its slot but is made invisible. A row type
      // not handled below stays visible with the default layout and no content.
      if (showType == 4) {
        if (getItem(position).hasKey("showType")) {
          holder.view.setVisibility(View.VISIBLE);
          int rowType = getItem(position).getInt("showType");
          // Type 2 hands the row's data object to the hot view as it is.
          if (rowType == 2) {
            ((HomeHot) holder.view.findViewById(R.ViewIds.hotView)).setData(item.getObject("data"));
          } else if (rowType == 3) {
            // Type 3: a single-line card row whose header shows the focused card's background,
            // description, extra info and title image or title text.
            TVRecycleHGridViewLb row = holder.view.findViewById(R.ViewIds.rowGrid);
            row.setPadding(ScreenScaler.scaleSize(50), 0, ScreenScaler.scaleSize(51), 0);
            row.setClipToPadding(false);
            row.setNumRow(1);
            CardRowAdapter adapter = new CardRowAdapter(item.getObject("data"), row,
                new CardRowAdapter.ItemFocusListener() {
                  @Override public void onUnfocus(JsonObject focused) {
                  }

                  // Runs whenever the nested row focuses a card, including re-binds of the focused
                  // card, so the header always shows the last card reported.
                  @Override public void onFocus(JsonObject focused) {
                    ChannelPlayer.log("FocusItemListener: " + focused);
                    Picasso.with(ScreenScaler.activity).load(focused.getString("backgroundImage"))
                        .into((ImageView) holder.view.findViewById(R.ViewIds.posterImage));
                    ((BaseTextView) holder.view.findViewById(R.ViewIds.descriptionText)).setText(
                        focused.getString("description"));
                    JsonObject extraInfo = focused.getObject("extraInfo");
                    String extraText = "";
                    if (extraInfo != null) {
                      for (int i = 0; i < extraInfo.length(); i++) {
                        // Joins the extraInfo strings with the separator label, two spaces on each
                        // side. A single entry is shown alone. For A, B and C the loop builds "A
                        // sep", then "A  sep  B  sep", and finally "A  sep  B  sep  C".
                        if (extraInfo.length() == 1) {
                          extraText = extraInfo.getStringAt(i);
                        } else if (i == 0) {
                          extraText = extraInfo.getStringAt(i) + "  "
                              + TvHelper.getStringRes(R.StringIds.labelSeparator);
                        } else if (i < extraInfo.length() - 1) {
                          extraText = extraText + "  " + extraInfo.getStringAt(i) + "  "
                              + TvHelper.getStringRes(R.StringIds.labelSeparator);
                        } else {
                          extraText = extraText + "  " + extraInfo.getStringAt(i);
                        }
                      }
                    }
                    ((BaseTextView) holder.view.findViewById(R.ViewIds.extraInfoText)).setFont(4);
                    ((BaseTextView) holder.view.findViewById(R.ViewIds.extraInfoText)).setText(
                        extraText.toString());
                    // A non-empty title image replaces the text title. The image view is cleared
                    // before loading so that the previous card's title image is not shown while
                    // the new one loads.
                    String titleImage = focused.getString("titleImage");
                    ChannelPlayer.log("checkLinkImage: " + titleImage);
                    if (titleImage.length() > 0) {
                      holder.view.findViewById(R.ViewIds.titleImage).setVisibility(View.VISIBLE);
                      holder.view.findViewById(R.ViewIds.titleTextV).setVisibility(View.INVISIBLE);
                      ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setFont(4);
                      ((BaseImageView) holder.view.findViewById(R.ViewIds.titleImage)).setImageDrawable(null);
                      TvHelper.loadImage(ScreenScaler.activity,
                          (ImageView) holder.view.findViewById(R.ViewIds.titleImage), titleImage);
                    } else {
                      String cardTitle = focused.getString("title");
                      holder.view.findViewById(R.ViewIds.titleImage).setVisibility(View.INVISIBLE);
                      holder.view.findViewById(R.ViewIds.titleTextV).setVisibility(View.VISIBLE);
                      ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setText(cardTitle);
                      ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setFont(4);
                    }
                  }
                });
            // The nested row starts unfocused. The outer grid's key forwarding in shouldSkip
            // decides when it takes focus.
            row.setAdapter(adapter);
            row.setOnItemClick(adapter);
            row.setOnItemFocus(adapter);
            adapter.refresh();
            row.onFocusLost();
            // show the details of the currently focused card once the row is laid out
            ChannelPlayer.getHandler().post(new Runnable() {
              @Override public void run() {
                // Reads the nested row's focus once it has run its own setup, falling back to card
                // 0 when it reports none, so the header is filled before any focus event.
                int currentFocus = row.getCurrentFocus();
                JsonObject cards = item.getObject("data");
                if (currentFocus < 0) {
                  currentFocus = 0;
                }
                // Guards against a focus index past the end; an empty card array leaves the header
                // unfilled.
                if (cards.length() > currentFocus) {
                  JsonObject card = cards.getObjectAt(currentFocus);
                  ChannelPlayer.log("checkdadad: " + card);
                  Picasso.with(ScreenScaler.activity).load(card.getString("backgroundImage"))
                      .into((ImageView) holder.view.findViewById(R.ViewIds.posterImage));
                  ((BaseTextView) holder.view.findViewById(R.ViewIds.descriptionText)).setText(
                      card.getString("description"));
                  JsonObject extraInfo = card.getObject("extraInfo");
                  String extraText = "";
                  if (extraInfo != null) {
                    for (int i = 0; i < extraInfo.length(); i++) {
                      if (extraInfo.length() == 1) {
                        extraText = extraInfo.getStringAt(i);
                      } else if (i == 0) {
                        extraText = extraInfo.getStringAt(i) + "  "
                            + TvHelper.getStringRes(R.StringIds.labelSeparator);
                      } else if (i < extraInfo.length() - 1) {
                        extraText = extraText + "  " + extraInfo.getStringAt(i) + "  "
                            + TvHelper.getStringRes(R.StringIds.labelSeparator);
                      } else {
                        extraText = extraText + "  " + extraInfo.getStringAt(i);
                      }
                    }
                  }
                  ((BaseTextView) holder.view.findViewById(R.ViewIds.extraInfoText)).setFont(4);
                  ((BaseTextView) holder.view.findViewById(R.ViewIds.extraInfoText)).setText(
                      extraText.toString());
                  String titleImage = card.getString("titleImage");
                  ChannelPlayer.log("checkLinkImage: " + titleImage);
                  if (titleImage.length() > 0) {
                    holder.view.findViewById(R.ViewIds.titleImage).setVisibility(View.VISIBLE);
                    holder.view.findViewById(R.ViewIds.titleTextV).setVisibility(View.INVISIBLE);
                    ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setFont(4);
                    TvHelper.loadImage(ScreenScaler.activity,
                        (ImageView) holder.view.findViewById(R.ViewIds.titleImage), titleImage);
                  } else {
                    String cardTitle = card.getString("title");
                    holder.view.findViewById(R.ViewIds.titleImage).setVisibility(View.INVISIBLE);
                    holder.view.findViewById(R.ViewIds.titleTextV).setVisibility(View.VISIBLE);
                    ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setText(cardTitle);
                    ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setFont(4);
                  }
                }
              }
            });
          } else if (rowType == 4) {
            ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setText(item.getString("title"));
            // Type 4: a titled single-line row of node cards handled by HorizontalRowAdapter. Its
            // title switches between font 5 at 51 scaled pixels when focused and font 4 when not.
            TVRecycleHGridViewLb row = holder.view.findViewById(R.ViewIds.rowGrid);
            row.setPadding(ScreenScaler.scaleSize(30), 0, ScreenScaler.scaleSize(30), 0);
            row.setExtraLayoutSpace(50);
            row.setClipToPadding(false);
            row.setNumRow(1);
            ChannelPlayer.log("Recycler log: check create SHOW_TYPE_HORIZONTAL");
            HorizontalRowAdapter adapter = new HorizontalRowAdapter(item.getObject("data"), row);
            row.setAdapter(adapter);
            row.setOnItemClick(adapter);
            row.setOnItemFocus(adapter);
            adapter.refresh();
            row.setFocusViewListener(new FocusListener() {
              @Override public void onFocused() {
                ChannelPlayer.log("SHOW_TYPE_HORIZONTAL Recycler log row: focusRecycler " + getShowType());
                ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setFont(5);
                ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV))
                    .setTextSize(0, ScreenScaler.scaleSize(51));
              }

              // The second setTextSize call overrides the first, so the unfocused title ends at 39
              // scaled pixels, against 51 when focused.
              @Override public void onUnfocused() {
                ChannelPlayer.log("SHOW_TYPE_HORIZONTAL Recycler log: unFocusRecycler " + getShowType());
                ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setFont(4);
                ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV))
                    .setTextSize(0, ScreenScaler.scaleSize(51));
                ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV))
                    .setTextSize(0, ScreenScaler.scaleSize(39));
              }
            });
          } else if (rowType == 5) {
            ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setText(item.getString("title"));
            ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setFont(4);
            // Type 5: a titled row of landscape cards handled by TitledRowAdapter, with a
            // view-more card when the server has more.
            TVRecycleHGridViewLb row = holder.view.findViewById(R.ViewIds.rowGrid);
            row.setPadding(ScreenScaler.scaleSize(34), 0, ScreenScaler.scaleSize(34), 0);
            row.setExtraLayoutSpace(50);
            row.setClipToPadding(false);
            row.setNumRow(1);
            JsonObject rowData = item.getObject("data");
            ChannelPlayer.log("");
            // append a "view more" card once when the row has more items on the server
            if (item.hasKey("hasMore") && rowData != null && item.getInt("hasMore") == 1
                && rowData.length() > 0 && !item.hasKey("addedViewMore")) {
              // The addedViewMore flag is stored on the row item, which lives in the tab's items.
              // A later rebind of the row after scrolling therefore does not append a second card.
              JsonObject viewMore = new JsonObject("{}");
              viewMore.putInt("typeView", 1);
              viewMore.putString("idParent", item.getString("id"));
              viewMore.putString("nameParent", item.getString("title", ""));
              rowData.addObject(viewMore);
              item.putInt("addedViewMore", 1);
              ChannelPlayer.log("checkAddData: " + viewMore + " -- " + item);
            }
            // The adapter copies the row's entries, including any view-more card appended just
            // above.
            if (rowData != null) {
              TitledRowAdapter adapter = new TitledRowAdapter(item.getObject("data"), row);
              row.setAdapter(adapter);
              row.setOnItemClick(adapter);
              row.setOnItemFocus(adapter);
              adapter.refresh();
              ChannelPlayer.log("CHECKVERTICAL: " + item);
              row.setFocusViewListener(new FocusListener() {
                @Override public void onFocused() {
                  ChannelPlayer.log("SHOW_TYPE_HORIZONTAL Recycler log row: focusRecycler " + getShowType());
                  ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setFont(5);
                  ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV))
                      .setTextSize(0, ScreenScaler.scaleSize(51));
                }

                @Override public void onUnfocused() {
                  ChannelPlayer.log("SHOW_TYPE_HORIZONTAL Recycler log: unFocusRecycler " + getShowType());
                  ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setFont(4);
                  ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV))
                      .setTextSize(0, ScreenScaler.scaleSize(51));
                  ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV))
                      .setTextSize(0, ScreenScaler.scaleSize(39));
                }
              });
            }
          } else if (rowType == 7) {
            ChannelPlayer.log("Recycler log: check create SHOW_TYPE_RANK ");
            ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setText(item.getString("title"));
            // Type 7: a ViewRank with infinite scrolling, fed one RankItem per card from the
            // card's vertical image and item. Clicks open the item stored with the clicked rank
            // entry.
            ViewRank rank = holder.view.findViewById(R.ViewIds.rowGrid);
            rank.setInfinityEnable(true);
            rank.setCenter(false);
            rank.setPadding(ScreenScaler.scaleSize(50));
            rank.setChildSize(ScreenScaler.scaleSize(431), ScreenScaler.scaleSize(527));
            rank.setItemStep(ScreenScaler.scaleSize(332), 0);
            Vector<ViewRank.RankItem> rankItems = new Vector<>();
            if (item.hasKey("data")) {
              for (int i = 0; i < item.getObject("data").length(); i++) {
                rankItems.add(new ViewRank.RankItem(
                    item.getObject("data").getObjectAt(i).getString("verticalImage"),
                    item.getObject("data").getObjectAt(i)));
              }
            }
            rank.setData(rankItems);
            rank.setFocusViewListener(new FocusListener() {
              @Override public void onFocused() {
                ChannelPlayer.log("RowHorizontalNoTitleAdapter Recycler log row: focusRecycler " + getShowType());
                ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setFont(5);
                ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV))
                    .setTextSize(0, ScreenScaler.scaleSize(51));
              }

              @Override public void onUnfocused() {
                ChannelPlayer.log("RowHorizontalNoTitleAdapter Recycler log: unFocusRecycler " + getShowType());
                ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setFont(4);
                ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV))
                    .setTextSize(0, ScreenScaler.scaleSize(51));
                ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV))
                    .setTextSize(0, ScreenScaler.scaleSize(39));
              }
            });
            // pos indexes rankItems, which were built in the same order as the row's data array.
            rank.setItemClick(new AdapterView.OnItemClickListener() {
              @Override public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                ChannelPlayer.openMedia(rankItems.get(pos).getInfo());
              }
            });
            rank.onFocusLost();
          } else if (rowType == 8) {
            ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setText(item.getString("title"));
            TVRecycleHGridViewLb row = holder.view.findViewById(R.ViewIds.rowGrid);
            row.setPadding(ScreenScaler.scaleSize(30), 0, ScreenScaler.scaleSize(51), 0);
            row.setExtraLayoutSpace(50);
            row.setClipToPadding(false);
            row.setNumRow(1);
            // Type 8: a titled row of poster cards handled by VerticalRowAdapter. The view-more
            // card follows the same append-once rule as type 5.
            JsonObject rowData = item.getObject("data");
            // append a "view more" card once when the row has more items on the server
            if (item.hasKey("hasMore") && rowData != null && item.getInt("hasMore") == 1
                && rowData.length() > 0 && !item.hasKey("addedViewMore")) {
              JsonObject viewMore = new JsonObject("{}");
              viewMore.putInt("typeView", 1);
              viewMore.putString("idParent", item.getString("id"));
              viewMore.putString("nameParent", item.getString("title", ""));
              rowData.addObject(viewMore);
              item.putInt("addedViewMore", 1);
            }
            // Skipped when the row has no data object, leaving the row with its title only.
            if (rowData != null) {
              ChannelPlayer.log("Recycler log: check create SHOW_TYPE_HORIZONTAL");
              VerticalRowAdapter adapter = new VerticalRowAdapter(item.getObject("data"), row);
              row.setAdapter(adapter);
              row.setOnItemClick(adapter);
              row.setOnItemFocus(adapter);
              adapter.refresh();
              row.setFocusViewListener(new FocusListener() {
                @Override public void onFocused() {
                  ChannelPlayer.log("RowHorizontalNoTitleAdapter Recycler log row: focusRecycler " + getShowType());
                  ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setFont(5);
                  ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV))
                      .setTextSize(0, ScreenScaler.scaleSize(51));
                }

                @Override public void onUnfocused() {
                  ChannelPlayer.log("RowHorizontalNoTitleAdapter Recycler log: unFocusRecycler " + getShowType());
                  ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setFont(4);
                  ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV))
                      .setTextSize(0, ScreenScaler.scaleSize(51));
                  ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV))
                      .setTextSize(0, ScreenScaler.scaleSize(39));
                }
              });
            }
          }
        } else {
          // Rows without a showType key stay invisible, matching the default layout chosen for
          // them.
          holder.view.setVisibility(View.INVISIBLE);
        }
      } else if (getShowType() == 6) {
        ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextH)).setText(item.getString("title", ""));
        ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextH)).setFont(4);
        ((BaseTextView) holder.view.findViewById(R.ViewIds.subtitleTextH)).setFont(4);
        // Grid card of a showType 6 tab. The subtitle shows its own text if non-empty, else a
        // remaining time, else stays invisible.
        holder.view.findViewById(R.ViewIds.subtitleTextH).setVisibility(View.VISIBLE);
        if (item.hasKey("subtitle") && item.getString("subtitle").length() > 0) {
          ((BaseTextView) holder.view.findViewById(R.ViewIds.subtitleTextH)).setText(item.getString("subtitle"));
        } else if (item.hasKey("remain")) {
          holder.view.findViewById(R.ViewIds.subtitleTextH).setVisibility(View.VISIBLE);
          // remaining time in seconds
          int remain = item.getInt("remain");
          // remain is in seconds, and zero minutes are dropped here. 7200 gives hour 2 and min 0,
          // shown with only the hour unit. 5400 gives 1 hour and 30 minutes, and 1500 gives 25
          // minutes. Below 60 seconds the on-air label is used.
          if (remain >= 60) {
            int hour = remain / 3600;
            int min = (remain - hour * 60 * 60) / 60;
            if (hour == 0) {
              if (min > 0) {
                remainText = TvHelper.getStringRes(R.StringIds.labelRemainPrefix) + min
                    + TvHelper.getStringRes(R.StringIds.labelMinuteUnit);
              }
            } else if (min > 0) {
              remainText = TvHelper.getStringRes(R.StringIds.labelRemainPrefix) + hour
                  + TvHelper.getStringRes(R.StringIds.labelHourUnit) + min
                  + TvHelper.getStringRes(R.StringIds.labelMinuteUnit);
            } else {
              remainText = TvHelper.getStringRes(R.StringIds.labelRemainPrefix) + hour
                  + TvHelper.getStringRes(R.StringIds.labelHourUnit);
            }
          } else {
            remainText = TvHelper.getStringRes(R.StringIds.labelOnAir);
          }
          // An empty text hides the subtitle with GONE rather than leaving a blank line.
          if (remainText.length() > 0) {
            ((BaseTextView) holder.view.findViewById(R.ViewIds.subtitleTextH)).setText(remainText);
          } else {
            ((BaseTextView) holder.view.findViewById(R.ViewIds.subtitleTextH)).setVisibility(View.GONE);
          }
        } else {
          holder.view.findViewById(R.ViewIds.subtitleTextH).setVisibility(View.INVISIBLE);
        }
        ((BaseImageView) holder.view.findViewById(R.ViewIds.posterImage)).setImageCallback(
            new BaseImageView.ImageCallback() {
              @Override public void onImageCleared(BaseImageView view) {
                holder.view.findViewById(R.ViewIds.placeholderImage).setVisibility(View.VISIBLE);
                holder.view.findViewById(R.ViewIds.posterImage).setVisibility(View.INVISIBLE);
                ((BaseImageView) holder.view.findViewById(R.ViewIds.placeholderImage)).setImageResource(
                    AppVersion.isDebug ? R.DrawableIds.placeholderFocusedH
                        : R.DrawableIds.placeholderNormalH);
              }

              @Override public void onImageSet(BaseImageView view) {
                holder.view.findViewById(R.ViewIds.placeholderImage).setVisibility(View.INVISIBLE);
                holder.view.findViewById(R.ViewIds.posterImage).setVisibility(View.VISIBLE);
              }
            });
        // The poster is loaded from the landscape image, with the callback above swapping it with
        // the placeholder.
        TvHelper.loadImageTop(CategoryActivity.this,
            (ImageView) holder.view.findViewById(R.ViewIds.posterImage), item.getString("horizontalImage"));
        ChannelPlayer.log("CHECKVERTICAL: " + item);
        if (item.hasKey("labels")) {
          JsonObject labels = item.getObject("labels");
          JsonObject leftLabels = labels.getObject("left");
          JsonObject rightLabels = labels.getObject("right");
          if (leftLabels != null && leftLabels.length() > 0) {
            holder.view.findViewById(R.ViewIds.labelsLeft).setVisibility(View.VISIBLE);
            ((LabelSpotlightView) holder.view.findViewById(R.ViewIds.labelsLeft)).setData(leftLabels, 1);
          } else holder.view.findViewById(R.ViewIds.labelsLeft).setVisibility(View.INVISIBLE);

          if (rightLabels != null && rightLabels.length() > 0) {
            holder.view.findViewById(R.ViewIds.labelsRight).setVisibility(View.VISIBLE);
            ((LabelSpotlightView) holder.view.findViewById(R.ViewIds.labelsRight)).setData(rightLabels, 2);
          } else holder.view.findViewById(R.ViewIds.labelsRight).setVisibility(View.INVISIBLE);
        }
        ((FocusableView) holder.view).setFocusViewListener(new FocusListener() {
          // Grid cards style themselves through their own focus listener, scaling the whole card
          // to 1.08 and switching its colours and background; focusRow only activates the view.
          @Override public void onFocused() {
            TvHelper.scaleView((FocusableView) holder.view, 200, 1.08F);
            ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextH)).setTextColor(Color.BLACK);
            ((BaseTextView) holder.view.findViewById(R.ViewIds.subtitleTextH))
                .setTextColor(ContextCompat.getColor(CategoryActivity.this, R.ColorIds.colorAccent));
            ((BaseView) holder.view.findViewById(R.ViewIds.cardBg)).setBackgroundResource(R.DrawableIds.focusBg);
            ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextH)).setSelected(true);
          }

          @Override public void onUnfocused() {
            TvHelper.scaleView(holder.view, 200, 1.0F);
            ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextH)).setTextColor(Color.WHITE);
            ((BaseTextView) holder.view.findViewById(R.ViewIds.subtitleTextH))
                .setTextColor(ContextCompat.getColor(CategoryActivity.this, R.ColorIds.colorDefault));
            ((BaseView) holder.view.findViewById(R.ViewIds.cardBg)).setBackgroundResource(R.DrawableIds.normalBg);
            ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextH)).setSelected(false);
          }
        });
      } else if (getShowType() == 9) {
        // Grid card of a showType 9 tab: a vertical poster with its title below. On focus only the
        // poster frame scales, and the title takes the focus background.
        ChannelPlayer.log("CHECKVERTICAL: SHOW_TYPE_GRID_VERTICAL " + item);
        ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setText(item.getString("title"));
        ((BaseImageView) holder.view.findViewById(R.ViewIds.posterImage)).setImageCallback(
            new BaseImageView.ImageCallback() {
              @Override public void onImageCleared(BaseImageView view) {
                holder.view.findViewById(R.ViewIds.placeholderImage).setVisibility(View.VISIBLE);
                holder.view.findViewById(R.ViewIds.posterImage).setVisibility(View.INVISIBLE);
                ((BaseImageView) holder.view.findViewById(R.ViewIds.placeholderImage)).setImageResource(
                    AppVersion.isDebug ? R.DrawableIds.vodFocusedV : R.DrawableIds.vodNormalV);
              }

              @Override public void onImageSet(BaseImageView view) {
                holder.view.findViewById(R.ViewIds.placeholderImage).setVisibility(View.INVISIBLE);
                holder.view.findViewById(R.ViewIds.posterImage).setVisibility(View.VISIBLE);
              }
            });
        TvHelper.loadImageTop(CategoryActivity.this,
            (ImageView) holder.view.findViewById(R.ViewIds.posterImage), item.getString("verticalImage"));
        ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setFont(4);
        ((BaseTextView) holder.view.findViewById(R.ViewIds.subtitleTextV)).setFont(4);
        if (item.hasKey("subtitle") && item.getString("subtitle").length() > 0) {
          holder.view.findViewById(R.ViewIds.subtitleTextV).setVisibility(View.VISIBLE);
          ((BaseTextView) holder.view.findViewById(R.ViewIds.subtitleTextV)).setText(item.getString("subtitle"));
          ChannelPlayer.log("CHECKVERTICAL: btv_sub " + item.getString("subtitle"));
        } else {
          holder.view.findViewById(R.ViewIds.subtitleTextV).setVisibility(View.INVISIBLE);
        }
        if (item.hasKey("labels")) {
          JsonObject labels = item.getObject("labels");
          JsonObject leftLabels = labels.getObject("left");
          JsonObject rightLabels = labels.getObject("right");
          if (leftLabels != null && leftLabels.length() > 0) {
            holder.view.findViewById(R.ViewIds.labelsLeft).setVisibility(View.VISIBLE);
            ((LabelSpotlightView) holder.view.findViewById(R.ViewIds.labelsLeft)).setData(leftLabels, 1);
          } else holder.view.findViewById(R.ViewIds.labelsLeft).setVisibility(View.INVISIBLE);

          if (rightLabels != null && rightLabels.length() > 0) {
            holder.view.findViewById(R.ViewIds.labelsRight).setVisibility(View.VISIBLE);
            ((LabelSpotlightView) holder.view.findViewById(R.ViewIds.labelsRight)).setData(rightLabels, 2);
          } else holder.view.findViewById(R.ViewIds.labelsRight).setVisibility(View.INVISIBLE);
        }
        ((FocusableView) holder.view).setFocusViewListener(new FocusListener() {
          @Override public void onFocused() {
            holder.view.findViewById(R.ViewIds.titleTextV).setBackgroundResource(R.DrawableIds.focusBg);
            ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setTextColor(Color.BLACK);
            TvHelper.scaleView((BaseView) holder.view.findViewById(R.ViewIds.posterFrame), 200, 1.08F);
          }

          @Override public void onUnfocused() {
            holder.view.findViewById(R.ViewIds.titleTextV).setBackgroundResource(R.DrawableIds.normalBg);
            ((BaseTextView) holder.view.findViewById(R.ViewIds.titleTextV)).setTextColor(Color.WHITE);
            TvHelper.scaleView((BaseView) holder.view.findViewById(R.ViewIds.posterFrame), 200, 1.0F);
          }
        });
      }
      // Registered after binding so that onItemFocused, onItemClick and shouldSkip can find this
      // view by its tag.
      if (!rowViews.contains(holder.view)) rowViews.add(holder.view);
    }

    @Override
    public TVRecycleGridViewLb.ItemViewHolder createViewHolder(ViewGroup parent, int type) {
      return new TVRecycleGridViewLb.ItemViewHolder(
          TvHelper.inflateView(ScreenScaler.activity, type, null));
    }

    @Override public void recycleViewHolder(TVRecycleGridViewLb.ItemViewHolder holder) {
      super.recycleViewHolder(holder);
    }

    /**
     * Activates the row or card at parentPosition and shows or hides the toolbar by position. It
     * then starts loading: the next empty rows for row tabs, or the next page for grid tabs near
     * the end. Negative positions are ignored.
     */
    @Override public void onItemFocused(int parentPosition) {
      if (parentPosition < 0) return;
      for (int i = 0; i < rowViews.size(); i++) {
        View v = rowViews.get(i);
        ChannelPlayer.log("Recycler log: onItemFocus parent "+ parentPosition + " -- viewTag: " + ((Integer) v.getTag()));
        if ((Integer) v.getTag() == parentPosition) {
          focusRow(v);
          // The toolbar rules differ for row tabs and for the two grid types.
          if (getShowType() != 9 && getShowType() != 6) {
            if (getShowType() == 4) {
              // With more than two rows, the toolbar is shown only on row 0 and faded out below
              // it.
              if (getTabItemCount() > 2) {
                // toolbar is shown on the first row and hidden below it
                if (parentPosition == 0) {
                  if(getVisibleToolbar() !=1) TvHelper.fadeIn(toolbar, 300);
                } else if (getVisibleToolbar() ==1) TvHelper.fadeOut(toolbar, 300);
              } else {
                // with few rows the toolbar is only toggled when their total height overflows the screen
                int totalHeight = 0;
                // Heights are per row type, in scaled pixels. A type 2 row (455) and a type 3 row
                // (977) sum to 1432, more than the scaled 1080 of the screen, so the toolbar
                // toggles. A type 4 and a type 5 row (335 + 450 = 785) fit, and the toolbar is
                // left alone. Unknown types add 0.
                for (int j = 0; j < listTab.get(_curTab).items.size(); j++) {
                  JsonObject item = listTab.get(_curTab).items.get(j);
                  if (item != null && item.hasKey("showType")) {
                    int itemsize = 0;
                    switch (item.getInt("showType")) {
                      case 2:
                        itemsize = ScreenScaler.scaleSize(455);
                        break;
                      case 3:
                        itemsize = ScreenScaler.scaleSize(977);
                        break;
                      case 4:
                        itemsize = ScreenScaler.scaleSize(335);
                        break;
                      case 5:
                        itemsize = ScreenScaler.scaleSize(450);
                        break;
                      case 7:
                        itemsize = ScreenScaler.scaleSize(687);
                        break;
                      case 8:
                        itemsize = ScreenScaler.scaleSize(700);

                    }
                    totalHeight += itemsize;
                  }
                }
                // Both sides go through ScreenScaler.scaleSize, so the comparison does not depend
                // on the screen size.
                if (totalHeight > ScreenScaler.scaleSize(1080)) {
                  if (parentPosition == 0) {
                    if (getVisibleToolbar() !=1) {
                      TvHelper.fadeIn(toolbar, 300);
                    }
                  } else if (getVisibleToolbar() == 1) TvHelper.fadeOut(toolbar, 300);
                }
              }
            }
          } else if (getShowType() == 9
              && (getTabItemCount() > 10 || listTab.get(_curTab).hasMore)) {
            // Grid tabs that can scroll past one screen (more than 10 items, or more still to
            // load) keep the toolbar only while focus is in the first row of 5 columns, positions
            // 0 to 4.
            if (parentPosition < 5) {
              if (getVisibleToolbar() != 1) TvHelper.fadeIn(toolbar, 300);
            } else if (getVisibleToolbar() == 1) TvHelper.fadeOut(toolbar, 300);
          } else if (getShowType() == 6
              && (getTabItemCount() > 8 || listTab.get(_curTab).hasMore)) {
            // Same rule for 4-column showType 6 tabs: more than 8 items or more to load, with the
            // first row at positions 0 to 3.
            if (parentPosition < 4) {
              if (getVisibleToolbar() != 1) TvHelper.fadeIn(toolbar, 300);
            } else if (getVisibleToolbar() == 1) TvHelper.fadeOut(toolbar, 300);
          }
        }
      }
      focusedPosition = parentPosition;
      if (listTab.get(_curTab).showType == 4) {
        // fetch the content of the next empty rows that still have data on the server
        Vector<Integer> listPos = new Vector<>();
        String listId = "";
        // Looks at no more than three rows starting from the focused one. At position 2 of 4 rows,
        // endpos is 4, so rows 2 and 3 are checked.
        int endpos = parentPosition + 3 < getItemCount() ? parentPosition + 3 : getItemCount();
        for (int i = parentPosition; i < endpos; i++) {
          // A row qualifies only when its card array is empty and its hasMore is 1; a missing
          // hasMore counts as -1. Matching ids are joined with commas, e.g. "a,b", and their
          // positions are kept for the notify.
          if (getItem(i).getObject("data").length() == 0 && getItem(i).getInt("hasMore", -1) == 1) {
            if (listId.length() == 0) listId = getItem(i).getString("id");
            else listId += "," + getItem(i).getString("id");
            listPos.add(i);
          }
        }
        if (listId.length() > 0) {
          // One request per focus. requestOverview drops the call while another request of this
          // tab is pending, so rows skipped that way are still empty and qualify again on a later
          // focus within three rows.
          listTab.get(_curTab).requestOverview((success, code, info, data) -> {
            Vector<JsonObject> _items = listTab.get(_curTab).items;
            ChannelPlayer.log("requestFillData: xx" + _items.get(0));
            if (code == 200) {
              for (int i = 0; i < listPos.size(); i++) {
                //chi cap nhat row trong data tu api
                ChannelPlayer.log("requestFillData: xx" + String.valueOf(listPos.get(i)));
                // Only the positions that were requested are re-bound, not the whole grid.
                notifyItemChanged(listPos.get(i));
              }
            }
          }, listId);
        }
        // Row tabs never page the outer grid; the return skips the loadMore branches below.
        return;
      }
      if (listTab.get(_curTab).showType == 6) {
        // showType 6 fetches the next page once focus is within 8 of the end, e.g. with 40 items
        // from position 33 on. loadedCount keeps the count before the request, so only the
        // appended range is inserted.
        if (parentPosition > getItemCount() - 8) {
          loadedCount = getItemCount();
          listTab.get(_curTab).loadMore((success, code, info, data) -> {
            if (code == 200) {
              //count data and refresh data
              int last = getItemCount();

              notifyItemRangeInserted(loadedCount, last - loadedCount);
            }
          });
        }
      } else if (listTab.get(_curTab).showType == 9 && parentPosition > getItemCount() - 20) {
        // showType 9 uses a margin of 20 instead: with 60 items, loading starts from position 41.
        loadedCount = getItemCount();
        listTab.get(_curTab).loadMore((success, code, info, data) -> {
          if (code == 200) {
            //count data and refresh data
            int last = getItemCount();

            notifyItemRangeInserted(loadedCount, last - loadedCount);
          }
        });
      }
    }

    /**
     * Item count captured just before loadMore; it is the start of the range inserted when the
     * page arrives.
     */
    int loadedCount;

    @Override public int getItemCount() {
      return getTabItemCount();
    }

    /**
     * Must match bindViewHolder's branches. Row tabs choose by the row's showType, using the
     * default layout for a missing or unknown one. showType 9 uses the vertical grid card, and 6
     * or any other tab type uses the showType 6 card.
     */
    @Override public int getItemLayout(int position) {
      ChannelPlayer.log("CheckDatIntent: " +getItem(position).toString());
      if (getShowType() == 4) {
        if (getItem(position).hasKey("showType")) {
          switch (getItem(position).getInt("showType")) {
            case 2:
              return R.LayoutIds.itemRow2;
            case 3:
              return R.LayoutIds.itemRow3;
            case 5:
              return R.LayoutIds.itemRow5;
            case 7:
              return R.LayoutIds.itemRank;
            case 8:
              return R.LayoutIds.itemRow8;
          }
        }
        return R.LayoutIds.itemDefault;
      }
      if (getShowType() == 6) {
        return R.LayoutIds.itemVertical6;
      }
      if (getShowType() == 9) {
        return R.LayoutIds.itemGrid9;
      }
      return R.LayoutIds.itemVertical6;
    }

    /**
     * Grid cards open directly. In a row tab the click is passed to the row's view as key code 66,
     * so the nested row decides what its focused card does.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      ChannelPlayer.log("onItemClick: clickParent"+rowViews.size()+" -- "+view.getTag());
      if (getShowType() == 9 || getShowType() == 6) {
        JsonObject data = getItem(position);
        ChannelPlayer.openMedia(data);
      } else {
        for (int i = 0; i < rowViews.size(); i++) {
          View v = rowViews.get(i);
          ChannelPlayer.log("onItemClick: clickParent"+rowViews.size()+" -- "+v.getTag());
          if (((Integer) v.getTag()) == position) {
            ((FocusableView) v).dispatchKey(66);
            return;
          }
        }
      }
    }

    /**
     * In row tabs, a direction key is first offered to the row view at that position, and the
     * row's answer is returned to the grid. Grid tabs, and positions with no bound view, return
     * false.
     */
    @Override public boolean shouldSkip(int position, int dir) {
      if (getShowType() == 9 || getShowType() == 6) {
        return false;
      }
      ChannelPlayer.log("checkOnkeydownLb: true");
      for (int i = 0; i < rowViews.size(); i++) {
        View v = rowViews.get(i);
        ChannelPlayer.log("onKeyDown check: "+position+" -- tag "+v.getTag());
        if (((Integer) v.getTag()) == position) {
          boolean listenerRc = ((FocusableView) v).dispatchKey(dir);
          ChannelPlayer.log("onKeyDown check: "+position+" "+listenerRc);
          return listenerRc;
        }
      }
      return false;
    }
  }
}
