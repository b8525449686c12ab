/*
 * Shows a web view in a popup, either inline HTML under a title or a full-bleed page loaded from a
 * URL. Each constructor configures the inflated layout and then focuses the web view through
 * applyScaledPadding().
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.view.View;

import app.api.TvHelper;
import app.channel.ChannelPlayer;
import res.LayoutIds;
import res.ViewIds;

import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVWebView;

public class WebPopup extends PopupView {
    private String title;
    private String html;

    public WebPopup(Context context, String title, String html) {
        super(context);

        this.title = title;
        this.html = html;

        BaseTextView tvTitle = (BaseTextView) content.findViewById(ViewIds.contentTitle);
        tvTitle.setText(this.title);

        TVWebView webView = (TVWebView) content.findViewById(ViewIds.contentBody);
        // The inline style gives the HTML a black background with white 15px text, and the passed
        // HTML is appended after it.
        webView.setHtml("<style>body {background: black; color: white; font-family: Arial; font-size: 15px}</style>" + this.html);

        ChannelPlayer.log("checkPrivacy: "+html);

        applyScaledPadding();
    }

    /**
     * The URL form hides the title and zeroes the body's margins, so the page fills the whole
     * popup.
     */
    public WebPopup(Context context, String url) {
        super(context);

        BaseTextView tvTitle = (BaseTextView) content.findViewById(ViewIds.contentTitle);
        tvTitle.setText("");
        content.findViewById(ViewIds.contentTitle).setVisibility(View.GONE);

        BaseView.ViewLayoutParams params = (BaseView.ViewLayoutParams) content.findViewById(ViewIds.contentBody).getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        params.topMargin = 0;
        params.bottomMargin = 0;
        content.findViewById(ViewIds.contentBody).setLayoutParams(params);

        TVWebView webView = (TVWebView) content.findViewById(ViewIds.contentBody);
        webView.setUrl(url);

        applyScaledPadding();
    }

    @Override
    public BaseView createContent() {
        return (BaseView) TvHelper.inflateView(getContext(), LayoutIds.popupWeb, null);
    }

    @Override
    public void initViews() {

    }

    private void applyScaledPadding() {

        // Focusing the web view lets the remote's keys reach the page.
        TVWebView webView = (TVWebView) content.findViewById(ViewIds.contentBody);
        webView.requestFocus();
    }

}
