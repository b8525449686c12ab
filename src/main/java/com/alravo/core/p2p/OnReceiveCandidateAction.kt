/*
 * Adds one remote ICE candidate to the channel's peer connection. The candidate is queued in
 * pendingCandidates instead when signaling is not ready or the add throws, and
 * OnReceiveAnswerAction later drains that queue.
 */
package com.alravo.core.p2p

import com.alravo.core.utils.ErrorUtils
import logging.Log

internal class OnReceiveCandidateAction(
    private val channel: PeerChannel,
    private val candidateMessage: String,
    private val sdpMid: String,
    private val sdpMLineIndex: Int
) : () -> Unit {
    override fun invoke() {
        // The candidate is dropped without a trace when no connection exists or the channel is
        // already connected.
        if (channel.peerConnection != null && !channel.connected) {
            // While the connection still holds a local offer with no answer, the candidate is
            // stored rather than added.
            if (channel.isSignalingReady()) {
                try {
                    channel.peerConnection!!.addRemoteCandidate(candidateMessage, sdpMid)
                } catch (e: Exception) {
                    Log.error(ErrorUtils.getStackTrace(e))
                    Log.warn("${channel.label} addRemoteCandidate error: signalingState ${channel.peerConnection!!.signalingState()} gatheringState ${channel.peerConnection!!.gatheringState()} iceState ${channel.peerConnection!!.state()}, store it")
                    // sdpMLineIndex is kept only in the stored record. A direct add passes just
                    // the candidate text and sdpMid.
                    val remoteCandidate =
                        RemoteCandidate(candidateMessage, sdpMLineIndex, sdpMid)
                    channel.pendingCandidates.add(remoteCandidate)
                }
            } else {
                Log.warn("${channel.label} addIceCandidate error: signalingState is ${channel.peerConnection!!.signalingState()}, store it")
                val remoteCandidate = RemoteCandidate(candidateMessage, sdpMLineIndex, sdpMid)
                channel.pendingCandidates.add(remoteCandidate)
            }
        }
    }
}
