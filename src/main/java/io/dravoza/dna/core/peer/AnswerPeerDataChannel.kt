/*
 * Runs the answering side of a WebRTC data-channel handshake. Construction applies the remote
 * offer and asks for an answer. onCreateSuccess installs that answer locally, and
 * onIceGatheringChange hands the complete answer SDP to the listener once gathering ends. The data
 * channel is not created here: the remote side opens it, and onDataChannel receives it, stops the
 * timeout and reports the channel as open. After that, onStateChange keeps a cached state that
 * send and isOpen read, and it reports a disconnect on CLOSING or CLOSED.
 */
package io.dravoza.dna.core.peer

import io.dravoza.dna.core.log.QALogging
import io.dravoza.dna.core.utils.serializeDetails
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference
import org.webrtc.DataChannel
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

internal class AnswerPeerDataChannel(private val protocolVersion: Version,
                                     peerConnectionFactory: PeerConnectionFactory,
                                     remoteSessionDescription: String,
                                     context: CoroutineContext,
                                     timeout: Long,
                                     peerDataChannelListener: PeerDataChannelListener,
                                     remotePeerId: String,
                                     connectionId: String,
                                     index: Int) : SimplePeerDataChannel(peerDataChannelListener, remotePeerId, connectionId, index) {

    /**
     * The connection is created with this object as its observer, so its callbacks arrive on the
     * methods below.
     */
    private val peerConnection: PeerConnection = peerConnectionFactory.createPeerConnection(this)
    private var dataChannel: DataChannel? = null
    /**
     * Holds the last state seen by onStateChange. It stays null until the remote channel reports a
     * state, and isOpen is false until then.
     */
    private val dataChannelStateRef = AtomicReference<DataChannel.State>(null)

    init {
        QALogging.P2P.logSDP(this, QALogging.P2P.SDPType.REMOTE, remoteSessionDescription)
        _hasRemoteDescription.set(true)
        // The remote description has to be set before createAnswer, because WebRTC derives the
        // answer from the offer it was given.
        peerConnection.setRemoteDescription(this, SessionDescription(SessionDescription.Type.OFFER, remoteSessionDescription))
        peerConnection.createAnswer(this, mediaConstraint())
    }

    // Reports a timeout unless cancelled once the remote data channel arrives.
    private val timeoutJob: Job = GlobalScope.launch(context) {
        delay(timeout)
        peerDataChannelListener.onChannelTimeout(connectionId, remotePeerId)
    }

    /**
     * Before the remote channel has arrived, this reports an empty buffer of 0.
     */
    override fun internalBufferAmount(): Long = dataChannel?.bufferedAmount() ?: 0

    @Synchronized
    override fun send(data: DataChannel.Buffer): Boolean {
        if (isOpen()) {
            QALogging.P2P.logP2PMessageSend(this, data)
            // The null check still applies here, because close may have cleared dataChannel. In
            // that case the send returns false.
            return dataChannel?.send(data) ?: false
        } else {
            return false
        }
    }

    override fun isOpen(): Boolean {
        return DataChannel.State.OPEN == dataChannelStateRef.get()
    }

    @Synchronized
    override fun close() {
        // The timeout is cancelled first, so that a connection closed on purpose is not also
        // reported as timed out.
        timeoutJob.cancel()
        dataChannel?.unregisterObserver()
        dataChannel?.close()
        dataChannel?.dispose()
        dataChannel = null
        peerConnection.close()
        peerConnection.dispose()
    }

    /**
     * Suspends until WebRTC delivers a stats report. If serializing the report throws, the caller
     * gets that exception.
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

    override fun onCreateSuccess(sessionDescription: SessionDescription) {
        QALogging.P2P.logSDP(this, QALogging.P2P.SDPType.LOCAL_NAKED, sessionDescription.description)
        peerConnection.setLocalDescription(this, sessionDescription)
    }

    override fun onDataChannel(dc: DataChannel) {
        timeoutJob.cancel()
        dataChannel = dc.apply {
            registerObserver(this@AnswerPeerDataChannel)
        }
        // The open event is reported when the channel arrives, not when it reaches OPEN. False is
        // passed here where the offer side passes true. The last argument is the time elapsed
        // since creation.
        peerDataChannelListener.onChannelOpen(connectionId, remotePeerId, protocolVersion, false,
                System.currentTimeMillis() - creationTimestamp)
    }

    override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState) {
        QALogging.P2P.logState(this, iceGatheringState)
        _iceGatheringState.set(iceGatheringState)
        if (PeerConnection.IceGatheringState.COMPLETE == iceGatheringState) {
            val sdp = peerConnection.localDescription.description
            _hasLocalDescription.set(true)
            // "typ srflx" marks server-reflexive ICE candidates in SDP, that is, candidates found
            // through a STUN server.
            _hasLocalDescriptionWithStun.set(sdp.contains("typ srflx"))
            QALogging.P2P.logSDP(this, QALogging.P2P.SDPType.LOCAL_FULL, sdp)
            peerDataChannelListener.onAnswerReady(remotePeerId, connectionId, true, protocolVersion, sdp)
        }
    }

    override fun onStateChange() {
        // This stays null if no channel has arrived yet, and the null is still stored.
        val state = dataChannel?.state()
        state?.run {
            QALogging.P2P.logState(this@AnswerPeerDataChannel, this)
        }
        dataChannelStateRef.set(state)
        if (DataChannel.State.CLOSED == state || DataChannel.State.CLOSING == state) {
            timeoutJob.cancel()
            peerDataChannelListener.onChannelDisconnect(connectionId, remotePeerId)
        }
    }
}
