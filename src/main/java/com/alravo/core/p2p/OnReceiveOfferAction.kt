/*
 * Builds an answering peer connection from the remote offer and stores it, or stores null if that
 * fails.
 */
package com.alravo.core.p2p

internal class OnReceiveOfferAction(
    private val channel: PeerChannel,
    private val sdpDescription: String
) : () -> Unit {
    override fun invoke() {
        channel.peerConnection = channel.createPeerConnection(false, sdpDescription)
    }
}
