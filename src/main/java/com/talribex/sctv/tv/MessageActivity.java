/*
 * Displays the text from the "msg" intent extra; finish() is overridden with an empty body, so
 * finish() calls, including PopupKeyActivity's back-key handling, leave this screen open.
 */
package com.talribex.sctv.tv;

import android.content.Intent;
import android.widget.TextView;

public class MessageActivity extends PopupKeyActivity {
    @Override
    public int layoutId() {
        return app.res.LayoutIds.messageActivity;
    }

    @Override
    protected void onCreated() {

        Intent intent = getIntent();
        String dataString = intent.getStringExtra("msg");
        TextView tv = (TextView) findViewById(app.res.ViewIds.messageText);
        tv.setText(dataString);
    }

    @Override
    public void finish() {
    }
}
