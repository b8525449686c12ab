/*
 * Handles the standings reply for one league. If that league is still on screen, it appends header
 * rows and team rows to the activity's shared standings lists and installs a StandingGridAdapter
 * on the standings grid. A single-table reply gets one header titled from a string resource, and a
 * grouped reply gets one header per group. A failure increments the counter the activity shares
 * with its matches request.
 */
package com.talribex.sctv.tv;

import android.view.View;

import com.talribex.tv.custom.view.TVGridView;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.TvHelper;
import res.StringIds;
import res.ViewIds;

class StandingCallback implements ResponseCallback {
    /**
     * The activity whose package-visible lists and counter this callback writes.
     * StandingGridAdapter reaches them through this field.
     */
    final SportsLeagueActivity activity;
    final String leagueId;

    @Override
    public void onResponse(boolean success, int statusCode, ResponseInfo info, JsonObject data) {
        // The lists were cleared for the new league in doFocusLeague, so a stale reply must not
        // append to them.
        if (leagueId.equals(activity._currentId) == false)
            return;

        if (statusCode == 200) {
            activity.hideLoading();
            activity.findViewById(ViewIds.standingGrid).setVisibility(View.VISIBLE);
            activity.findViewById(ViewIds.standingHeader).setVisibility(View.VISIBLE);
            final int type = data.getInt("type");
            // 1: single table, 2: grouped tables
            if (type == 1) {
                final JsonObject kk = new JsonObject("{}");
                kk.put("groupName", TvHelper.getStringRes(StringIds.standingsTitle));
                kk.putBoolean("isGroup", true);
                // The header position is recorded before the header is appended, so it equals the
                // header's index in the row list.
                activity._listStandingGroupIndex.add(activity._listStandingRow.size());
                activity._listStandingRow.add(kk);

                if (data.has("teams")) {
                    final JsonObject teams = data.getObject("teams");
                    for (int i = 0; i < teams.length(); i++) {
                        final JsonObject item = teams.getItem(i);
                        activity._listStandingRow.add(item);
                    }
                }
            } else if (type == 2) {
                if (data.has("groups")) {
                    final JsonObject groups = data.getObject("groups");
                    for (int g = 0; g < groups.length(); g++) {
                        final JsonObject group = groups.getItem(g);
                        final JsonObject kk = new JsonObject("{}");
                        kk.put("groupName", group.getString("groupName"));
                        kk.putBoolean("isGroup", true);
                        activity._listStandingGroupIndex.add(activity._listStandingRow.size());
                        activity._listStandingRow.add(kk);

                        if (group.has("teams")) {
                            final JsonObject teams = group.getObject("teams");
                            for (int i = 0; i < teams.length(); i++) {
                                final JsonObject item = teams.getItem(i);
                                activity._listStandingRow.add(item);
                            }
                        }
                    }
                }
            }

            // Any other type still shows the grid with whatever rows exist, possibly none.
            TVGridView grid = (TVGridView)activity.findViewById(ViewIds.standingGrid);
            grid.setCenter(false);
            grid.applyAdapter(new StandingGridAdapter(this, grid), 1);
        } else {
            // Loading is hidden when this is the league's second failure.
            activity._requestFailCount++;
            if (activity._requestFailCount == 2)
                activity.hideLoading();
        }
    }

    StandingCallback(SportsLeagueActivity activity, String leagueId) {
        this.activity = activity;
        this.leagueId = leagueId;
    }
}
