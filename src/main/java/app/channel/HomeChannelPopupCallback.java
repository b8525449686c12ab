/*
 * Popup selection handler for the home-channel response. It ignores the selected JSON and does
 * what HomeChannelFirstOpenRetry does: it clears channelLast and requests with an empty id and the
 * stored source.
 */
package app.channel;

import app.api.JsonObject;
import app.api.TvHelper;
import com.talribex.sctv.tv.popup.MessagePopup2;

class HomeChannelPopupCallback implements MessagePopup2.MessageCallback {
    final HomeChannelCallback outer;
    HomeChannelPopupCallback(HomeChannelCallback outer) {
        this.outer = outer;
    }
    @Override
    public void onSelected(JsonObject json) {
        TvHelper.savePrefGlobal("channelLast", "");
        ChannelPlayer.callChannelWithSource("", outer.source, outer.callback, outer.actionCallback);
    }
}
