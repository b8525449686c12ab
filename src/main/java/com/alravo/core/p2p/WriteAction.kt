/*
 * Sends a buffer as one binary message when the data channel is open. A failure counts as a close
 * unless dispose is in progress.
 */
package com.alravo.core.p2p

import com.alravo.core.utils.ErrorUtils
import logging.Log
import java.nio.ByteBuffer

internal class WriteAction(
    private val channel: PeerChannel,
    private val data: ByteBuffer
) : () -> Unit {
    override fun invoke() {
        if (channel.dataChannel != null && channel.dataChannel!!.isOpen()) {
            try {
                // array() passes the whole backing array regardless of position and limit. The
                // buffer must therefore be backed by an accessible array that holds exactly the
                // bytes to send.
                channel.dataChannel!!.sendBinary(data.array())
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
