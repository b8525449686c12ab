/*
 * Focus handler for one payment-method tile: gaining focus raises the tile, swaps in the gradient
 * background and shows the method in the detail panel; losing focus restores the default grid-item
 * background.
 */
package com.talribex.sctv.tv;

import com.talribex.sctv.view.BaseView;

import app.launcher.ButtonDrawables;
import app.focus.FocusListener;

class MethodFocusListener extends FocusListener {
    final MethodAdapter adapter;
    final BaseView view;
    final int position;

    MethodFocusListener(MethodAdapter adapter, BaseView view, int position) {
        this.adapter = adapter;
        this.view = view;
        this.position = position;
    }

    @Override
    public void onFocusGained() {
        view.bringToFront();
        view.findViewById(res.ViewIds.itemBackground).setBackground(ButtonDrawables.tinyGradient());
        MethodAdapter outer = adapter;
        // Goes through the adapter's tab to reach the activity; showDetail changes the price text
        // only if the method object has a "price" key.
        outer.tab.outer().showDetail(adapter.methods.getObject(position));
    }

    @Override
    public void onFocusLost() {
        view.findViewById(res.ViewIds.itemBackground).setBackgroundResource(res.DrawableIds.gridItemBackground);
    }
}
