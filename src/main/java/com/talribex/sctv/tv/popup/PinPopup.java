/*
 * Collects a 10-digit top-up code through a text input, shows each digit in its own box and sends
 * the code for validation. Keys from the input update the pin string, and refreshDigits() then
 * mirrors that string into the boxes. Once all boxes are full, focus moves to OK. submit() accepts
 * only a full code: it closes the popup and shows a loading state, and the server's reply goes to
 * the error display.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseEditText;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVTextInput;

import java.util.Vector;

public class PinPopup extends PopupView {
    /**
     * Entered characters in order. It never grows past digits.size(), which is 10.
     */
    private String pin = "";
    private Vector<BaseEditText> digits;

    public PinPopup(Context context) {
        super(context);
    }

    @Override
    public BaseView createContent() {
        return (BaseView) TvHelper.inflateView(getContext(), LayoutIds.popupPin , null);
    }

    @Override
    public void initViews() {
        digits = new Vector<BaseEditText>();

        LinearLayout digitContainer = (LinearLayout) findViewById(ViewIds.pinDigits);

        // Ten non-focusable boxes, each 80 scaled pixels wide with an 8-pixel left margin. The
        // count set here is the code length used everywhere else.
        for (int i=0; i<10; i++) {
            BaseEditText digit = new BaseEditText(getContext());
            digit.setGravity(Gravity.CENTER);
            digit.setHint("•");
            digit.setTextColor(Color.WHITE);
            digit.setHintTextColor(0xFF666666);
            digit.setFocusable(false);


            digit.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(45));
            digit.setBackgroundResource(DrawableIds.pinDigitBackground);

            digitContainer.addView(digit, ScreenScaler.scaleSize(80), LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) digit.getLayoutParams();
            params.leftMargin = ScreenScaler.scaleSize(8);
            digit.setLayoutParams(params);

            digits.add(digit);
        }

        TVTextInput input = (TVTextInput) findViewById(ViewIds.pinInput);
        input.setListener(new TVTextInput.TextInputListener() {
            @Override
            public void onKeyAdded(String key) {
                // a single character appends a digit, anything else deletes the last one
                if (key.length() == 1) {
                    if (pin.length() < digits.size()) pin = pin + key;
                }
                else if (pin.length() > 0) pin = pin.substring(0, pin.length()-1);

                refreshDigits();
            }
        });

        TVBaseButton btnOK = (TVBaseButton) findViewById(ViewIds.pinOk);
        TVBaseButton btnCancel = (TVBaseButton) findViewById(ViewIds.pinCancel);

        // Pressing down from the input reaches OK, and pressing right from OK reaches Cancel.
        input.linkDown(btnOK, true);
        btnOK.linkRight(btnCancel, true);

        btnCancel.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
            }
        });

        btnOK.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // A pin shorter than 10 only shows a toast, and the popup stays open.
        if (pin.length() >= digits.size()) {
            // The popup closes before the request, so the loading indicator and the reply display
            // appear without it.
            hidePopup();
            ChannelPlayer.showLoading();
            ApiRequests.validateCodeTopUp(getContext(), pin, new ResponseCallback() {
                @Override
                public void onResponse(boolean httpSuccess, int httpStatus, ResponseInfo info, JsonObject json) {
                    ChannelPlayer.hideLoading();

                    // Called with the reply JSON whatever the HTTP outcome, so the message shown
                    // comes from the JSON.
                    ChannelPlayer.showError(json);
                }
            });
        }
        else ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.pinIncomplete));
    }

    /**
     * Example: pin "123" puts 1, 2 and 3 in boxes 0 to 2, and the second loop clears boxes 3 to 9
     * left over from a longer earlier pin.
     */
    private void refreshDigits() {
        int i;
        for (i=0; i<pin.length() && i<digits.size(); i++) {
            digits.get(i).setText(pin.substring(i, i+1));
        }
        for (; i<digits.size(); i++) {
            digits.get(i).setText("");
        }

        // Focus jumps to OK only at exactly 10 digits, so one more confirm submits.
        if (pin.length() == digits.size()) {
            TVTextInput input = (TVTextInput) findViewById(ViewIds.pinInput);
            input.unfocus();

            TVBaseButton btnOK = (TVBaseButton) findViewById(ViewIds.pinOk);
            btnOK.takeFocus();
        }
    }
}
