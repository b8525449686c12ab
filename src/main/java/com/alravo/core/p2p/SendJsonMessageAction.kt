/*
 * Sends one text message when the data channel is open. A send failure is treated as the channel
 * closing, unless dispose is in progress. With no open channel, nothing is sent or reported.
 */
package com.alravo.core.p2p

import com.alravo.core.utils.ErrorUtils
import logging.Log

internal class SendJsonMessageAction(
    private val channel: PeerChannel,
    private val msg: String
) : () -> Unit {
    override fun invoke() {
        if (channel.dataChannel != null && channel.dataChannel!!.isOpen()) {
            try {
                channel.dataChannel!!.sendText(msg)
            } catch (e: Exception) {
                Log.warn(ErrorUtils.getStackTrace(e))
                if (!channel.disposing) {
                    channel.connected = false
                    channel.listener?.peerChannelDidClose()
                }
            }
        }
    }
}
