/*
 * Grid adapter for PaymentTab's methods: one tile per entry of the methods array, labelled with
 * its "name", sized from 352 by 238 scaled base units, each with a MethodFocusListener that shows
 * the method in the activity's detail panel.
 */
package com.talribex.sctv.tv;

import android.view.View;

import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVGridView;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;

class MethodAdapter extends TVGridView.GridAdapter {
    final BuyPackageActivity.PaymentTab tab;
    final JsonObject methods;

    MethodAdapter(BuyPackageActivity.PaymentTab tab, JsonObject methods) {
        this.tab = tab;

        this.methods = methods;
    }

    @Override
    public int getCount() {
        return methods.length();
    }

    @Override
    public int getDefaultWidth() {
        // Wider than the 322-unit tiles of the package, amount and duration grids.
        return ScreenScaler.scaleSize(352);
    }

    @Override
    public int getDefaultHeight() {
        return ScreenScaler.scaleSize(238);
    }

    @Override
    public View newView(int position) {
        BaseView item = (BaseView) TvHelper.inflateView(tab.getContext(), res.LayoutIds.methodItem, null);
        ((BaseTextView) item.findViewById(res.ViewIds.itemName)).setText(methods.getObject(position).getString("name"));

        item.setFocusViewListener(new MethodFocusListener(this, item, position));
        return item;
    }
}
