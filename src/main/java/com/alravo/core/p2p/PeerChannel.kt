/*
 * Wraps one WebRTC peer connection and its single data channel from libdc, and turns their
 * callbacks into PeerChannelListener events. The initiator creates both at construction. The other
 * side gets them through OnReceiveOfferAction and the onDataChannel callback. Local SDP and ICE
 * candidates become JSON signals that go to the listener, or wait in pendingSignals until
 * setListener replays them. Setup, message delivery and teardown run on one single-thread
 * executor, which dispose shuts down. The @Volatile flags are read by both callbacks and executor
 * tasks.
 */
package com.alravo.core.p2p

import com.cdnbye.libdc.Configuration
import com.cdnbye.libdc.DataChannel
import com.cdnbye.libdc.DcEvent
import com.cdnbye.libdc.DcMessageCallback
import com.cdnbye.libdc.IceServer
import com.cdnbye.libdc.IceServerRelayType
import com.cdnbye.libdc.IceServerType
import com.cdnbye.libdc.IceState
import com.cdnbye.libdc.LibDC
import com.cdnbye.libdc.PeerConnection
import com.cdnbye.libdc.SignalingState
import com.cdnbye.libdc.createDataChannel
import com.alravo.core.logger.DebugLogger
import com.alravo.core.utils.ErrorUtils
import com.alravo.core.utils.JsonExtensions
import json.SignalMessage
import logging.Log
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * When isInitiator is true, the connection is built during init. iceServers is read once to build
 * configuration.
 */
class PeerChannel(
    val label: String,
    isInitiator: Boolean,
    var listener: PeerChannelListener?,
    iceServers: ArrayList<IceServerConfig>
) {
    @Volatile
    var peerConnection: PeerConnection? = null
    @Volatile
    var dataChannel: DataChannel? = null
    /**
     * One thread keeps setup, delivery of incoming messages and teardown in order. After shutdown,
     * runOnExecutor drops further work without notice.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Becomes true when the data channel opens or ICE reports CONNECTED. While false, incoming
     * messages are discarded. While true, local candidates are not signaled.
     */
    @Volatile
    var connected = false
    @Volatile
    var destroyed = false
    /**
     * True from the dispose() call until the teardown task ends. It suppresses the close and fail
     * notifications that the channel's own closing raises.
     */
    @Volatile
    var disposing = false
    // Signals produced while no listener is attached
    val pendingSignals = ConcurrentLinkedQueue<SignalMessage>()
    /**
     * Remote candidates that could not be added yet. OnReceiveCandidateAction fills this list and
     * OnReceiveAnswerAction empties it.
     */
    val pendingCandidates = CopyOnWriteArrayList<RemoteCandidate>()

    var configuration: Configuration

    /**
     * A one-shot callback. onBufferedAmountLow calls it with true and clears it.
     */
    var bufferedAmountLowCallback: ((Boolean) -> Unit)? = null

    val isBufferFull: Boolean
        get() {
            // With no data channel, the amount counts as 0, so the buffer is never full. Full
            // means more than 65536 bytes queued.
            return (dataChannel?.bufferedAmount() ?: 0) > 65536
        }

    /**
     * The JvmName keeps this method apart from the setter generated for var listener, which has
     * the same JVM signature. Every queued signal is replayed in order, but the queue is not
     * emptied here; onDataChannelOpen clears it.
     */
    @JvmName("setListenerAndReplay")
    fun setListener(newListener: PeerChannelListener) {
        listener = newListener
        for (signal in pendingSignals) {
            newListener.onSignal(signal)
        }
    }

    /**
     * The listener is detached and disposing is raised at once. The actual closing is queued
     * behind any executor work already pending.
     */
    fun dispose() {
        if (DebugLogger.isDebugEnabled())
            Log.debug("dispose simplechannel $label")
        listener = null
        connected = false
        disposing = true
        runOnExecutor {
            if (dataChannel != null) {
                dataChannel?.close()
                dataChannel = null
            }
            if (peerConnection != null) {
                peerConnection?.close()
                peerConnection = null
            }
            // Once destroyed is set, runOnExecutor and the later callbacks do nothing. Shutting
            // the executor down from inside this task still lets the task finish.
            destroyed = true
            disposing = false
            if (!executor.isShutdown) {
                executor.shutdown()
            }
        }
    }

    init {
        // A config with a url becomes a server parsed from that url. Otherwise, a config with a
        // host becomes a TURN-over-UDP server, and its port, username and password must be
        // non-null or the constructor throws. Configs with neither are skipped.
        val iceServersList = ArrayList<IceServer>()
        iceServers.forEach { iceServerConfig ->
            if (iceServerConfig.url != null) {
                iceServersList.add(LibDC.rtcIceServer(iceServerConfig.url!!))
            } else {
                iceServerConfig.host?.also {
                    iceServersList.add(
                        IceServer(
                            null,
                            it,
                            iceServerConfig.port!!,
                            IceServerType.TURN,
                            iceServerConfig.username!!,
                            iceServerConfig.password!!,
                            IceServerRelayType.TURNUDP
                        )
                    )
                }
            }
        }

        configuration = LibDC.rtcConfiguration(iceServersList)
        // Creation is asynchronous, so peerConnection is still null right after construction, even
        // for the initiator.
        if (isInitiator) {
            runOnExecutor {
                if (DebugLogger.isDebugEnabled())
                    Log.debug("createPeerConnection for $label")
                peerConnection = createPeerConnection(true, null)
            }
        }
    }

    /**
     * With isOffer true, the data channel is created locally. With false, remoteSdp is applied and
     * the channel the remote side opens is taken up. On any failure, the new connection is closed
     * and null is returned.
     */
    fun createPeerConnection(isOffer: Boolean, remoteSdp: String?): PeerConnection? {
        val newPeerConnection = PeerConnection.create(configuration)
        if (newPeerConnection == null) {
            Log.error("$label peerConnection == null")
            return null
        }

        newPeerConnection.onLocalDescription { sdp -> onLocalDescription(isOffer, sdp) }
        setupPeerConnection(newPeerConnection)

        // If isOffer is false and remoteSdp is null, neither branch runs. The result is a bare
        // connection with no data channel handler.
        if (!isOffer && remoteSdp != null) {
            try {
                newPeerConnection.setRemoteDescription(remoteSdp)
            } catch (e: Exception) {
                Log.error(ErrorUtils.getStackTrace(e))
                newPeerConnection.close()
                return null
            }
            newPeerConnection.onDataChannel { dc -> onDataChannelReceived(dc) }
        } else if (isOffer) {
            val newDataChannel = try {
                newPeerConnection.createDataChannel(label)
            } catch (e: Exception) {
                Log.error(ErrorUtils.getStackTrace(e))
                null
            }
            if (newDataChannel == null) {
                Log.error("$label datachannel == null")
                newPeerConnection.close()
                return null
            }
            // Assigned here as a side effect; the caller assigns only peerConnection.
            dataChannel = newDataChannel
            setupDataChannel(newDataChannel)
        }
        return newPeerConnection
    }

    /**
     * Work submitted after destroy or shutdown is silently dropped. A rejection that races with
     * shutdown is logged, not thrown.
     */
    fun runOnExecutor(block: () -> Unit) {
        if (!destroyed && !executor.isShutdown) {
            try {
                executor.execute(block)
            } catch (e: Exception) {
                Log.error(ErrorUtils.getStackTrace(e))
            }
        }
    }

    fun setupDataChannel(dc: DataChannel) {
        // Low-amount events fire once the buffered bytes fall to 65536, the same limit
        // isBufferFull uses.
        dc.setBufferedAmountLowThreshold(65536)
        dc.onMessage(object : DcMessageCallback {
            override fun onBinary(msg: ByteArray) {
                // A message that arrives before connected is set is discarded. An accepted message
                // is queued on the executor, so messages reach the listener one at a time in
                // arrival order.
                if (!connected) return
                runOnExecutor {
                    listener?.didReceiveBinaryMessage(ByteBuffer.wrap(msg))
                }
            }

            override fun onText(msg: String) {
                if (!connected) return
                runOnExecutor {
                    listener?.didReceiveJSONMessage(JsonExtensions.parseJson(msg))
                }
            }
        })
        dc.onBufferedAmountLow { e -> onBufferedAmountLow(e) }
        dc.onOpen { e -> onDataChannelOpen(e) }
        dc.onClosed { e -> onDataChannelClosed(e) }
        dc.onError { msg -> onDataChannelError(msg) }
    }

    fun setupPeerConnection(pc: PeerConnection) {
        pc.onStateChange { state -> onIceStateChange(state) }
        pc.onLocalCandidate { candidate, mid -> onLocalCandidate(candidate, mid) }
    }

    private fun onLocalDescription(isOffer: Boolean, sdp: String) {
        // The initiator sends an offer and the other side an answer, as JSON of the form {type,
        // sdp}.
        val type = if (isOffer) "offer" else "answer"
        if (destroyed) return
        val msg = JsonExtensions.mapToJson(mapOf("type" to type, "sdp" to sdp))
        val currentListener = listener
        // With no listener attached, the signal waits for setListener to replay it.
        if (currentListener == null) {
            pendingSignals.add(msg)
        } else {
            currentListener.onSignal(msg)
        }
    }

    private fun onDataChannelReceived(dc: DataChannel?) {
        if (dc == null) return
        dataChannel = dc
        setupDataChannel(dc)
    }

    private fun onDataChannelOpen(e: DcEvent) {
        connected = true
        // Queued signals are dropped once the channel opens.
        pendingSignals.clear()
        listener?.peerChannelDidOpen()
    }

    private fun onDataChannelClosed(e: DcEvent) {
        Log.info("DataChannel closed $label")
        // A close that dispose causes is not reported.
        if (disposing) return
        connected = false
        listener?.peerChannelDidClose()
    }

    private fun onDataChannelError(msg: String) {
        Log.error("datachannel $label $msg")
    }

    private fun onLocalCandidate(candidate: String, mid: String) {
        if (destroyed) return
        // Candidates found after connecting are not signaled.
        if (connected) {
            if (DebugLogger.isDebugEnabled())
                Log.debug("$label already connected")
            return
        }

        // sdpMLineIndex is always sent as 0. The message has the form {type: candidate, candidate:
        // {sdpMLineIndex, sdpMid, candidate}}.
        val iceObj = mapOf("sdpMLineIndex" to 0, "sdpMid" to mid, "candidate" to candidate)
        val msgJson = mapOf("candidate" to iceObj, "type" to "candidate")
        val msg = JsonExtensions.mapToJson(msgJson)
        val currentListener = listener
        if (currentListener == null) {
            pendingSignals.add(msg)
        } else {
            currentListener.onSignal(msg)
        }
    }

    private fun onIceStateChange(state: IceState) {
        if (destroyed) return
        // DISCONNECTED is reported even while disposing, unlike FAILED and CLOSED. CONNECTED only
        // sets the flag, so peerChannelDidOpen comes solely from the data channel opening.
        when (state) {
            IceState.FAILED -> {
                connected = false
                if (!disposing)
                    listener?.peerChannelDidFail()
            }

            IceState.DISCONNECTED -> {
                connected = false
                listener?.peerChannelDidDisconnect()
            }

            IceState.CLOSED -> {
                if (DebugLogger.isDebugEnabled())
                    Log.debug("$label CLOSED")
                if (disposing) return
                connected = false
                listener?.peerChannelDidClose()
            }

            IceState.CONNECTED -> {
                connected = true
            }

            else -> {}
        }
    }

    private fun onBufferedAmountLow(event: DcEvent) {
        if (bufferedAmountLowCallback == null) return
        if (!isBufferFull) {
            // The callback is taken and cleared before it is invoked. It therefore runs at most
            // once per registration and may register a replacement from inside.
            val callback = bufferedAmountLowCallback
            bufferedAmountLowCallback = null
            callback?.invoke(true)
        }
    }
}

// Remote candidates can be added once a connection exists that is not waiting for an answer
fun PeerChannel.isSignalingReady(): Boolean {
    return peerConnection != null && peerConnection!!.signalingState() != SignalingState.HAVELOCALOFFER
}
