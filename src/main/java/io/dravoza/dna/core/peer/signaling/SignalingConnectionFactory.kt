/*
 * Creates SignalingConnection objects that share the injected WebSocket factory, handler,
 * serializer, error aggregator, delays and coroutine context. Each connection gets a URL built
 * from the backend URL in the coroutine context, the normalized signaling path, the peer id and
 * the backend token.
 */
package io.dravoza.dna.core.peer.signaling

import okhttp3.HttpUrl
import okhttp3.WebSocket

import io.dravoza.dna.core.context.DnaCoroutineContext
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.error.ErrorAggregator
import io.dravoza.dna.core.utils.clearPathSegments

import kotlin.coroutines.CoroutineContext

@DnaBean
internal class SignalingConnectionFactory(
    private val webSocketFactory: WebSocket.Factory,
    private val signalingHandler: SignalingHandler,
    private val errorAggregator: ErrorAggregator,
    private val messageSerializer: MessageSerializer,
    private val delaySequence: Sequence<Long>,
    private val context: CoroutineContext,
    private val backendToken: String,
    signalingPath: String
) {

    /**
     * Normalized once; the appended slash makes the built URL end in a slash, for example
     * …/signal/?id=<peerId>&token=<token> when the cleaned path is "signal".
     */
    private val signalingPath: String = "${signalingPath.clearPathSegments()}/"

    /**
     * The coroutine context must contain a DnaCoroutineContext element, or the !! throws a
     * NullPointerException.
     */
    private fun buildSignalingUrl(peerId: String): HttpUrl = context[DnaCoroutineContext.Key]!!
        .backendUrl
        .newBuilder()
        .addPathSegments(signalingPath)
        .addQueryParameter("id", peerId)
        .addQueryParameter("token", backendToken)
        .build()

    fun openConnection(
        signalingListener: SignalingListener,
        peerId: String
    ): SignalingConnection {
        // Each call starts a new socket immediately, because the SignalingConnection constructor
        // opens it.
        val signalingUrl = buildSignalingUrl(peerId)
        return SignalingConnection(
            webSocketFactory,
            signalingHandler,
            messageSerializer,
            errorAggregator,
            signalingListener,
            context,
            delaySequence,
            signalingUrl,
            peerId
        )
    }
}
