/*
 * Channel banner for the player: fills the number, name, status and optional current-program rows,
 * then reports the channel to ChannelListPopup. show makes it visible and takes focus, hide
 * removes it and drops focus, and while visible an OK or select key swaps it for the channel list
 * popup. Its layout is inflated into itself at construction, so every findViewById here relies on
 * that layout's ids.
 */
package com.talribex.tv.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import bc.LayoutIds;
import bc.ViewIds;

import com.talribex.sctv.tv.popup.ChannelListPopup;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;

import java.util.Vector;

import app.api.JsonObject;
import app.api.TvHelper;

import app.focus.FocusableView;

public class ChannelController extends BaseView {
    private String currentId = "";
    private Vector<JsonObject> items = new Vector<>();

    public void hide() {
        setVisibility(GONE);
        resetFocus();
    }

    /**
     * Short form: the status reads "LIVE" and the program block is hidden; currentId and the
     * popup's current channel both follow cid.
     */
    public void showChannel(String cid, int index, String title) {
        currentId = cid;
        ((TextView) findViewById(ViewIds.channelNumber)).setText("" + index);
        ((TextView) findViewById(ViewIds.channelName)).setText("" + title);
        ((TextView) findViewById(ViewIds.liveStatus)).setText("LIVE");
        findViewById(ViewIds.programInfo).setVisibility(GONE);
        ChannelListPopup.getInstance().setCurrentChannel(cid, index);
    }

    @SuppressLint("SetTextI18n")
    public void showDetail(String cid, int index, String title, String date, String time, String title2, int progress, String detail) {
        currentId = cid;
        ((TextView) findViewById(ViewIds.channelNumber)).setText("" + index);
        ((TextView) findViewById(ViewIds.channelName)).setText("" + title);
        ((TextView) findViewById(ViewIds.liveStatus)).setText(date);

        // The program block needs both a time and a title; if either is empty the no-program row
        // is shown in its place.
        if (time.length() == 0 || title2.length() == 0) {
            findViewById(ViewIds.programInfo).setVisibility(GONE);
            findViewById(ViewIds.noProgramInfo).setVisibility(VISIBLE);
        } else {
            findViewById(ViewIds.noProgramInfo).setVisibility(GONE);
            findViewById(ViewIds.programInfo).setVisibility(VISIBLE);
            ((TextView) findViewById(ViewIds.programTime)).setText(time);
            ((TextView) findViewById(ViewIds.programTitle)).setText(title2);

            // Progress 0 hides the bar but keeps its space; any other value is drawn against a
            // total of 100, so 45 fills 45 of 100.
            if (progress == 0) {
                findViewById(ViewIds.programProgress).setVisibility(INVISIBLE);
            } else {
                findViewById(ViewIds.programProgress).setVisibility(VISIBLE);
                ((ProgressBarPreviewVOD) findViewById(ViewIds.programProgress)).setTotalProgress(100);
                ((ProgressBarPreviewVOD) findViewById(ViewIds.programProgress)).setProgress(progress);
            }
        }
        if (detail.length() == 0) {
            findViewById(ViewIds.channelDetail).setVisibility(INVISIBLE);
        } else {
            findViewById(ViewIds.channelDetail).setVisibility(VISIBLE);
            ((BaseTextView) findViewById(ViewIds.channelDetail)).setText(detail);
        }
        ChannelListPopup.getInstance().setCurrentChannel(cid, index);
    }


    public void show() {
        setVisibility(VISIBLE);
        ((ProgressBarPreviewVOD) findViewById(ViewIds.programProgress)).updateProgressWidth();
        takeFocus();
    }

    /**
     * Hooks the control panel runs after show() and hide(); the controller needs nothing more
     * (show takes the focus, hide drops it).
     */
    public void onShown() {
    }

    public void onHidden() {
    }

    @Override
    public boolean handleKey(int keyCode) {
        // Keys are only consumed here while the banner is visible; otherwise, and for every other
        // key, BaseView's handling decides.
        if (getVisibility() == VISIBLE) {
            if (FocusableView.isOkKey(keyCode) || FocusableView.isSelectKey(keyCode)) {
                // Hides the banner before opening the list and returns true so the key goes no
                // further.
                setVisibility(GONE);
                ChannelListPopup.getInstance().showPopup();
                return true;
            }
        }
        return super.handleKey(keyCode);
    }

    private void applyScaledPadding() {
        // Inflates the banner layout with this view as parent and turns on key handling; both
        // constructors call it.
        TvHelper.inflateView(getContext(), LayoutIds.channelControllerLayout, this);
        keysEnabled = true;
    }

    public ChannelController(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaledPadding();
    }

    public ChannelController(Context context) {
        super(context);
        applyScaledPadding();
    }
}
