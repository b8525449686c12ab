/*
 * Sets up the channel list screen by inflating its layout and turning the vertical recycler into a
 * one-column list. That list starts below a scaled top inset and has a small bottom inset.
 */
package com.talribex.sctv.tv;

import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVVerticalList;
import com.talribex.tv.custom.view.VerticalRecyclerView;

import app.api.JsonObject;
import app.api.ScreenScaler;

public class ChannelListPage extends PopupKeyActivity {

    private BaseView toolbar;
    private JsonObject dataList;
    private TVVerticalList tvVerticalList;
    VerticalRecyclerView tvRecycleGridViewLb;

    @Override
    public int layoutId() {
        return bc.LayoutIds.w_activity_channel_list_page;
    }

    @Override
    protected void onCreated() {
        getIntent();
        tvVerticalList = (TVVerticalList) findViewById(bc.ViewIds.tv_vertical_list);
        toolbar = (BaseView) findViewById(bc.ViewIds.toolbar);
        tvRecycleGridViewLb = (VerticalRecyclerView) findViewById(bc.ViewIds.tv_recycle_grid_view_lb);
        tvRecycleGridViewLb.setNumColumn(1);

        tvRecycleGridViewLb.setExtraLayoutSpace(ScreenScaler.scaleSize(0));
        tvRecycleGridViewLb.setClipToPadding(false);
        // The top inset is scaled, but the bottom value of 30 is passed unscaled. Because
        // clipToPadding is false, rows still draw while they scroll through both insets.
        tvRecycleGridViewLb.setPadding(0, ScreenScaler.scaleSize(96), 0, 30);
    }

}
