/*
 * Relays HTTP polling events to the owning WsSignaling's listener, tagging each message with the
 * signaling name and reporting open, error and close as the channel's own events.
 */
package com.alravo.core.signaling

import com.alravo.core.utils.ExceptionUtils
import f8.g_2
import ua.Analytics2

internal class SignalingPollingListener(private val signaling: WsSignaling) : PollingListener {
    override fun onOpen(status: Int) {
        Analytics2.info("http polling opened")
        signaling.listener?.onOpen()
    }

    override fun onMessage(msgs: g_2) {
        signaling.listener?.let { listener ->
            for (msg in msgs) {
                listener.onMessage(msg.h(), signaling.name)
            }
        }
    }

    override fun onError(e: Exception?) {
        // Once the websocket is connected again, polling shutting down is expected and must not
        // report the channel closed.
        if (signaling.wsManager.isWsConnected()) return
        if (e != null) {
            Analytics2.error(ExceptionUtils.stackTraceOf(e))
        }
        signaling.listener?.onClose()
    }

    override fun onClose() {
        if (signaling.wsManager.isWsConnected()) return
        signaling.listener?.onClose()
    }
}
