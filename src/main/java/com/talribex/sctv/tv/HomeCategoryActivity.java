/*
 * Shows a tabbed grid of items for one category; the intent's "data" JSON gives both the tab list
 * under "menu" and a first page of results for the requested category. Each tab is a CategoryTab
 * that keeps its own loaded items, paging offset and hasMore flag, and asks for more through one
 * of three ApiRequests calls with an offset and 16. chooseTab records the chosen index and loads
 * the tab if it is empty. updateDataTab then points the single shared CategoryAdapter at that tab
 * through _curTab and resets grid focus. The adapter reads items from _listMenu at _curTab, draws
 * the focus look on the views it has bound, and asks the tab for its next page as focus nears the
 * end.
 */
package com.talribex.sctv.tv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;
import app.player.AppVersion;
import app.focus.FocusableView;
import app.ui.widget.CarouselListener;

import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.BackgroundView;
import com.talribex.tv.custom.view.HomeTitle;
import com.talribex.tv.custom.view.TVRecycleGridViewLb;

import java.util.Calendar;
import java.util.Vector;

public class HomeCategoryActivity extends PopupKeyActivity {
	private Vector<CategoryTab> _listMenu = new Vector<>();
	private String _mixData = "";

	/**
	 * Links the title bar's down navigation to the menu view, then shows the tab. If loadIfEmpty
	 * started a request, the grid is only refreshed when the answer has code 200 and this index is
	 * still the chosen tab, so a slow reply for a tab the user has left does not replace the newer
	 * one. Otherwise the tab already has items or nothing more to load, and it is shown at once.
	 */
	private void chooseTab(final int index) {
		((FocusableView) findViewById(res.ViewIds.home_title)).linkDown((FocusableView) findViewById(res.ViewIds.menu_view), true);
		// Set before the request so the callback compares against the latest choice.
		_chosenTab = index;
		if (!_listMenu.get(index).loadIfEmpty(new ResponseCallback() {
			@Override
			public void onResponse(boolean cached, int code, ResponseInfo info, JsonObject data) {
				if (code == 200 && _chosenTab == index) {
					updateDataTab(index);
				}
			}
		}))
			updateDataTab(index);
	}

	/**
	 * _curTab is the tab the adapter reads from; _chosenTab is the last tab asked for, and can be
	 * ahead of _curTab while its load is pending.
	 */
	private int _curTab = 0;
	private int _chosenTab = 0;

	/**
	 * Switches the grid to the given tab and hides the grid when that tab has no items.
	 */
	private void updateDataTab(int index) {
		_curTab = index;
		final TVRecycleGridViewLb rvContent = findViewById(res.ViewIds.content_grid);
		
		// Created once and shared by every tab; because it reads through _curTab, a tab switch
		// only needs a refresh.
		if (_cateAdapter == null) {
			_cateAdapter = new CategoryAdapter();
			rvContent.setOnItemFocus(_cateAdapter);
			rvContent.setOnItemClick(_cateAdapter);
			rvContent.setAdapter(_cateAdapter);
		}
		
		_cateAdapter.refresh();

		// Every tab switch puts grid focus back on the first item.
		rvContent.setFocusPosition(0, false);

		if (_cateAdapter.getItemCount() == 0) {
			rvContent.setVisibility(View.INVISIBLE);
		} else {
			rvContent.setVisibility(View.VISIBLE);
			// The grid takes focus only when the title bar does not hold it, so moving across tab
			// titles keeps focus on the titles.
			if (!((FocusableView) findViewById(res.ViewIds.home_title)).isFocusActive()) {
				rvContent.activateFocus();
			}
		}

	}

	@Override
	public int layoutId() {
		return res.LayoutIds.activity_home_category;
	}

	@Override
	protected void onCreated() {
		// Reads the "data" JSON with an optional "menu" list and a first page for category "id",
		// the display name and background URL, and "mixData", which makes every tab use the
		// track-record request when it is non-empty.
		final String json = getIntent().getStringExtra("data");
		String title = getIntent().getStringExtra("name");
		final String id = getIntent().getStringExtra("id");
		String background = getIntent().getStringExtra("background");

		_mixData = getIntent().getStringExtra("mixData");

		((TextView) findViewById(res.ViewIds.title_text)).setText(title);

		JsonObject obj = new JsonObject(json);
		((BackgroundView) findViewById(res.ViewIds.background)).setImageUrl(background);

		final HomeTitle homeTitle = findViewById(res.ViewIds.home_title);

		// Each menu entry becomes a tab in the order given, and its title is added to the title
		// bar; without "menu" the list stays empty and the block below is skipped.
		if (obj.has("menu")) {
			JsonObject menu = obj.getObject("menu");
			for (int i = 0; i < menu.length(); i++) {
				JsonObject item = menu.getObjectAt(i);
				CategoryTab tabItem = new CategoryTab(item.getString("title"), item.getString("id"), _mixData);
				_listMenu.add(tabItem);
			}

			for (int i = 0; i < _listMenu.size(); i++) {
				homeTitle.addTitle(_listMenu.get(i).title);
			}
		}

		if (_listMenu.size() > 0) {

			// A tab whose id matches the intent's id takes the preloaded page and is marked for
			// reload, so its later pages come from reportDuration2. If none matches, a new tab for
			// the intent's category holding that page is put at position 0.
			boolean existId = false;
			for (int i = 0; i < _listMenu.size(); i++) {
				if (_listMenu.get(i).categoryId.equals(id)) {
					_listMenu.get(i).applyResponse(obj);
					_listMenu.get(i).setReload(true);
					existId = true;
				}
			}
			if (!existId) {
				CategoryTab tabItem = new CategoryTab(title, id, _mixData);
				tabItem.applyResponse(obj);
				_listMenu.add(0, tabItem);
			}

			final TVRecycleGridViewLb rvContent = findViewById(res.ViewIds.content_grid);

			// Four columns with scaled side padding; clipToPadding off lets items draw into the
			// padding area.
			rvContent.setNumColumn(4);
			rvContent.setExtraLayoutSpace(ScreenScaler.scaleSize(50));
			rvContent.setClipToPadding(false);
			rvContent.setPadding(ScreenScaler.scaleSize(87), ScreenScaler.scaleSize(10), ScreenScaler.scaleSize(87), 0);

			// Opens the first tab and gives focus to the menu view.
			chooseTab(0);
			((FocusableView) findViewById(res.ViewIds.menu_view)).activateFocus();

		}


		// With one tab the title bar is hidden and the plain title text stays; with any other
		// count the title bar is moved and the title text hidden.
		if (_listMenu.size() == 1) {
			homeTitle.setVisibility(View.GONE);
		} else {
			homeTitle.setX(ScreenScaler.scaleSize(100));
			findViewById(res.ViewIds.title_text).setVisibility(View.INVISIBLE);
		}

		homeTitle.setLinearFocusListener(new CarouselListener() {

			@Override
			public void onFocusExit(int viewx) {

			}

			@Override
			public void onFocusExitView(View exitView) {

			}

			@Override
			public void onFocusEnter(final int viewx) {
				// Waits 10 ms and switches only if the title bar's focus is still on the same
				// index, so sweeping quickly across titles loads only the one where focus stops.
				homeTitle.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (homeTitle.getCurrentFocus() == viewx)
							chooseTab(viewx);
					}
				}, 10);

			}

			@Override
			public void onFocusEnterView(View eventView) {
			}
		});

	}


	private CategoryAdapter _cateAdapter;

	@Override
	public boolean onKeyDown(int keyCode) {
		// A cancel key while the menu view has focus and the title bar is visible sends focus back
		// to the title bar instead of leaving the screen; every other key goes to the base class.
		if (FocusableView.isCancelKey(keyCode) && findViewById(res.ViewIds.home_title).getVisibility() == View.VISIBLE) {
			BaseView menu = (BaseView) findViewById(res.ViewIds.menu_view);
			if (menu.isFocusActive()) {
				// Hide menu
				menu.deactivate();
				((BaseView) findViewById(res.ViewIds.home_title)).activateFocus();
				return true;
			}

		}
		return super.onKeyDown(keyCode);
	}

	/**
	 * Paged item list for one category. offset is where the next page starts, taken from the last
	 * response's limit plus offset; hasMore is true only when "hasMore" is 1, and an absent field
	 * counts as 0. loading stops a second request while one is running.
	 */
	private static class CategoryTab {
		private Vector<JsonObject> items = new Vector<>();

		private boolean loading = false;
		private String title;
		private String categoryId;
		private String mixData;
		private boolean hasMore = true;
		private int offset = 0;
		private boolean hasMixData = false;
		private boolean reload = false;

		public CategoryTab(String title, String categoryId, String mixData) {
			super();
			this.title = title;
			this.categoryId = categoryId;
			this.mixData = mixData;
			hasMixData = mixData != null && mixData.length() > 0;
		}

		/**
		 * Example: a response with offset 0, limit 16, hasMore 1 and 16 entries in "data" appends
		 * those 16 items and leaves offset 16 and hasMore true. A response without "data" changes
		 * nothing. Items are only appended, never replaced.
		 */
		private void parseData(JsonObject response) {
			if (response.has("data")) {
				JsonObject data = response.getObject("data");

				hasMore = response.getIntOrDefault("hasMore", 0) == 1;
				offset = response.getInt("limit") + response.getInt("offset");

				if (data.length() > 0) {

					for (int i = 0; i < data.length(); i++) {
						items.add(data.getObjectAt(i));
					}
				}
			}
		}

		/**
		 * Returns true when the tab is empty and hasMore, having handed the callback to load;
		 * false means the caller should show the tab as it is.
		 */
		public boolean loadIfEmpty(final ResponseCallback callback) {
			boolean processed = false;
			if (items.size() == 0 && hasMore) {
				processed = true;
				load(callback);
			}

			return processed;
		}

		/**
		 * Uses reportTrackRecord with mixData when mixData was non-empty, else reportDuration2 for
		 * a tab marked reload, else reportDuration. In every branch loading is cleared first,
		 * items are parsed only on code 200, and the caller's callback, if not null, gets the raw
		 * response whatever the code. While a request is running or hasMore is false nothing is
		 * sent and the callback is not called.
		 */
		public void load(final ResponseCallback callback) {
			if (!loading && hasMore) {
				loading = true;
				if (!hasMixData) {
					if (reload) {
						ApiRequests.reportDuration2(ScreenScaler.activity, this.categoryId, this.offset, 16, new ResponseCallback() {
							@Override
							public void onResponse(boolean cached, int code, ResponseInfo info, JsonObject data) {
								loading = false;
								if (code == 200) {
									parseData(data);
								}
								if (callback != null)
									callback.onResponse(cached, code, info, data);
							}
						});
					} else {
						ApiRequests.reportDuration(ScreenScaler.activity, this.categoryId, this.offset, 16, new ResponseCallback() {
							@Override
							public void onResponse(boolean cached, int code, ResponseInfo info, JsonObject data) {
								loading = false;
								if (code == 200) {
									parseData(data);
								}
								if (callback != null)
									callback.onResponse(cached, code, info, data);
							}
						});
					}
				} else {
					ApiRequests.reportTrackRecord(ScreenScaler.activity, this.categoryId, mixData, this.offset, 16, new ResponseCallback() {
						@Override
						public void onResponse(boolean cached, int code, ResponseInfo info, JsonObject data) {
							loading = false;
							if (code == 200) {
								parseData(data);
							}
							if (callback != null)
								callback.onResponse(cached, code, info, data);
						}
					});
				}
			}
		}

		public void setReload(boolean value) {
			this.reload = value;
		}

		/**
		 * Runs a preloaded response through the same parsing, so offset and hasMore carry on from
		 * it.
		 */
		public void applyResponse(JsonObject obj) {
			parseData(obj);
		}

	}


	/**
	 * Grid adapter over the current tab's items. Each bound item view carries its adapter position
	 * as its tag, and boundViews keeps every view bound so far, so focus changes are drawn by
	 * scanning those tags. focusedPosition is the focused index, or -1 when none.
	 */
	public class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> implements TVRecycleGridViewLb.OnItemFocusListener, AdapterView.OnItemClickListener {

		/**
		 * The unfocused look hides the frame, unselects the name text and scales the item to 1.03;
		 * focusItem shows the frame, selects the name and scales to 1.1, both with 200.
		 */
		private void unfocusItem(View itemView) {
			View imgFocus = itemView.findViewById(res.ViewIds.focus_frame);
			imgFocus.setVisibility(View.GONE);

			TextView tvName = (TextView) itemView.findViewById(res.ViewIds.name_text);
			tvName.setSelected(false);

			TvHelper.scaleView(itemView, 200, 1.03F);
		}

		private void focusItem(View itemView) {
			View imgFocus = itemView.findViewById(res.ViewIds.focus_frame);
			imgFocus.setVisibility(View.VISIBLE);

			TextView tvName = (TextView) itemView.findViewById(res.ViewIds.name_text);
			tvName.setSelected(true);

			TvHelper.scaleView(itemView, 200, 1.1F);

		}

		private int focusedPosition = -1;

		private Vector<View> boundViews = new Vector<>();

		/**
		 * The index is taken modulo the tab size, so a position past the end wraps: with 20 items,
		 * position 21 gives item 1.
		 */
		public JsonObject getItem(int idx) {
			return _listMenu.get(_curTab).items.get(idx % _listMenu.get(_curTab).items.size());
		}

		public int currentTabSize() {
			return _listMenu.get(_curTab).items.size();
		}

		/**
		 * Item count before the pending page load, used by its callback to report only the
		 * appended range.
		 */
		int loadStart;

		@Override
		public void onBindViewHolder(CategoryViewHolder holder, final int position) {
			// Bind data
			if ((Integer) holder.itemView.getTag() != position) {
				// The tag follows the position the view now shows, so the tag scans in
				// onItemFocused and onItemUnfocused hit the right view.
				holder.itemView.setTag(position);
			}

			// A reused view may still carry an old focus look, so every bind sets it from
			// focusedPosition.
			if (position == focusedPosition) {
				focusItem(holder.itemView);
			} else {
				unfocusItem(holder.itemView);
			}

			holder.itemView.findViewById(res.ViewIds.thumbnail).setClickable(true);
			// Replaced on each bind because it captures the position. A tap on an unfocused grid
			// only enables keys, a tap on another item moves focus there, and only a tap on the
			// focused item opens it.
			holder.itemView.findViewById(res.ViewIds.thumbnail).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TVRecycleGridViewLb rvContent = findViewById(res.ViewIds.content_grid);
					if (!rvContent.isFocusActive()) {
						rvContent.enableKeys();
					} else {
						if (position != focusedPosition) {
							rvContent.setFocusPosition(position, true);
						} else {// Click đúng item focus thì mới cho
							CategoryAdapter.this.onItemClick(null, null, position, 0);
						}
					}
				}
			});

			String imageUrl = getItem(position).getString("image");
			ImageView img = (ImageView) holder.itemView.findViewById(res.ViewIds.thumbnail);

			TvHelper.loadImageRoundSize(ScreenScaler.activity, img, imageUrl, AppVersion.isDebug ? res.DrawableIds.image_placeholder_alt : res.DrawableIds.image_placeholder);
			((TextView) holder.itemView.findViewById(res.ViewIds.name_text)).setText(getItem(position).getString("title"));
			// "remain" is in seconds; 60 or less shows the ending-soon text. Example: 5400 shows
			// now plus 90 minutes as HH:mm and "1" with the hours suffix, because 5400/3600 is 1
			// in integer division; exactly 3600 is not above 3600 and shows "60" with the minutes
			// suffix. Items without "remain" show their "info" text.
			if (getItem(position).has("remain")) {
				int remain = getItem(position).getInt("remain");
				if (remain <= 60) {
					((TextView) holder.itemView.findViewById(res.ViewIds.info_text)).setText(TvHelper.getStringRes(res.StringIds.ending_soon));
				} else {
					long timeOfEndRemain = System.currentTimeMillis() + remain * 1000L;
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(timeOfEndRemain);

					String timeOfEndRemainView = String.format("%02d", c.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", c.get(Calendar.MINUTE));
					String textRemaining;
					if (remain > 3600) {
						textRemaining = remain / 3600 + TvHelper.getStringRes(res.StringIds.hours_suffix);
					} else {
						textRemaining = remain / 60 + TvHelper.getStringRes(res.StringIds.minutes_suffix);
					}

					String remainString = timeOfEndRemainView + ", " + TvHelper.getStringRes(res.StringIds.remaining) + " " + textRemaining;

					((TextView) holder.itemView.findViewById(res.ViewIds.info_text)).setText(remainString);
				}
			} else {
				((TextView) holder.itemView.findViewById(res.ViewIds.info_text)).setText(getItem(position).getString("info"));
			}
			// The percentage is capped at 100, and 0 or less hides the bar. The fill is shifted by
			// (100 − percent)% of scaleSize(-345): 40 puts it at 0.6 × scaleSize(-345), 100 puts
			// it at 0.
			int watch = getItem(position).getInt("percent");

			if (watch > 100)
				watch = 100;
			holder.itemView.findViewById(res.ViewIds.progress_layout).setVisibility(watch > 0 ? View.VISIBLE : View.INVISIBLE);

			if (watch > 0) {
				holder.itemView.findViewById(res.ViewIds.progress_fill).setX((100 - watch) / 100.0f * (ScreenScaler.scaleSize(-345)));
			}

			// Each item view is recorded once; nothing in the adapter removes it afterwards.
			if (!boundViews.contains(holder.itemView))
				boundViews.add(holder.itemView);
		}

		/**
		 * layoutId is the view type, which getItemViewType sets to the item layout, so it can be
		 * inflated directly.
		 */
		@Override
		public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
			View itemView = TvHelper.inflateView(ScreenScaler.activity, layoutId, null);
			return new CategoryViewHolder(itemView);
		}

		// The view type is the item layout resource
		@Override
		public int getItemViewType(int i_position) {
			return res.LayoutIds.item_category;
		}

		@Override
		public void onViewRecycled(CategoryViewHolder holder) {
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		@Override
		public void onItemUnfocused(final int position) {
			// Clears focusedPosition only if it still names this position, so a late unfocus does
			// not erase a newer focus.
			for (int i = 0; i < boundViews.size(); i++) {
				View ivw = boundViews.get(i);

				if ((Integer) ivw.getTag() == position) {
					unfocusItem(ivw);
				}
			}
			if (focusedPosition == position) {
				focusedPosition = -1;
			}
		}

		@Override
		public void onItemFocused(final int position) {
			for (int i = 0; i < boundViews.size(); i++) {
				View ivw = boundViews.get(i);

				ChannelPlayer.log("Recycler log: onItemFocus parent " + position + " -- viewTag: " + (Integer) ivw.getTag());
				if ((Integer) ivw.getTag() == position) {
					focusItem(ivw);
				}
			}
			focusedPosition = position;

			// Load the next page when focus gets close to the end
			if (position > getItemCount() - 16) {
				// Example: with 32 items, focusing index 17 or more (above 32 − 16) calls load; on
				// success the appended count, say 16, is reported as inserted from 32. load
				// ignores the call while a request runs or when hasMore is false.
				loadStart = getItemCount();
				_listMenu.get(_curTab).load(new ResponseCallback() {
					@Override
					public void onResponse(boolean cached, int code, ResponseInfo info, JsonObject data) {
						if (code == 200) {
							int newItemSize = getItemCount() - loadStart;
							notifyItemRangeInserted(loadStart, newItemSize);
						}
					}
				});
			}

		}

		@Override
		public int getItemCount() {
			return currentTabSize();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens the item's JSON object through ChannelPlayer.openMedia.
			ChannelPlayer.openMedia(getItem(position));
		}
	}

	/**
	 * Starts every view's tag at -1 so a new view matches no position in the focus scans and the
	 * tag comparison in onBindViewHolder always has a number to unbox.
	 */
	public static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnClickListener {

		public CategoryViewHolder(View itemView) {
			super(itemView);
			itemView.setTag(-1);
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

		}

		@Override
		public void onClick(View v) {

		}
	}

}
