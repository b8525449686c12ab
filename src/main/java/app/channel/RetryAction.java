/*
 * Popup selection handler for RetryOnErrorCallback: it ignores the error JSON and calls
 * ChannelPlayer.gotoMenu with the stored menu name and argument.
 */
package app.channel;

import app.api.JsonObject;
import com.talribex.sctv.tv.popup.MessagePopup2;

class RetryAction implements MessagePopup2.MessageCallback {
    final RetryOnErrorCallback outer;

    RetryAction(RetryOnErrorCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onSelected(JsonObject errorJson) {
        ChannelPlayer.gotoMenu(outer.menuName, outer.menuArg);
    }
}
