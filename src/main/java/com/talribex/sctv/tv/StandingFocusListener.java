/*
 * Focus listener for one standings team row. Entering shows the row's focus frame and stores the
 * grid's current focus in the adapter's lastFocus, and leaving hides the frame.
 */
package com.talribex.sctv.tv;

import android.view.View;

import com.talribex.sctv.view.BaseView;

import app.focus.FocusListener;
import res.ViewIds;

class StandingFocusListener extends FocusListener {
    final StandingGridAdapter adapter;
    final BaseView itemView;

    @Override
    public void onFocusEnter() {
        itemView.findViewById(ViewIds.standingFocusFrame).setVisibility(View.VISIBLE);
        adapter.lastFocus = adapter.gridView.getCurrentFocus();

    }

    @Override
    public void onFocusExit() {
        itemView.findViewById(ViewIds.standingFocusFrame).setVisibility(View.GONE);
    }

    StandingFocusListener(StandingGridAdapter adapter, BaseView itemView) {
        this.adapter = adapter;
        this.itemView = itemView;
    }
}
