/*
 * Shows a popup whose content is a plain BaseView with background colour 0xFF, with back presses
 * turned off through setCanBackPress(false). handleKey returns false for OK keys without passing
 * them on; every other key goes to PopupView.handleKey.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;

import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseView;

import app.focus.FocusableView;

public class LockedPopup extends PopupView {
    public LockedPopup(Context context) {
        super(context);
        setCanBackPress(false);
    }

    @Override
    public BaseView createContent() {
        BaseView container = new BaseView(getContext());
        container.setBackgroundColor(0xFF);
        return container;
    }

    @Override
    public void initViews() {

    }

    @Override
    public boolean handleKey(int keyCode) {
        // This key is swallowed while the popup is shown
        if(FocusableView.isOkKey(keyCode)) {
            return false;
        }
        return super.handleKey(keyCode);
    }
}
