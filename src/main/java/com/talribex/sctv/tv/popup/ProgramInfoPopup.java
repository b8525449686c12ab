/*
 * Shows one program's details from a JSON record and offers two actions. showPopup reads the
 * title, ids and two flags, fills five text views, and wires a play button and a schedule button.
 * The schedule button removes or adds the schedule through ChannelPlayer, using the callbacks
 * given to setResponseAdd and setResponseRemove. The play button starts a channel or event. Both
 * buttons hide the popup after acting, and the back key hides it too. setNegativeListener and
 * setPositiveListener act on the same buttons that showPopup gives its own handlers, so their
 * order relative to showPopup matters.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;
import app.focus.FocusListener;
import app.focus.FocusableView;
import app.launcher.ButtonDrawables;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVBaseButton;

public class ProgramInfoPopup extends PopupView {
    /**
     * Program record read by showPopup. When it is null, showPopup returns without showing
     * anything, so the one-argument constructor gives a popup that shows nothing until data is
     * set.
     */
    JsonObject data = null;
    private int mode = 1;
    private View.OnClickListener negativeClickListener = null;
    private View.OnClickListener positiveClickListener = null;
    /**
     * Read when the schedule button is clicked, not when the handler is built, so setting these
     * any time before the click is enough.
     */
    private ResponseCallback removeResponse = null;
    private ResponseCallback addResponse = null;

    public ProgramInfoPopup(Context context) {
        super(context);
    }

    public ProgramInfoPopup(Context context, JsonObject data) {
        super(context);
        this.data = data;
    }

    @Override
    public BaseView createContent() {
        return (BaseView) TvHelper.inflateView(ScreenScaler.activity, LayoutIds.programInfoPopup, null);
    }

    @Override
    public void initViews() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void showPopup() {
        if (data == null) return;

        // Missing ids default to empty strings, which the play handler tests by length.
        String programName = data.getString("title", "Title");
        String channelId = data.getString("channelId", "");
        String sourceId = data.getString("sourceId", "");
        String programId = data.getString("programId", "");
        // The defaults make a record without flags count as not scheduled (0) and playable (1).
        // Any isPlayChannel other than 1 labels the play button as close, and its click then only
        // hides the popup.
        int isSchedule = data.getInt("isSchedule", 0);
        int isPlayChannel = data.getInt("isPlayChannel", 1);
        ChannelPlayer.log("Checkdataaaa: " + data);

        ((BaseTextView) content.findViewById(ViewIds.titleText)).setFont(4);
        ((BaseTextView) content.findViewById(ViewIds.startTimeText)).setFont(4);
        ((BaseTextView) content.findViewById(ViewIds.scheduleStatusText)).setFont(4);
        ((BaseTextView) content.findViewById(ViewIds.playButtonText)).setFont(4);
        ((BaseTextView) content.findViewById(ViewIds.scheduleButtonText)).setFont(4);

        ((BaseTextView) content.findViewById(ViewIds.titleText)).setText(programName);
        ((BaseTextView) content.findViewById(ViewIds.startTimeText)).setText(TvHelper.getStringRes(StringIds.startTimeLabel)
                + " " + data.getString("startTime", " "));

        ((BaseTextView) content.findViewById(ViewIds.scheduleStatusText)).setText(
                TvHelper.getStringRes((isSchedule == 0) ? StringIds.notScheduledStatus : StringIds.scheduledStatus)
        );

        ((BaseTextView) content.findViewById(ViewIds.playButtonText)).setText(
                TvHelper.getStringRes((isPlayChannel == 1) ? StringIds.playLabel : StringIds.closeLabel)
        );

        ((BaseTextView) content.findViewById(ViewIds.scheduleButtonText)).setText(
                TvHelper.getStringRes((isSchedule == 0) ? StringIds.addScheduleLabel : StringIds.removeScheduleLabel)
        );

        ((TVBaseButton) content.findViewById(ViewIds.scheduleButton)).setFocusViewListener(new FocusListener() {
            @Override
            public void onFocus() {
                content.findViewById(ViewIds.scheduleButton).setBackground(ButtonDrawables.primaryButtonFlat());
            }

            @Override
            public void onBlur() {
                content.findViewById(ViewIds.scheduleButton).setBackground(ButtonDrawables.whiteOverlayButton());
            }
        });


        ((TVBaseButton) content.findViewById(ViewIds.playButton)).setFocusViewListener(new FocusListener() {
            @Override
            public void onFocus() {
                content.findViewById(ViewIds.playButton).setBackground(ButtonDrawables.primaryButtonFlat());
            }

            @Override
            public void onBlur() {
                content.findViewById(ViewIds.playButton).setBackground(ButtonDrawables.whiteOverlayButton());
            }
        });

        // add or remove the program schedule
        ((TVBaseButton) content.findViewById(ViewIds.scheduleButton)).setOnClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSchedule 1 goes to fetchById with removeResponse, any other value to postById
                // with addResponse. The popup hides right after the call is made, without waiting
                // for the callback.
                if (isSchedule == 1) {
                    ChannelPlayer.fetchById(programId, removeResponse);
                } else {
                    ChannelPlayer.postById(programId, addResponse);
                }
                hidePopup();
            }
        });

        //watch| play channel
        ((TVBaseButton) content.findViewById(ViewIds.playButton)).setOnClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-empty channelId takes precedence over programId. When both are empty,
                // nothing plays and the popup just closes.
                if (isPlayChannel == 1) {
                    if (channelId.length() > 0) {
                        ChannelPlayer.playChannel(channelId);
                    } else if (programId.length() > 0) {
                        ChannelPlayer.playEvent(programId);
                    }
                }
                hidePopup();
            }
        });

        ((TVBaseButton) content.findViewById(ViewIds.playButton)).linkFocus(((TVBaseButton) content.findViewById(ViewIds.scheduleButton)), true);
        ((TVBaseButton) content.findViewById(ViewIds.playButton)).takeFocus();
        ((TVBaseButton) content.findViewById(ViewIds.scheduleButton)).resetFocus();
        // The base class shows the popup only at the end, after every view has its text, font,
        // listeners and focus.
        super.showPopup();
    }


    /**
     * showPopup calls setOnClick on this same button, so the order of this call relative to
     * showPopup decides which handler was set last.
     */
    public void setNegativeListener(View.OnClickListener listener) {
        ((TVBaseButton) content.findViewById(ViewIds.playButton)).setOnClick(listener);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        ((TVBaseButton) content.findViewById(ViewIds.scheduleButton)).setOnClick(listener);
    }

    public void setResponseAdd(ResponseCallback response) {
        this.addResponse = response;
    }

    public void setResponseRemove(ResponseCallback response) {
        this.removeResponse = response;
    }

    @Override
    public boolean handleKey(int keyCode) {
        ChannelPlayer.log("checkOnkleydowen: " + keyCode);
        // Back hides the popup and consumes the key; every other key falls through to PopupView.
        if (FocusableView.isBackKey(keyCode)) {
            hidePopup();
            return true;
        }
        return super.handleKey(keyCode);
    }
}
