/*
 * Asks for a password through an on-screen number pad, checks it locally and then with the server,
 * and runs the caller's listener on success. createContent inflates the layout, masks the password
 * field, hides the soft keyboard, and makes the pad's extra key move focus to the text field.
 * initViews sets the focus chain, clears the field and wires both buttons. On Confirm,
 * LoginActivity.checkPassword must pass before ApiRequests.checkOTPLogin is sent. A 200 response
 * whose data has a nonzero isValid runs the listener and closes the popup. isValid 0 shows the
 * server message, and other responses go to showError.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;

import com.talribex.sctv.tv.LoginActivity;
import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.BackgroundView;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVBaseEditText;
import com.talribex.tv.custom.view.TVNumberInput;

public class PasswordPopup extends PopupView {
    /**
     * This listener may be null. It is invoked with a null View only after the server accepts the
     * password.
     */
    private View.OnClickListener onConfirmListener;

    public PasswordPopup(Context con, View.OnClickListener onConfirmListener) {
        super(con);
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public BaseView createContent() {
        final BaseView view = (BaseView) TvHelper.inflateView(getContext(), LayoutIds.popupPassword, null);

        ((TVBaseEditText) view.findViewById(ViewIds.passwordInput)).getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        ((TVBaseEditText) view.findViewById(ViewIds.passwordInput)).getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        InputMethodManager imm = (InputMethodManager) ScreenScaler.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden so that entry goes through the number pad rather than the
        // system keyboard.
        imm.hideSoftInputFromWindow(((TVBaseEditText) view.findViewById(ViewIds.passwordInput)).getEditText().getWindowToken(), 0);

        ((TVBaseEditText) view.findViewById(ViewIds.passwordInput)).setTextSize(ScreenScaler.scaleSize(35));
        ((TVBaseEditText) view.findViewById(ViewIds.passwordInput)).getEditText().setTextColor(0xFFFFFFFF);
        ((TVBaseEditText) view.findViewById(ViewIds.passwordInput)).setHint(TvHelper.getStringRes(StringIds.passwordHint));
        ((TVBaseEditText) view.findViewById(ViewIds.passwordInput)).setHintTextColor(0x99FFFFFF);
        ((TVNumberInput) view.findViewById(ViewIds.numberInput)).setListener(new TVNumberInput.NumberInputListener() {
            // Number keys need no handling here; only the extra key below moves focus, from the
            // pad to the text field.
            @Override
            public void onNumberKey(int i) {

            }

            @Override
            public void onExtraKey() {
                ((TVBaseEditText) view.findViewById(ViewIds.passwordInput)).onGainFocus();
                ((TVNumberInput) view.findViewById(ViewIds.numberInput)).onLoseFocus();
            }
        });
        return view;
    }

    @Override
    public void initViews() {
        ((BackgroundView) findViewById(ViewIds.background)).loadBackground();
        ((BaseView) findViewById(ViewIds.confirmButton)).setNextFocus((BaseView) findViewById(ViewIds.cancelButton), true);
        ((BaseView) findViewById(ViewIds.confirmButton)).onLoseFocus();
        ((BaseView) findViewById(ViewIds.cancelButton)).onLoseFocus();


        ((TVBaseEditText) findViewById(ViewIds.passwordInput)).onLoseFocus();
        ((TVBaseEditText) findViewById(ViewIds.passwordInput)).setNextFocus((TVNumberInput) findViewById(ViewIds.numberInput), true);
        ((TVNumberInput) findViewById(ViewIds.numberInput)).setNextFocus((BaseView) findViewById(ViewIds.confirmButton), true);
        ((TVNumberInput) findViewById(ViewIds.numberInput)).onGainFocus();
        ((TVNumberInput) findViewById(ViewIds.numberInput)).showExtraKey();
        ((TVNumberInput) findViewById(ViewIds.numberInput)).setTarget(((TVBaseEditText) findViewById(ViewIds.passwordInput)).getEditText());

        ((TVBaseEditText) findViewById(ViewIds.passwordInput)).setText("");
        ((TextView) findViewById(ViewIds.titleText)).setText(StringIds.passwordTitle);
        ((TVNumberInput) findViewById(ViewIds.numberInput)).requestFocus();

        ((TVBaseButton) findViewById(ViewIds.cancelButton)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopup();
            }
        });


        ((TVBaseButton) findViewById(ViewIds.confirmButton)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = ((TVBaseEditText) findViewById(ViewIds.passwordInput)).getText().toString();
                // When the local check returns false, this listener sends no request and shows no
                // loading state.
                if (LoginActivity.checkPassword(password, -1)) {
                    ScreenScaler.activity.showLoading();
                    ApiRequests.checkOTPLogin(ScreenScaler.activity, password, new ResponseCallback() {
                        @Override
                        public void onResponse(boolean success, int responseCode, ResponseInfo info, JsonObject json) {
                            // Loading is hidden first, so every response path below clears it.
                            ScreenScaler.activity.hideLoading();
                            if (responseCode == 200) {
                                JsonObject data = json.getObject("data");
                                if (data != null) {
                                    // A missing "isValid" counts as 0, so the password is rejected
                                    // with the server's message.
                                    int isValid = data.has("isValid") ? data.getInt("isValid") : 0;
                                    if (isValid == 0) {
                                        ChannelPlayer.showToast(json.getString("message"));
                                    } else {
                                        if (onConfirmListener != null) {
                                            // The caller's listener runs before the popup hides.
                                            onConfirmListener.onClick(null);
                                        }
                                        hidePopup();
                                    }
                                } else {
                                    ChannelPlayer.showError(json);
                                }
                            } else {
                                // For non-200 codes, the whole response JSON is passed to
                                // showError.
                                ChannelPlayer.showError(json);
                            }
                        }
                    });
                }
            }
        });
    }
}
