/*
 * Shows a scrolling list of items from a JSON array and opens a detail dialog for the item the
 * user picks. setData copies the array into items and installs a grid adapter that inflates one
 * row per item. Rows whose names are over 50 characters get a taller height, and each row's new
 * badge is kept in itemViews. Choosing a row fetches that item's details by id; on a 200 reply the
 * row's badge is hidden and a TextDialog shows the returned name and description. newView relies
 * on getCount having run first, since getCount fills itemViews with one null slot per item.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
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
import app.launcher.ButtonDrawables;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVGridView;

import java.util.Vector;

import app.focus.FocusListener;

public class ListPopup extends PopupView {

    /**
     * Rows in display order, replaced by each setData call.
     */
    private Vector<JsonObject> items = new Vector<>();
    /**
     * New-badge view for each row position, so that a successful fetch can hide the chosen row's
     * badge; a slot stays null until newView inflates that row.
     */
    private Vector<View> itemViews = new Vector<>();

    @Override
    public void initViews() { }

    public ListPopup(Context context) {
        super(context);
    }

    @Override
    public BaseView createContent() {
        return (BaseView) TvHelper.inflateView(getContext(), LayoutIds.listLayout, null);
    }

    private void onItemSelected(final int position) {
        // The loading indicator is hidden again in the callback whatever the result.
        ChannelPlayer.showLoading();
        // The id is captured here for the dialog, since the callback only receives the fetched
        // object.
        final String id = items.get(position).getString("id");
        ApiRequests.fetchUsageHistory(getContext(), items.get(position).getString("id"), new ResponseCallback() {
            @Override
            public void onResponse(boolean b, int i, ResponseInfo vResponseInfo, JsonObject jsonObject) {
                ChannelPlayer.hideLoading();
                if (i == 200) {
                    // INVISIBLE rather than GONE hides the badge without changing the row's
                    // layout.
                    itemViews.get(position).setVisibility(View.INVISIBLE);
                    TextDialog dialog = new TextDialog(getContext(), jsonObject.getString("name"), jsonObject.getString("description"), id);
                    dialog.setTarget(jsonObject);
                    dialog.showPopup();
                } else {
                    ChannelPlayer.showError(jsonObject);
                }
            }
        });
    }

    public void setData(JsonObject jsonObject) {
        items.clear();
        // Replaces the previous items; jsonObject is walked as an indexed list of size() entries.
        for (int i = 0; i < jsonObject.size(); i++)
            items.add(jsonObject.getItem(i));

        ((TVGridView) findViewById(ViewIds.gridView)).setCenter(false);
        ((TVGridView) findViewById(ViewIds.gridView)).setAdapter(new TVGridView.GridAdapter() {

            // 1 for single-line rows, 2 for rows with long names
            Vector<Integer> sizes = new Vector<>();

            public int getCount() {
                // Rebuilt only when the count changes: each item gets a height class from its name
                // and a null itemViews slot that newView later replaces.
                if (sizes.size() != items.size()) {
                    sizes.clear();
                    itemViews.clear();
                    for (int i = 0; i < items.size(); i++) {
                        itemViews.add(null);
                        String name = items.get(i).getString("name");
                        // A 60-character name gives 2, while a name of exactly 50 characters gives
                        // 1.
                        sizes.add(i, (name.length() > 50) ? 2 : 1);
                    }
                }
                return items.size();
            }

            public int getDefaultHeight() {
                return ScreenScaler.scaleSize(93);
            }

            public int getItemHeight(int i) {
                // Class 1 rows are 93 scaled units tall and class 2 rows are 133.
                return ScreenScaler.scaleSize((sizes.get(i) == 1) ? 93 : 133);
            }

            public int getDefaultWidth() {
                return ScreenScaler.scaleSize(1400);
            }

            public View newView(final int i) {
                final BaseView itemView = (BaseView) TvHelper.inflateView(getContext(), LayoutIds.gridItemLayout, null);
                // Removing and then adding at i swaps the placeholder for this row's badge,
                // keeping the vector's size equal to the item count.
                itemViews.remove(i);
                itemViews.add(i, itemView.findViewById(ViewIds.newBadge));
                // The badge is shown only when isNew is exactly 1.
                itemView.findViewById(ViewIds.newBadge).setVisibility(items.get(i).getInt("isNew") == 1 ? View.VISIBLE : View.INVISIBLE);
                String title = items.get(i).getString("name");
                ((TextView) itemView.findViewById(ViewIds.titleView)).setText(title);
                ((TextView) itemView.findViewById(ViewIds.dateView)).setText(TvHelper.formatDate(items.get(i).getString("updatedAt"), "dd/MM/yyyy"));
                // Recomputes the height class from the same name, so the value matches what
                // getCount stored.
                sizes.remove(i);
                sizes.add(i, (title.length() > 50) ? 2 : 1);
                itemView.setFocusViewListener(new FocusListener() {
                    public void onFocusLost() {
                        itemView.findViewById(ViewIds.itemFocusFrame).setBackgroundResource(DrawableIds.listItemBg);
                    }

                    public void onFocusGained() {
                        itemView.findViewById(ViewIds.itemFocusFrame).setBackground(ButtonDrawables.tinyGradient());
                    }
                });
                return itemView;
            }
        });

        ((TVGridView) findViewById(ViewIds.gridView)).setItemClick(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                onItemSelected(position);
            }
        });

        ((TVBaseButton) findViewById(ViewIds.closeButton)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
            }
        });

        // With no items, focus goes to the close button; otherwise the grid takes focus and moving
        // down from it leads to the close button.
        if (items.size() == 0) {
            findViewById(ViewIds.emptyView).setVisibility(View.VISIBLE);
            ((TVGridView) findViewById(ViewIds.gridView)).unfocus();
            ((TVBaseButton) findViewById(ViewIds.closeButton)).focus();
        } else {
            findViewById(ViewIds.emptyView).setVisibility(View.INVISIBLE);
            ((TVGridView) findViewById(ViewIds.gridView)).focus();
            ((TVGridView) findViewById(ViewIds.gridView)).linkDown((TVBaseButton) findViewById(ViewIds.closeButton), true);
        }
    }
}
