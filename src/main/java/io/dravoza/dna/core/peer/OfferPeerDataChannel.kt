/*
 * Runs the offering side of a WebRTC data-channel handshake. Construction creates the channel and
 * requests an offer. onCreateSuccess sets the offer locally, and once ICE gathering completes the
 * full offer SDP goes to the listener. The caller must then pass the remote answer to onAnswer,
 * which also records the peer's protocol version. onStateChange caches the channel state for send
 * and isOpen. It stops the timeout and reports the channel as open on OPEN, or as disconnected on
 * CLOSING and CLOSED.
 */
package io.dravoza.dna.core.peer

import io.dravoza.dna.core.log.QALogging
import io.dravoza.dna.core.utils.serializeDetails
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.webrtc.DataChannel
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

internal class OfferPeerDataChannel(peerConnectionFactory: PeerConnectionFactory,
                                    context: CoroutineContext,
                                    timeout: Long,
                                    peerDataChannelListener: PeerDataChannelListener,
                                    remotePeerId: String,
                                    connectionId: String,
                                    index: Int) : SimplePeerDataChannel(peerDataChannelListener, remotePeerId, connectionId, index) {

    private val peerConnection: PeerConnection = peerConnectionFactory.createPeerConnection(this)
    private val dataChannel: DataChannel
    private val dataChannelStateRef = AtomicReference<DataChannel.State>(null)
    /**
     * Stays UNKNOWN until onAnswer runs. This is the value that onChannelOpen reports.
     */
    private var protocolVersion: Version = Version.UNKNOWN

    init {
        // The channel is labelled with connectionId and is unordered, with at most one
        // retransmission, so messages may arrive out of order or be lost. The !! throws if WebRTC
        // returns no channel.
        dataChannel = peerConnection.createDataChannel(connectionId, DataChannel.Init().apply {
            ordered = false
            maxRetransmits = 1
        })!!.apply {
            // The observer is registered right away, so that state changes feed onStateChange from
            // the start.
            registerObserver(this@OfferPeerDataChannel)
        }
        // The offer arrives later in onCreateSuccess, and its full SDP is only ready when ICE
        // gathering completes.
        peerConnection.createOffer(this, mediaConstraint())
    }

    // Reports a timeout unless cancelled once the channel opens or closes.
    private val timeoutJob: Job = GlobalScope.launch(context) {
        delay(timeout)
        peerDataChannelListener.onChannelTimeout(connectionId, remotePeerId)
    }

    override fun internalBufferAmount(): Long = dataChannel.bufferedAmount()

    @Synchronized
    override fun send(data: DataChannel.Buffer): Boolean {
        if (isOpen()) {
            QALogging.P2P.logP2PMessageSend(this, data)
            return dataChannel.send(data)
        } else {
            return false
        }
    }

    override fun isOpen(): Boolean {
        return DataChannel.State.OPEN == dataChannelStateRef.get()
    }

    @Synchronized
    override fun close() {
        // The timeout is cancelled first, so that a deliberate close is not also reported as a
        // timeout.
        timeoutJob.cancel()
        dataChannel.unregisterObserver()
        dataChannel.close()
        dataChannel.dispose()
        peerConnection.close()
        peerConnection.dispose()
    }

    /**
     * Suspends until a stats report arrives. A serialization failure is rethrown to the caller.
     */
    override suspend fun details(): String = suspendCoroutine { cont ->
        peerConnection.getStats { report ->
            try {
                cont.resume(report.serializeDetails())
            } catch (e: Exception) {
                cont.resumeWithException(e)
            }
        }
    }

    fun onAnswer(remoteSessionDescription: String, protocolVersion: Version) {
        QALogging.P2P.logSDP(this, QALogging.P2P.SDPType.REMOTE, remoteSessionDescription)
        _hasRemoteDescription.set(true)
        // If no local description exists yet, the flag is set to false. The flag is true only when
        // the local SDP holds a "typ srflx" (STUN) candidate.
        _hasLocalDescriptionWithStun.set(peerConnection.localDescription?.description?.contains("typ srflx") == true)
        peerConnection.setRemoteDescription(this, SessionDescription(SessionDescription.Type.ANSWER, remoteSessionDescription))
        // The version is stored after the remote description is applied, and it is read when the
        // channel later opens.
        this.protocolVersion = protocolVersion
    }

    override fun onCreateSuccess(sessionDescription: SessionDescription) {
        QALogging.P2P.logSDP(this, QALogging.P2P.SDPType.LOCAL_NAKED, sessionDescription.description)
        peerConnection.setLocalDescription(this, sessionDescription)
    }

    override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState) {
        QALogging.P2P.logState(this, iceGatheringState)
        _iceGatheringState.set(iceGatheringState)
        if (PeerConnection.IceGatheringState.COMPLETE == iceGatheringState) {
            val sdp = peerConnection.localDescription.description
            QALogging.P2P.logSDP(this, QALogging.P2P.SDPType.LOCAL_FULL, sdp)
            _hasLocalDescription.set(true)
            // A "typ srflx" entry in the SDP marks a server-reflexive candidate, which was
            // obtained through STUN.
            _hasLocalDescriptionWithStun.set(sdp.contains("typ srflx"))
            peerDataChannelListener.onOfferReady(remotePeerId, connectionId, sdp)
        }
    }

    override fun onStateChange() {
        val state = dataChannel.state()
        QALogging.P2P.logState(this, state)
        dataChannelStateRef.set(state)
        if (DataChannel.State.CLOSED == state || DataChannel.State.CLOSING == state) {
            timeoutJob.cancel()
            peerDataChannelListener.onChannelDisconnect(connectionId, remotePeerId)
        } else if (DataChannel.State.OPEN == state) {
            timeoutJob.cancel()
            // True is passed here where the answer side passes false, and the elapsed time is
            // measured from creation.
            peerDataChannelListener.onChannelOpen(connectionId, remotePeerId, protocolVersion, true, System.currentTimeMillis() - creationTimestamp)
        }
    }
}
