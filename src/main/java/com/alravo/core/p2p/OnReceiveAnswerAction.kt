/*
 * Applies a remote answer to the channel's peer connection, then adds the ICE candidates that
 * arrived before the connection could accept them. It is a no-argument function, so it can be
 * handed to PeerChannel.runOnExecutor.
 */
package com.alravo.core.p2p

import com.alravo.core.utils.ErrorUtils
import logging.Log

internal class OnReceiveAnswerAction(
    private val channel: PeerChannel,
    private val sdpDescription: String?,
) : () -> Unit {
    override fun invoke() {
        // With no connection or no answer, the pending candidates stay queued for a later call.
        if (channel.peerConnection == null || sdpDescription == null)
            return
        try {
            channel.peerConnection!!.setRemoteDescription(sdpDescription)
        } catch (e: Exception) {
            Log.error(ErrorUtils.getStackTrace(e))
            // Returning on failure also leaves pendingCandidates intact.
            return
        }
        if (!channel.connected && channel.isSignalingReady()) {
            // Add iceCandidates
            for (candidate in channel.pendingCandidates) {
                if (candidate == null) continue
                try {
                    Log.debug("${channel.label} addRemoteCandidate from pendingCandidates")
                    channel.peerConnection!!.addRemoteCandidate(candidate.candidate, candidate.sdpMid)
                } catch (e: Exception) {
                    Log.error(ErrorUtils.getStackTrace(e))
                    Log.warn(
                        "signalingState ${channel.peerConnection!!.signalingState()} gatheringState ${channel.peerConnection!!.gatheringState()} iceState ${channel.peerConnection!!.state()}"
                    )
                }
            }
        }
        // Every path that gets here clears the list, so a candidate is never retried, even if
        // adding it failed or the channel was already connected.
        channel.pendingCandidates.clear()
    }
}
