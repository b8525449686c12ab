/*
 * Builds standings grid rows from the activity's shared standings list, reached through the
 * StandingCallback that created this adapter. Header rows show a group name. Team rows show rank,
 * signed goal difference, matches, points, name, an optional coloured dot and a logo, and each
 * gets a StandingFocusListener. Header positions are reported as skip indices and get their own
 * height, and every row is inflated fresh in newView.
 */
package com.talribex.sctv.tv;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVGridView;

import java.util.Vector;

import app.api.ScreenScaler;
import app.api.TvHelper;
import res.LayoutIds;
import res.ViewIds;

class StandingGridAdapter extends TVGridView.GridAdapter {
    final StandingCallback callback;

    @Override
    public int getCount() {
        return callback.activity._listStandingRow.size();
    }

    @Override
    public View newView(int position) {
        BaseView item = null;

        // Rows flagged isGroup become headers, and everything else is treated as a team.
        if (callback.activity._listStandingRow.get(position).has("isGroup")) {
            item = (BaseView)TvHelper.inflateView(callback.activity.getApplicationContext(), LayoutIds.itemStandingGroup, null);
            ((TextView)item.findViewById(ViewIds.standingGroupTitle)).setText(callback.activity._listStandingRow.get(position).getString("groupName"));
        } else {
            item = (BaseView)TvHelper.inflateView(callback.activity.getApplicationContext(), LayoutIds.itemStanding, null);

            ((TextView)item.findViewById(ViewIds.standingRank)).setText("" + callback.activity._listStandingRow.get(position).getInt("rank"));

            // Zero and positive values get a plus sign, so 0 shows +0 and 5 shows +5. Negative
            // values keep their own minus.
            int diff = callback.activity._listStandingRow.get(position).getInt("goal_diff");
            ((TextView)item.findViewById(ViewIds.standingGoalDiff)).setText(( diff >= 0 ? "+" : "") + diff);

            ((TextView)item.findViewById(ViewIds.standingMatches)).setText("" + callback.activity._listStandingRow.get(position).getInt("matches"));
            ((TextView)item.findViewById(ViewIds.standingPoints)).setText("" + callback.activity._listStandingRow.get(position).getInt("points"));
            ((TextView)item.findViewById(ViewIds.standingTeamName)).setText("" + callback.activity._listStandingRow.get(position).getString("name"));

            if (callback.activity._listStandingRow.get(position).has("labelColor")) {
                // RRGGBB with an optional two-digit alpha suffix
                String code = callback.activity._listStandingRow.get(position).getString("labelColor");
                String trans = "ff";

                // Characters seven and eight become the alpha, and a seven-character code gives a
                // one-digit alpha. Example: FF000080 gives red with alpha 128, about 0.5.
                if (code.length() > 6) {
                    trans = code.substring(6, Math.min(8, code.length()));
                    code = code.substring(0, 6);
                }

                // The paint colour is forced opaque, and the alpha is applied to the view instead.
                int color = Integer.parseInt(code, 16) | 0xff000000;
                int alpha = Integer.parseInt(trans, 16);
                OvalShape oval = new OvalShape();
                ShapeDrawable drawable = new ShapeDrawable(oval);
                drawable.getPaint().setColor(color);
                item.findViewById(ViewIds.standingLabel).setBackground(drawable);
                item.findViewById(ViewIds.standingLabel).setAlpha(((float)alpha) / 255F);
            }

            if (callback.activity._listStandingRow.get(position).getString("logo").length() > 0)
                TvHelper.loadImageSimple(ScreenScaler.activity, (ImageView)item.findViewById(ViewIds.standingLogo), callback.activity._listStandingRow.get(position).getString("logo"));
            else
                ((ImageView)item.findViewById(ViewIds.standingLogo)).setImageDrawable(null);



            // Only team rows get a focus listener, and headers are excluded through
            // getSkipIndices.
            item.setFocusViewListener(new StandingFocusListener(this, item));

        }

        return item;
    }

    @Override
    public Vector<Integer> getSkipIndices() {
        return callback.activity._listStandingGroupIndex;
    }

    /**
     * Written by StandingFocusListener with the grid's current focus whenever a team row gains
     * focus.
     */
    int lastFocus = 0;
    final TVGridView gridView;

    @Override
    public int getDefaultHeight() {
        return ScreenScaler.scaleSize(81);
    }

    @Override
    public int getItemHeight(int position) {
        // Headers are scaleSize(70) tall, and team rows use the superclass height, whose default
        // here is scaleSize(81).
        if (callback.activity._listStandingRow.get(position).has("isGroup"))
            return ScreenScaler.scaleSize(70);
        return super.getItemHeight(position);
    }

    @Override
    public int getDefaultWidth() {
        return ScreenScaler.scaleSize(560);
    }

    StandingGridAdapter(StandingCallback callback, TVGridView gridView) {
        this.callback = callback;
        this.gridView = gridView;
    }
}
