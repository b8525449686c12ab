/*
 * Two-button confirmation dialog whose confirm and cancel buttons link focus to each other and
 * swap between gradient and shadow backgrounds on focus. Confirm runs the confirm listener and
 * hides; cancel runs the cancel listener, then the ActionCallback if one is set, and hides.
 * showPopup puts focus on the cancel button.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.view.View;

import app.api.ActionCallback;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.focus.FocusListener;
import app.launcher.ButtonDrawables;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVBaseButton;

public class ConfirmPopup2 extends PopupView {

    /**
     * Null until setButtonListeners or setActions; read at click time, so they can be set after
     * the views are initialised.
     */
    private View.OnClickListener confirmListener,cancelListener;

    public ConfirmPopup2(Context context, String title, String text) {
        super(context);
        // Title and message are written into content as soon as the object is built.
        setTitleAndMessage(title,text);
    }

    public ConfirmPopup2(Context context, String title, String message, ActionCallback callBack) {
        super(context);
        this.setCallBack(callBack);
        setTitleAndMessage(title,message);
    }

    @Override
    public BaseView createContent() {
        return (BaseView)TvHelper.inflateView(getContext(), LayoutIds.confirmPopup, null);
    }

    @Override
    public void initViews() {
        setBackgroundColor(0xFF1A1A1A);
        ((TVBaseButton)findViewById(ViewIds.confirmButton)).linkFocus(((TVBaseButton)findViewById(ViewIds.cancelButton)),true);
        ((TVBaseButton)findViewById(ViewIds.cancelButton)).linkFocus(((TVBaseButton)findViewById(ViewIds.confirmButton)),true);

        ((TVBaseButton)findViewById(ViewIds.confirmButton)).setTextSize(ScreenScaler.scaleSize(31));
        ((TVBaseButton)findViewById(ViewIds.cancelButton)).setTextSize(ScreenScaler.scaleSize(31));
        ((TVBaseButton)findViewById(ViewIds.confirmButton)).setFocusViewListener(new FocusListener() {
            @Override
            public void onFocus() {
                ((TVBaseButton)findViewById(ViewIds.confirmButton)).setBackground(ButtonDrawables.largeGradient());
            }

            @Override
            public void onUnfocus() {
                ((TVBaseButton)findViewById(ViewIds.confirmButton)).setBackground(ButtonDrawables.largeShadow());
            }
        });
        ((TVBaseButton)findViewById(ViewIds.cancelButton)).setFocusViewListener(new FocusListener() {
            @Override
            public void onFocus() {
                ((TVBaseButton)findViewById(ViewIds.cancelButton)).setBackground(ButtonDrawables.largeGradient());
            }

            @Override
            public void onUnfocus() {
                ((TVBaseButton)findViewById(ViewIds.cancelButton)).setBackground(ButtonDrawables.largeShadow());
            }
        });



        ((TVBaseButton)findViewById(ViewIds.confirmButton)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm never calls the ActionCallback; only cancel does.
                if(confirmListener != null)
                    confirmListener.onClick(findViewById(ViewIds.confirmButton));
                hidePopup();
            }
        });

        ((TVBaseButton)findViewById(ViewIds.cancelButton)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cancelListener != null)
                    cancelListener.onClick(findViewById(ViewIds.cancelButton));
                // The callback runs after the cancel listener and before the popup hides.
                if(getCallBack() != null)
                    getCallBack().onAction();
                hidePopup();
            }
        });
    }

    @Override
    public void showPopup() {
        super.showPopup();
        // Focus starts on the cancel button, so a plain press confirms nothing.
        focusRightButton();
    }

    /**
     * Each of these sets both buttons explicitly, so exactly one looks focused afterwards.
     */
    public void focusLeftButton(){
        ((TVBaseButton)findViewById(ViewIds.confirmButton)).focusView();
        ((TVBaseButton)findViewById(ViewIds.cancelButton)).unfocusView();
    }

    public void focusRightButton(){
        ((TVBaseButton)findViewById(ViewIds.cancelButton)).focusView();
        ((TVBaseButton)findViewById(ViewIds.confirmButton)).unfocusView();
    }

    public void setButtonListeners(View.OnClickListener send,View.OnClickListener cancel){
        confirmListener = send;
        cancelListener = cancel;
    }

    /**
     * Same as setButtonListeners, under another name.
     */
    public void setActions(View.OnClickListener confirm,View.OnClickListener cancel){ setButtonListeners(confirm,cancel); }

    public void setTitleAndMessage(String title,String text){
        ((BaseTextView)content.findViewById(ViewIds.popupTitle)).setText(title);
        ((BaseTextView)content.findViewById(ViewIds.popupMessage)).setText(text);
    }

}
