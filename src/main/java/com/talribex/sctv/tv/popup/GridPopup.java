/*
 * Shows a full-screen, single-row grid of items from a JSON list, each with a name, info text,
 * image and a target icon. A static reference keeps at most one GridPopup open: building a new one
 * hides the previous one. showGrid() fills in the title and adapter and sets the click handling
 * before it shows the popup. An item whose target type is 0 reloads the home screen and closes the
 * grid; any other type is passed to the navigator, and the grid stays open.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.focus.FocusListener;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import com.talribex.sctv.tv.HomeActivity;
import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVGridView;
import com.talribex.tv.custom.view.TVHorizonGridView;

public class GridPopup extends PopupView {
    /**
     * The GridPopup currently on screen. The constructor replaces it, and hidePopup() clears it
     * only if it still points to this instance.
     */
    private static GridPopup current = null;

    public GridPopup(Context context) {
        super(context);

        setCanBackPress(false);

        if (current != null){
            current.hidePopup();
        }

        current = this;
    }

    @Override
    public void hidePopup() {
        super.hidePopup();

        // The check stops an older grid, hidden by a newer one's constructor, from clearing the
        // newer grid's reference.
        if (current == this) current = null;
    }

    @Override
    public BaseView createContent() {
        return (BaseView) TvHelper.inflateView(getContext(), LayoutIds.popupGrid , null);
    }

    @Override
    public void initViews() {

    }

    /**
     * Expects info to have "name" and a "data" list. Each item needs "name", "info", "image" and a
     * "target" object holding an int "target".
     */
    public void showGrid(final JsonObject info) {
        setBackgroundColor(0xff000000);

        TextView tvTitle = (TextView) findViewById(ViewIds.gridTitle);
        tvTitle.setText(info.getString("name"));

        final TVHorizonGridView gridView = (TVHorizonGridView) findViewById(ViewIds.gridList);
        final JsonObject items = info.getObject("data");
        // The adapter inflates a fresh item view for each index it is asked for. Focus shows the
        // item's focus overlay and blur hides it.
        gridView.setAdapterWithColumns(new TVGridView.GridAdapter() {
            @Override
            public View newView(int index) {
                final JsonObject item = items.get(index);

                final BaseView view = (BaseView) TvHelper.inflateView(getContext(), LayoutIds.gridItem , null);
                view.setFocusViewListener(new FocusListener() {
                    @Override
                    public void onFocus() {
                        view.findViewById(ViewIds.gridItemFocus).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onBlur() {
                        view.findViewById(ViewIds.gridItemFocus).setVisibility(View.INVISIBLE);
                    }
                });

                ((BaseTextView)view.findViewById(ViewIds.gridItemName)).setFont(12);

                TextView tvName = (TextView) view.findViewById(ViewIds.gridItemName);
                tvName.setText(item.getString("name"));

                TextView tvInfo = (TextView) view.findViewById(ViewIds.gridItemInfo);
                tvInfo.setText(item.getString("info"));

                JsonObject target = item.getObject("target");
                int targetType = target.getInt("target");
                ImageView btnType = (ImageView) view.findViewById(ViewIds.gridItemImage);
                // Type 0 gets the home icon. Every other value gets the link icon, matching the
                // split in the click handler below.
                if (targetType == 0) {
                    btnType.setImageResource(DrawableIds.targetHomeIcon);
                }
                else {
                    btnType.setImageResource(DrawableIds.targetLinkIcon);
                }

                ImageView imgThumb = (ImageView) view.findViewById(ViewIds.gridItemImage);
                TvHelper.loadImageRound(getContext(), imgThumb, item.getString("image"));

                return view;
            }

            @Override
            public int getCount() {
                return items.length();
            }

            @Override
            public int getDefaultWidth() {
                return ScreenScaler.scaleSize(411);
            }

            @Override
            public int getDefaultHeight() {
                return ScreenScaler.scaleSize(558);
            }
        }, 1);

        gridView.setItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final JsonObject item = items.get(position);
                JsonObject target = item.getObject("target");

                int targetType = target.getInt("target");
                if (targetType == 0) {
                    ((HomeActivity)ScreenScaler.activity).hasHomeEventData = true;
                    ((HomeActivity)ScreenScaler.activity).doRequestHome();

                    hidePopup();
                }
                else {
                    Navigator.openTarget(target);
                }
            }
        });

        // Shown only after the title, adapter and click listener are in place.
        super.showPopup();
    }
}
