/*
 * Shows a dialog with a title, an HTML-rendered body and one button. Without a target the button
 * closes the dialog. After setTarget() it runs the target's command and reports the url, and the
 * dialog stays open. The constructor fills the views and wires the button through
 * applyScaledPadding().
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.TvHelper;
import app.channel.ApiRequests;
import res.LayoutIds;
import res.ViewIds;

import com.velrilio.push.MyFirebaseMessagingService;
import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVBaseButton;

public class TextDialog extends PopupView {
    private String title;
    private String body;
    private String url;
    private JsonObject target = null;

    public TextDialog(Context context, String title, String body, String url) {
        super(context);

        this.title = title;
        this.body = body;
        this.url = url;

        BaseTextView tvTitle = (BaseTextView) content.findViewById(ViewIds.contentTitle);
        tvTitle.setText(this.title);

        // Html.fromHtml with a mode flag exists from Android N onward; older releases use the
        // one-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            ((TextView)content.findViewById(ViewIds.contentBody)).setText(Html.fromHtml(this.body));
        }
        else {
            ((TextView)content.findViewById(ViewIds.contentBody)).setText(Html.fromHtml(this.body, Html.FROM_HTML_MODE_COMPACT));
        }

        applyScaledPadding();
    }

    @Override
    public BaseView createContent() {
        return (BaseView) TvHelper.inflateView(getContext(), LayoutIds.popupText, null);
    }

    @Override
    public void initViews() {

    }

    private void applyScaledPadding() {
        ((ScrollView)content.findViewById(ViewIds.contentScroll)).requestFocus();
        TVBaseButton btnOK = (TVBaseButton) content.findViewById(ViewIds.contentButton);
        btnOK.takeFocus();

        btnOK.setOnClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (target == null) {
                    hidePopup();
                }
                else {
                    // Runs the target's command and sends the url to checkUserNote. The reply is
                    // ignored, and the dialog is not hidden on this path.
                    MyFirebaseMessagingService.clickCommand(target);

                    ApiRequests.checkUserNote(getContext(), url, new ResponseCallback() {
                        @Override
                        public void onResponse(boolean httpSuccess, int httpStatus, ResponseInfo info, JsonObject json) {
                        }
                    });
                }
            }
        });
    }

    /**
     * target must have a "button" string, which becomes the button label. Calling this changes
     * what a click does.
     */
    public void setTarget(JsonObject target) {
        this.target = target;

        TVBaseButton btnOK = (TVBaseButton) content.findViewById(ViewIds.contentButton);
        btnOK.setText(target.getString("button"));
    }
}
