/*
 * Exposes three JavaScript-callable methods that each POST a caller-supplied JSON string to a
 * tracker endpoint (/init, /sources or /bye) and report the result to a TrackerHandler. Each
 * method cancels the earlier job it replaces and launches a coroutine on GlobalScope with the
 * injected context. That coroutine calls executeZonedHttpRequest with a request-building lambda
 * and a response-handling lambda. Every request carries auth headers taken from the peer token
 * when the object is built, and close cancels all three job slots.
 */
package io.dravoza.dna.core.tracker

import android.webkit.JavascriptInterface
import io.dravoza.dna.core.context.DnaCoroutineContext
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.context.config.PeerIdNToken
import io.dravoza.dna.core.http.circuitbreaker.UnexpectedResponseCodeException
import io.dravoza.dna.core.http.circuitbreaker.executeZonedHttpRequest
import io.dravoza.dna.core.js.PanamaInteractor
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.addPathSegment
import io.dravoza.dna.core.utils.loadBodyString
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * The delaySequence is passed to executeZonedHttpRequest for /init and /sources, while /bye gets
 * an empty sequence instead.
 */
@DnaBean
class TrackerInteractor(
    private val callFactory: Call.Factory,
    private val trackerHandler: TrackerHandler,
    private val delaySequence: Sequence<Long>,
    private val context: CoroutineContext,
    private val trackerPath: String,
    peerInfos: PeerIdNToken
) : PanamaInteractor,
    AutoCloseable {

    /**
     * This media type is used for every request body built in buildTrackerRequest.
     */
    @Suppress("PropertyName")
    private val JSON = MediaType.get("application/json")

    /**
     * Each of the three slots holds the most recently launched job of its kind, so a later
     * cancel() only reaches the latest one.
     */
    private var trackerConnectionRequest: Job? = null
    private var askPeerRequest: Job? = null
    private var closeRequest: Job? = null

    /**
     * The headers are copied into a map once, at construction, and every request reuses that same
     * map.
     */
    private val headers: Map<String, String> = peerInfos.authHTTPHeaderFromPeerToken().toMap()

    @JavascriptInterface
    fun askPeer(requestBody: String) {
        if (Logger.shouldLog(LogLevel.DEBUG)) {
            val log = Logger.logBuilder.makeFullLog(LogLevel.DEBUG, "[TRACKER] /sources $requestBody", null, arrayOf(LogScope.MISC))
            Logger.sink.write(LogLevel.DEBUG, "[DNA]", log)
        }

        // Cancelling the pending /sources job first means only the newest askPeer call can deliver
        // askPeerSuccess or askPeerFailure.
        askPeerRequest?.cancel()
        askPeerRequest = GlobalScope.launch(context) {
            // The body length is reported before any HTTP work starts, so the handler sees the
            // attempt even if the request later fails.
            trackerHandler.requestAttempt(requestBody.length)
            executeZonedHttpRequest(
                callFactory,
                delaySequence,
                {
                    buildTrackerRequest(
                        "/sources",
                        headers,
                        requestBody
                    )
                },
                {
                    if (Logger.shouldLog(LogLevel.DEBUG)) {
                        val log = Logger.logBuilder.makeFullLog(LogLevel.DEBUG, "[TRACKER] /sources $it", null, arrayOf(LogScope.MISC))
                        Logger.sink.write(LogLevel.DEBUG, "[DNA]", log)
                    }
                    // A 200 hands the body text to askPeerSuccess. A 401 calls askPeerFailure and
                    // throws nothing. Any other code, such as 500, calls requestFailure and then
                    // throws with both the response and the sent body.
                    when (it.code()) {
                        200 -> {
                            val trackerResponse = it.loadBodyString()
                            if (Logger.shouldLog(LogLevel.DEBUG)) {
                                val log = Logger.logBuilder.makeFullLog(LogLevel.DEBUG, "[TRACKER] /sources $trackerResponse", null, arrayOf(LogScope.MISC))
                                Logger.sink.write(LogLevel.DEBUG, "[DNA]", log)
                            }
                            trackerHandler.askPeerSuccess(trackerResponse)
                        }
                        401 -> trackerHandler.askPeerFailure()
                        else -> {
                            trackerHandler.requestFailure()
                            throw UnexpectedResponseCodeException(null, "$it -> requestBody: $requestBody")
                        }
                    }
                })
        }
    }

    @JavascriptInterface
    fun closeConnection(requestBody: String) {
        if (Logger.shouldLog(LogLevel.DEBUG)) {
            val log = Logger.logBuilder.makeFullLog(LogLevel.DEBUG, "[TRACKER] /bye $requestBody", null, arrayOf(LogScope.MISC))
            Logger.sink.write(LogLevel.DEBUG, "[DNA]", log)
        }

        // The /bye call also cancels any pending /sources job, so no askPeer callback arrives
        // after a close has started.
        askPeerRequest?.cancel()
        closeRequest?.cancel()
        closeRequest = GlobalScope.launch(context) {
            trackerHandler.requestAttempt(requestBody.length)
            // Here an empty sequence is passed where the other two calls pass delaySequence.
            executeZonedHttpRequest(
                callFactory,
                emptySequence(),
                {
                    buildTrackerRequest(
                        "/bye",
                        headers,
                        requestBody
                    )
                },
                {
                    // Only a 400 raises an exception. Every other code, success or error, returns
                    // normally, and no handler callback reports the outcome.
                    when (it.code()) {
                        400 -> throw UnexpectedResponseCodeException(null, "$it -> requestBody: $requestBody")
                    }
                })
        }
    }

    @JavascriptInterface
    fun createConnection(requestBody: String) {
        if (Logger.shouldLog(LogLevel.DEBUG)) {
            val log = Logger.logBuilder.makeFullLog(LogLevel.DEBUG, "[TRACKER] /init $requestBody", null, arrayOf(LogScope.MISC))
            Logger.sink.write(LogLevel.DEBUG, "[DNA]", log)
        }

        // Only an earlier /init job is cancelled here, so /sources and /bye jobs keep running.
        trackerConnectionRequest?.cancel()
        trackerConnectionRequest = GlobalScope.launch(context) {
            trackerHandler.requestAttempt(requestBody.length)
            executeZonedHttpRequest(
                callFactory,
                delaySequence,
                {
                    buildTrackerRequest(
                        "/init",
                        headers,
                        requestBody
                    )
                },
                {
                    if (Logger.shouldLog(LogLevel.DEBUG)) {
                        val log = Logger.logBuilder.makeFullLog(LogLevel.DEBUG, "[TRACKER] /init $it", null, arrayOf(LogScope.MISC))
                        Logger.sink.write(LogLevel.DEBUG, "[DNA]", log)
                    }
                    // Unlike /sources, /init has no special case for 401, so any code other than
                    // 200 is reported through requestFailure and throws.
                    when (it.code()) {
                        200 -> {
                            val trackerResponse = it.loadBodyString()
                            if (Logger.shouldLog(LogLevel.DEBUG)) {
                                val log = Logger.logBuilder.makeFullLog(LogLevel.DEBUG, "[TRACKER] /init $trackerResponse", null, arrayOf(LogScope.MISC))
                                Logger.sink.write(LogLevel.DEBUG, "[DNA]", log)
                            }
                            trackerHandler.connectionCreated(trackerResponse)
                        }
                        else -> {
                            trackerHandler.requestFailure()
                            throw UnexpectedResponseCodeException(null, "$it -> requestBody: $requestBody")
                        }
                    }
                })
        }
    }

    override fun name() = "TrackerInteractor"

    private suspend fun buildTrackerRequest(
        target: String,
        headers: Map<String, String>,
        body: String
    ): Request {
        // This requires a DnaCoroutineContext element in the calling coroutine's context. If the
        // element is missing, the !! throws a NullPointerException while the request is being
        // built.
        val dnaContext = coroutineContext.get(DnaCoroutineContext)!! as DnaCoroutineContext
        // The URL is built from the context's backendUrl plus trackerPath and the endpoint name,
        // for example "/init", via addPathSegment.
        val url = dnaContext.backendUrl.addPathSegment(trackerPath, target)
        val requestBody = RequestBody.create(JSON, body)

        val requestBuilder = Request.Builder().post(requestBody)
        // Each map entry becomes one header; a Map cannot hold two values for one key.
        headers.entries.forEach { requestBuilder.addHeader(it.key, it.value) }

        return requestBuilder.url(url).build()
    }

    /**
     * The jobs are only cancelled, not awaited, so a request already in flight may still be
     * finishing when close returns.
     */
    override fun close() {
        trackerConnectionRequest?.cancel()
        askPeerRequest?.cancel()
        closeRequest?.cancel()
    }
}
