/*
 * Shows a modal message with a title, body text and a centered row of buttons built from a JSON
 * array, where each entry carries a label, an optional isFocus flag and an action code. setButtons
 * rebuilds the row and wires every click to fire the PopupView callback, run the action, notify
 * the MessageCallback and then close the popup. showPopup reads the tag that setButtons stores on
 * each button to choose which one gets focus, so buttons should be set before the popup is shown.
 * setSingleButton and showOkButton feed setButtons a one-entry array.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import res.LayoutIds;
import res.ViewIds;

import app.api.ActionCallback;
import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;
import com.talribex.sctv.tv.BuyPackageActivity;
import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVBaseButton;
import app.focus.FocusListener;

import java.util.Vector;

public class MessagePopup2 extends PopupView {
    /**
     * Second listener, separate from the PopupView ActionCallback; it receives the JSON entry of
     * the clicked button after that button's action has run.
     */
    private MessageCallback callBack2 = null;

    /**
     * Buttons currently in the row, in JSON order; setButtons clears and refills it, and showPopup
     * and setFocusBackgrounds walk it.
     */
    private Vector<TVBaseButton> buttons = new Vector<>();


    public MessagePopup2(Context context, String message) {
        // The title defaults to an empty string.
        this(context, "", message);
    }

    public MessagePopup2(Context context, String title, String message) {
        super(context);
        setText(message);
        setTitle(title);
    }

    public MessagePopup2(Context context, String title, String message, ActionCallback callBack) {
        super(context);
        // Registers the callback that every button click calls through getCallBack().onAction()
        // before running its own action.
        super.setCallBack(callBack);
        setText(message);
        setTitle(title);
    }

    @Override
    public BaseView createContent() {
        return (BaseView) TvHelper.inflateView(getContext(), LayoutIds.popup_message_2, null);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void showPopup() {
        super.showPopup();
        boolean focus = false;
        // Tag 1 marks a button whose JSON entry had isFocus == 1; such buttons are focused and
        // every other button is unfocused.
        for (int i = 0; i < buttons.size(); i++) {
            if ((int) (buttons.get(i).getTag()) == 1) {
                buttons.get(i).focus();
                focus = true;
            } else {
                buttons.get(i).unfocus();
            }
        }
        // When no entry asked for focus, the first button gets it; with no buttons nothing is
        // focused.
        if (!focus) {
            if (buttons.size() > 0) {
                buttons.get(0).focus();
            }
        }
    }

    // Shows the popup without giving any button focus.
    public void showNoHighlight() { super.showPopup(); }

    // Second popup API: prepare() sets the default OK button before show().
    public void prepare() { showOkButton(); }

    public void showOkButton() {
        setSingleButton("Ok");
    }

    /**
     * Builds a one-element array whose entry is focused by default and uses action 2, so Back
     * stays enabled and a click only runs the callbacks and closes the popup.
     */
    public void setSingleButton(String text) {
        JsonObject b = new JsonObject("[]");
        JsonObject b1 = new JsonObject("{}");
        b1.putString("label", text);
        b1.putInt("isFocus", 1);
        b1.putInt("action", 2);
        b.append(b1);
        setButtons(b);
    }

    /**
     * Listeners go onto the buttons that exist now, so call this after setButtons; a later
     * setButtons creates fresh buttons without them.
     */
    public void setFocusBackgrounds(Drawable focus, Drawable unFocus) {
        if (buttons == null) return;

        for (int i = 0; i < buttons.size(); i++) {
            // Copied to an effectively final local so each listener captures its own index.
            int index = i;
            buttons.get(i).setFocusViewListener(new FocusListener() {

                @Override
                public void onFocused() {
                    buttons.get(index).setBackground(focus);
                }

                @Override
                public void onUnfocused() {
                    buttons.get(index).setBackground(unFocus);
                }
            });
        }
    }

    /**
     * Each button is cellWidth wide with unit spacing, and push starts so the whole row is
     * centered on the screen width. With 3 buttons the row spans 3*300 + 2*50 = 1000 scaled units,
     * so the first starts 500 units left of center and each next one 350 units further right.
     */
    public void setButtons(final JsonObject buttonsLaucher) {
        ((BaseView) content.findViewById(ViewIds.message_buttons)).removeAllViews();
        buttons.clear();
        int count = buttonsLaucher.length();
        int cellWidth = ScreenScaler.scaleSize(300);
        int cellHeight = ScreenScaler.scaleSize(110);
        int unit = ScreenScaler.scaleSize(50);

        int push = 0;
        push = ScreenScaler.screenWidth / 2 - (cellWidth * count + (count - 1) * unit) / 2;
        // With buttons, Back stays off unless one of them has action 2 (below).
        if (count > 0) {
            setCanBackPress(false);
        }

        for (int i = 0; i < count; i++) {
            TVBaseButton btnAction = new TVBaseButton(getContext());
            ((BaseView) content.findViewById(ViewIds.message_buttons)).addView(btnAction, cellWidth, cellHeight);
            btnAction.setX(push);
            push += (cellWidth + unit);

            buttons.add(btnAction);
            final JsonObject buttonInfo = buttonsLaucher.getItem(i);
            // Stored as 1 or 0 for the focus choice in showPopup; a missing isFocus counts as 0.
            btnAction.setTag(buttonInfo.optInt("isFocus", 0) == 1 ? 1 : 0);
            btnAction.setText(buttonInfo.getString("label"));
            btnAction.setTextStyle(2);
            btnAction.setTextSize(ScreenScaler.scaleSize(40));

            final int action = buttonInfo.getInt("action");
            if (action == 2) {
                setCanBackPress(true);
            }
            // Click order: the ActionCallback, then the action (1 plays a VOD with the entry's
            // choices JSON as a string, or an empty string; 5 opens a PinPopup), then the
            // MessageCallback with this entry, then the popup hides.
            btnAction.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCallBack() != null) {
                        getCallBack().onAction();
                    }
                    if (action == 2) {
                        MessagePopup2.this.setCanBackPress(true);
                    } else if (action == 1) {
                        BuyPackageActivity.setFrom("message");
                        ChannelPlayer.playVod(buttonInfo.has("choices") ? buttonInfo.getJson("choices").toString() : "");
                    } else if (action == 5) {
                        new PinPopup(MessagePopup2.this.getContext()).showPopup();
                    }
                    if (callBack2 != null) {
                        callBack2.onSelected(buttonInfo);
                    }
                    MessagePopup2.this.hidePopup();
                }
            });
        }

        // Links each button to the next so focus can move along the row; the last button gets no
        // next link.
        for (int i = 0; i < buttons.size() - 1; i++) {
            buttons.get(i).setNextFocusView(buttons.get(i + 1), true);
        }
    }

    public interface MessageCallback {
        void onSelected(JsonObject btn);
    }

    public void setMessageCallBack(MessageCallback cb) {
        callBack2 = cb;
    }

    public void setText(String text) {
        ((BaseTextView) content.findViewById(ViewIds.messageSmall)).setText(text);
    }

    public void setTitle(String text) {
        ((BaseTextView) content.findViewById(ViewIds.title)).setText(text);
    }
}
