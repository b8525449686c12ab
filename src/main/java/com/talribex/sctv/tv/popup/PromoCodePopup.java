/*
 * Collects a promo code through an on-screen keypad and submits it to the server. Keypad keys edit
 * the code string, which refreshInput mirrors into the visible text box. Submit requires at least
 * one character, hides the popup and calls activateGiftCode. On a 200 reply it sets the hasPrCode
 * preference to "0", shows any message from the server and notifies the listener given to
 * setOnSuccess; any other reply shows the server error.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.view.View;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseEditText;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.BackgroundView;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVTextInput;

public class PromoCodePopup extends PopupView {

    /**
     * Called after a successful activation, with a null view argument.
     */
    private View.OnClickListener successListener = null;
    /**
     * Code typed so far; nothing here clears it, so it survives hiding and showing the popup.
     */
    private String code = "";

    public PromoCodePopup(Context context) {
        super(context);
    }

    public void setOnSuccess(View.OnClickListener listener) {
        successListener = listener;
    }

    @Override
    public void initViews() {
        final TVTextInput textInput = findViewById(ViewIds.keypadInput);
        textInput.setListener(new TVTextInput.TextInputListener() {
            public void onKeyAdded(String key) {
                // single characters are appended, anything else deletes the last one
                if (key.length() == 1) {
                    code += key;
                } else if (code.length() > 0) {
                    code = code.substring(0, code.length() - 1);
                }
                // Each change is pushed to the display field at once.
                refreshInput();
            }
        });

        TVBaseButton submitButton = findViewById(ViewIds.submitButton);
        TVBaseButton cancelButton = findViewById(ViewIds.cancelButton);
        // Down from the keypad reaches submit, and right from submit reaches cancel.
        textInput.linkDown(submitButton, true);
        submitButton.linkRight(cancelButton, true);
        cancelButton.setOnClick(new View.OnClickListener() {
            public void onClick(View view) {
                hidePopup();
            }
        });
        submitButton.setOnClick(new View.OnClickListener() {
            public void onClick(View view) {
                submitCode();
            }
        });
    }

    private void refreshInput() {
        ((BaseEditText) findViewById(ViewIds.codeInput)).setText(code);
    }

    private void submitCode() {
        if (code.length() >= 1) {
            // The popup is hidden before the request, so a failed activation shows only the error
            // and not the entry form.
            hidePopup();
            ChannelPlayer.showLoading();
            ApiRequests.activateGiftCode(getContext(), code, new ResponseCallback() {
                @Override
                public void onResponse(boolean b, int i, ResponseInfo vResponseInfo, JsonObject jsonObject) {
                    ChannelPlayer.hideLoading();
                    if (i == 200) {
                        TvHelper.savePrefGlobal("hasPrCode", "0");
                        if (jsonObject.has("message")) {
                            MessagePopup2 messagePopup2 = new MessagePopup2(ScreenScaler.activity, jsonObject.getString("message"));
                            messagePopup2.showOkButton();
                            messagePopup2.showPopup();
                        }

                        if (successListener != null) {
                            // The listener receives null as its view, so it must not rely on that
                            // argument.
                            successListener.onClick(null);
                        }
                    } else {
                        ChannelPlayer.showError(jsonObject);
                    }
                }
            });
        } else {
            // An empty code only shows a toast and keeps the popup open.
            ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.promoEmpty));
        }
    }

    @Override
    public BaseView createContent() {
        BaseView inflatedView = (BaseView) TvHelper.inflateView(getContext(), LayoutIds.promoLayout, null);
        ((BackgroundView) inflatedView.findViewById(ViewIds.backgroundView)).loadBackground();
        // The background view has started loading by the time the content is returned.
        return inflatedView;
    }
}
