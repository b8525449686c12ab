/*
 * Keeps an OkHttp WebSocket open to a signaling URL, turns incoming binary frames into offer or
 * answer callbacks, and serializes outgoing offers and answers. The constructor opens the first
 * socket. onFailure schedules a reopen after the next delay from delaySequence, and onOpen
 * restarts that sequence from its first value. The current socket lives in an AtomicReference, so
 * open, failure, reconnect and close can swap it and cancel or close any socket it replaces.
 * Connection state goes to SignalingHandler, received messages go to SignalingListener, and
 * exceptions raised while handling binary frames go to ErrorAggregator.
 */
package io.dravoza.dna.core.peer.signaling

import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.HttpUrl

import io.dravoza.dna.core.error.ErrorAggregator
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.log.QALogging
import io.dravoza.dna.core.peer.Version
import io.dravoza.dna.schemas.SignalingMessages

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

import okio.ByteString

/**
 * The WebSocket status code for a normal closure, used both when replying to a server close and on
 * our own close.
 */
private const val NORMAL_CLOSURE_CODE = 1000

internal class SignalingConnection(
    private var webSocketFactory: WebSocket.Factory,
    private val signalingHandler: SignalingHandler,
    private val messageSerializer: MessageSerializer,
    private val errorAggregator: ErrorAggregator,
    private val signalingListener: SignalingListener,
    private val context: CoroutineContext,
    private val delaySequence: Sequence<Long>,
    private val signalingUrl: HttpUrl,
    private val peerId: String
) : AutoCloseable, WebSocketListener() {

    /**
     * Parent job of the reconnect coroutines; cancelling it in close stops pending reconnects, and
     * its cancelled state is checked before any new socket is created.
     */
    private val supervisor = SupervisorJob()
    /**
     * Each failure consumes the next delay; onOpen replaces it with a fresh iterator.
     */
    private var exponentialBackoff = delaySequence.iterator()
    /**
     * Holds the socket in use, or null once it is closing, failed or closed; send and close act
     * only on this value.
     */
    private var webSocketRef = AtomicReference<WebSocket>()

    init {
        // Any socket already stored is cancelled by the trailing call; on construction the
        // reference is empty, so nothing is cancelled.
        webSocketRef.getAndSet(
            webSocketFactory.newWebSocket(
                Request.Builder().url(signalingUrl).build(),
                this
            )
        )?.cancel()
    }

    override fun onOpen(webSocket: WebSocket, response: Response?) {
        QALogging.Signaling.logSignalingMessage(QALogging.Signaling.SignalingMsgType.OPEN,
            signalingUrl.toString(), response)

        Logger.debug(LogScope.SIGNALING, "Signaling connection open -> peerId:$peerId signalingUrl:$signalingUrl")

        signalingHandler.onConnect()
        // Restarts the delays after a successful open: if delaySequence yields 1000, 2000, 4000,
        // two failures would make the next wait 4000, but an open in between brings it back to
        // 1000.
        exponentialBackoff = delaySequence.iterator()
    }

    /**
     * Text frames are only logged; messages are dispatched only from binary frames.
     */
    override fun onMessage(webSocket: WebSocket, text: String?) {
        QALogging.forQA(LogLevel.ERROR, {
            QALogging.Signaling.SignalingMsgType.RECV.makeWithUrlNData(signalingUrl.toString(), text)
        }, LogScope.QA)
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString?) {
        QALogging.Signaling.logSignalingMessage(QALogging.Signaling.SignalingMsgType.RECV,
            signalingUrl.toString(), bytes)
        try {
            // Null or empty frames are skipped without any callback.
            bytes?.takeIf { it.size() > 0 }?.let {
                messageSerializer.deserialize(it)
            }?.let {
                // Any type other than OFFER is dispatched as an answer, and only answers carry the
                // accepted flag.
                if (it.type == SignalingMessages.ConnectionMessage.Type.OFFER) {
                    signalingListener.onOfferReceived(
                        senderId = it.senderId,
                        connectionId = it.connectionId,
                        protocolVersion = it.protocolVersion,
                        sessionDescription = it.sdp
                    )
                } else {
                    signalingListener.onAnswerReceived(
                        senderId = it.senderId,
                        connectionId = it.connectionId,
                        protocolVersion = it.protocolVersion,
                        sessionDescription = it.sdp,
                        accepted = it.accepted
                    )
                }
            }
        } catch (e: Exception) {
            // Failures from deserialization or from the listener are reported here instead of
            // propagating out of the WebSocket callback.
            errorAggregator.error(e)
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String?) {
        // Clears the reference only if it still holds this socket, so a newer socket installed by
        // a reconnect is kept; the close reply then completes the closing handshake.
        webSocketRef.compareAndSet(webSocket, null)
        webSocket.close(NORMAL_CLOSURE_CODE, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String?) {
        QALogging.Signaling.logSignalingMessage(QALogging.Signaling.SignalingMsgType.OPEN,
            signalingUrl.toString(), QALogging.Signaling)
        // Only a clean close reports a disconnect; onFailure reconnects without calling the
        // handler.
        signalingHandler.onDisconnect()
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable?, response: Response?) {
        QALogging.Signaling.logSignalingMessage(QALogging.Signaling.SignalingMsgType.OPEN,
            signalingUrl.toString(), QALogging.Signaling)

        Logger.debug(LogScope.SIGNALING, "Signaling connection force closed")
        // Same conditional clear as in onClosing, so a failure on an old socket cannot drop the
        // current one.
        webSocketRef.compareAndSet(webSocket, null)

        // Reopen the connection once the next backoff delay has elapsed
        GlobalScope.launch(context + supervisor) {
            val delay = exponentialBackoff.next().also {
                Logger.debug(LogScope.SIGNALING, "Reopen signaling connection in $it")
            }
            kotlinx.coroutines.delay(delay)
            // Shares the monitor with close, so either close runs first and the cancelled check
            // blocks the reconnect, or the new socket is stored first and close then closes it.
            synchronized(this@SignalingConnection) {
                if (!supervisor.isCancelled) {
                    webSocketRef.getAndSet(
                        webSocketFactory.newWebSocket(
                            Request.Builder()
                                .url(signalingUrl)
                                .build(),
                            this@SignalingConnection
                        )
                    )?.cancel()
                }
            }
        }
    }

    /**
     * Returns false when no socket is stored; otherwise returns WebSocket.send's result.
     */
    private fun send(bytes: ByteString) = run {
        QALogging.Signaling.logSignalingMessage(QALogging.Signaling.SignalingMsgType.SEND, signalingUrl.toString(), bytes)
        webSocketRef.get()?.send(bytes)
    } ?: false

    @Synchronized
    override fun close() {
        // Cancelling before clearing the socket ensures a reconnect waiting on the lock sees the
        // cancellation.
        supervisor.cancel()
        webSocketRef.getAndSet(null)?.close(NORMAL_CLOSURE_CODE, "bye")
    }

    /**
     * The result reports only whether the frame was handed to the socket, not whether the remote
     * peer received it.
     */
    fun sendOffer(remotePeerId: String, connectionId: String, protocolVersion: Version, sessionDescription: String): Boolean {
        Logger.debug(LogScope.SIGNALING, "Sending offer -> peerId:$peerId remotePeerId:$remotePeerId " +
                "connectionId:$connectionId protocolVersion:$protocolVersion")
        val data = messageSerializer.serializeOffer(
            remotePeerId = remotePeerId,
            selfPeerId = peerId,
            connectionId = connectionId,
            protocolVersion = protocolVersion,
            sessionDescription = sessionDescription
        )
        return send(data)
    }

    fun sendAnswer(remotePeerId: String, connectionId: String, accepted: Boolean,
                   protocolVersion: Version, sessionDescription: String?): Boolean {
        Logger.debug(LogScope.SIGNALING, "Sending answer -> peerId:$peerId remotePeerId:$remotePeerId " +
                "connectionId:$connectionId protocolVersion:$protocolVersion accepted:$accepted")
        val data = messageSerializer.serializeAnswer(
            remotePeerId = remotePeerId,
            selfPeerId = peerId,
            connectionId = connectionId,
            accepted = accepted,
            protocolVersion = protocolVersion,
            sessionDescription = sessionDescription
        )
        return send(data)
    }
}
