/*
 * Serves media segment requests by downloading the segment from origin with OkHttp and writing the
 * bytes back to the client. accept sends only URLs that the StreamFormat recognises as segments to
 * this endpoint. execute builds a plain GET through ProxyRequestFactory and suspends until the
 * enqueued call's callback fires. If no bytes come back, it hands the same request and stream to
 * the ProxyRequestForwarder.
 */
package io.dravoza.dna.core.proxy

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import io.dravoza.dna.core.context.config.StreamFormat
import io.dravoza.dna.core.http.circuitbreaker.ExecutionResult
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.proxy.server.ProxyRequest
import io.dravoza.dna.core.proxy.server.keepAlive
import io.dravoza.dna.core.proxy.server.sendSegment
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.io.OutputStream
import kotlin.coroutines.resume

/**
 * This module always fetches binary content from origin servers VIA local proxy server.
 */
internal class FallbackSegmentProxyEndpoint(
    private val callFactory: Call.Factory,
    private val proxyRequestFactory: ProxyRequestFactory,
    private val requestForwarder: ProxyRequestForwarder,
    private val streamFormat: StreamFormat,
) : ProxyEndpoint {

    override fun accept(url: String): Boolean {
        return streamFormat.isSegmentUrl(url)
    }

    override suspend fun execute(request: ProxyRequest, stream: OutputStream): Boolean {
        Logger.info(LogScope.BINARY, LogScope.HTTP) { "[SEGMENT] Fallback segment endpoint for -> ${request.getUri()}" }

        val proxyRequest = proxyRequestFactory.buildRegularRequest(request)
        val call = callFactory.newCall(proxyRequest)

        Logger.debug(LogScope.HTTP) { "Request -> ${call.request()}" }

        // Bridges the OkHttp callback into the coroutine: each callback path resumes the
        // continuation with a success holding the body bytes (or null) or a failure holding the
        // exception.
        val segmentBytes = suspendCancellableCoroutine<ExecutionResult<ByteArray?>> { cont ->
            cont.invokeOnCancellation {
                // Cancelling the coroutine also cancels the OkHttp call so the download stops; any
                // exception thrown while cancelling is ignored.
                try {
                    Logger.debug(LogScope.HTTP) { "Cancelling request -> ${call.request()}" }
                    call.cancel()
                } catch (ignore: Exception) {

                }
            }

            FirebasePerfOkHttpClient.enqueue(call, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Logger.debug(LogScope.HTTP, throwable = e) { "Exception while executing request -> ${call.request()}" }
                    cont.resume(ExecutionResult.failure(e))
                }

                override fun onResponse(call: Call, response: Response) {
                    // Reading the body can throw, so errors become a failure result rather than
                    // escaping the callback and leaving the coroutine suspended.
                    try {
                        Logger.debug(LogScope.HTTP) { "Successful response -> $response" }
                        // use closes the response whatever the status; only a 200 or 206 body is
                        // read fully into memory, and any other status yields null.
                        val body = response.use {
                            if (response.code() == 200 || response.code() == 206) {
                                it.body()?.bytes()
                            } else null
                        }
                        cont.resume(ExecutionResult.success(body))
                    } catch (e: Exception) {
                        Logger.debug(LogScope.HTTP, throwable = e) { "Exception while processing response -> $response" }
                        cont.resume(ExecutionResult.failure(e))
                    }
                }
            })
        }.getOrNull()

        Logger.debug(LogScope.BINARY, LogScope.HTTP) { "[SEGMENT] Fallback segment endpoint segment return size -> ${segmentBytes?.size}" }

        // A non-200/206 status, a missing body or a failure result leaves segmentBytes null, which
        // sends the request down the forwarder path.
        return if (segmentBytes != null) {
            sendSegment(stream, request.keepAlive(), segmentBytes)
        } else {
            requestForwarder.execute(request, stream)
        }
    }

}
