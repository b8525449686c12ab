/*
 * Runs GET requests started through a JavaScript interface, loads each response body into pooled
 * byte buffers, stores it in the BinaryDataStore and reports the outcome through
 * HttpRequestHandler. Each request runs as a coroutine under one supervisor job. Its Job is kept
 * in a concurrent map keyed by request id so that abort can cancel it, and the entry is removed
 * when the coroutine ends. Cancelling the coroutine also cancels the OkHttp call, and a cancelled
 * request sends no response.
 */
package io.dravoza.dna.core.http

import android.webkit.JavascriptInterface
import io.dravoza.dna.core.binary.store.BinaryData
import io.dravoza.dna.core.binary.store.BinaryDataStore
import io.dravoza.dna.core.binary.store.ChunkPool
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.http.circuitbreaker.ExecutionResult
import io.dravoza.dna.core.js.PanamaInteractor
import io.dravoza.dna.core.log.LogScope.HTTP
import io.dravoza.dna.core.log.logd
import io.dravoza.dna.core.proxy.server.codeDescription
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.IOException
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

@DnaBean
internal class HttpRequestInteractor(
    private val callFactory: Call.Factory,
    private val httpRequestHandler: HttpRequestHandler,
    private val binaryDataStore: BinaryDataStore,
    private val requestFactory: RequestFactory,
    private val context: CoroutineContext,
    private val chunkPool: ChunkPool
) : PanamaInteractor, AutoCloseable {

    /**
     * This job is the parent of every request coroutine; as a SupervisorJob, one failing child
     * does not cancel the others, but cancelling it in close cancels them all.
     */
    private val supervisor = SupervisorJob()
    private val store: ConcurrentHashMap<String, Job> = ConcurrentHashMap()

    @JavascriptInterface
    fun getBinaryData(requestId: String, url: String, encodedHeaders: String) {
        store[requestId] = GlobalScope.launch(context + supervisor) {
            // If the URL does not parse, or the request cannot be built for any other reason, the
            // failure is reported as 502 with the exception class and message, and no network call
            // is made.
            val request = try {
                requestFactory.buildGetRequest(url, encodedHeaders)
            } catch (e: Exception) {
                store.remove(requestId)
                httpRequestHandler.unsuccessfulResponse(
                    requestId,
                    502,
                    "${e::class.java.name}: ${e.message}"
                )
                return@launch
            }

            try {
                try {
                    val call = callFactory.newCall(request)

                    logd(HTTP) { "Request -> ${call.request()}" }
                    
                    // Bridges OkHttp's callback API into the coroutine: it suspends here until a
                    // callback resumes it with a success or failure result, so errors raised on
                    // the callback thread reach the catch blocks below through getOrThrow.
                    val executionResult =
                        suspendCancellableCoroutine<ExecutionResult<BinaryData>> { continuation ->
                            continuation.invokeOnCancellation {
                                // Runs when abort or close cancels the coroutine; it cancels the
                                // call so OkHttp stops the transfer, and any exception from
                                // cancelling is ignored.
                                try {
                                    logd(HTTP) { "Cancelling request -> ${call.request()}" }
                                    call.cancel()
                                } catch (exception: Exception) {
                                }
                            }

                            call.enqueue(object : Callback {
                                override fun onFailure(call: Call, e: IOException) {
                                    logd(HTTP, e) { "Exception while executing request -> ${call.request()}" }
                                    continuation.resume(ExecutionResult.failure(e))
                                }

                                override fun onResponse(call: Call, response: Response) {
                                    try {
                                        logd(HTTP) { "Successful response -> $response" }

                                        // use closes the response even when the code check or the
                                        // body read throws. Only 200 and 206 are accepted; any
                                        // other code becomes an UnexpectedCdnResponseCodeException
                                        // that carries the body text or, if there is no body, a
                                        // description of the code.
                                        val binaryData = response.use { res ->
                                            if (res.code() != 200 && res.code() != 206) {
                                                throw UnexpectedCdnResponseCodeException(
                                                    res.request(),
                                                    res.code(),
                                                    res.body()?.string() ?: res.code().codeDescription()
                                                )
                                            }

                                            res.body()!!.let { body ->
                                                val chunks = loadResponseBody(body)
                                                // size is the declared content length;
                                                // loadResponseBody has already rejected lengths that
                                                // are unknown or above Int.MAX_VALUE, so toInt
                                                // cannot truncate it.
                                                BinaryData(chunks = chunks, size = body.contentLength().toInt())
                                            }
                                        }

                                        continuation.resume(ExecutionResult.success(binaryData))
                                    } catch (exception: Exception) {
                                        logd(HTTP, exception) { "Exception while processing response -> $response" }
                                        continuation.resume(ExecutionResult.failure(exception))
                                    }
                                }
                            })
                        }

                    val binaryData = executionResult.getOrThrow()

                    binaryDataStore.add(binaryData)
                    httpRequestHandler.successfulResponse(requestId, binaryData.id, binaryData.size)

                } catch (cancel: CancellationException) {
                    // Exit
                } catch (cdnException: UnexpectedCdnResponseCodeException) {
                    // An unexpected code is passed to the context's exception handler, if there is
                    // one, and its own code and body are forwarded to the script, so a 404 is
                    // reported as 404.
                    coroutineContext[CoroutineExceptionHandler]?.handleException(
                        coroutineContext,
                        cdnException
                    )
                    httpRequestHandler.unsuccessfulResponse(
                        requestId,
                        cdnException.code,
                        cdnException.body
                    )
                } catch (timeout: SocketTimeoutException) {
                    // A socket timeout is reported as 504; every other exception is reported as
                    // 502.
                    coroutineContext[CoroutineExceptionHandler]?.handleException(
                        coroutineContext,
                        CdnRequestException("CDN request exception", "Request:$request", timeout)
                    )
                    httpRequestHandler.unsuccessfulResponse(
                        requestId,
                        504,
                        "${timeout::class.java.name}: ${timeout.message}"
                    )
                } catch (e: Exception) {
                    coroutineContext[CoroutineExceptionHandler]?.handleException(
                        coroutineContext,
                        CdnRequestException("CDN request exception", "Request:$request", e)
                    )
                    httpRequestHandler.unsuccessfulResponse(
                        requestId,
                        502,
                        "${e::class.java.name}: ${e.message}"
                    )
                }

            } finally {
                // Runs on every exit of the coroutine, so the entry is dropped whether the request
                // succeeded, failed or was cancelled.
                store.remove(requestId)
            }
        }
    }

    @JavascriptInterface
    fun abort(requestId: String) {
        // Cancellation throws CancellationException at the suspension point, and it is caught
        // silently, so no response is sent; an unknown or already finished id does nothing.
        store.remove(requestId)?.cancel()
    }

    private fun loadResponseBody(body: ResponseBody): Array<ByteBuffer> {
        val contentLength = body.contentLength()
        // OkHttp reports -1 when the server sends no length; such bodies are refused, and the
        // IOException ends as a 502 report.
        if (contentLength < 0 || contentLength > Int.MAX_VALUE) {
            throw IOException("Unsupported response content length: $contentLength")
        }
        // The pool returns an array sized for contentLength bytes; each slot is then filled in
        // order with a borrowed buffer, so the chunks hold the body from front to back.
        val chunks = chunkPool.allocate(contentLength.toInt())
        try {
            val source = body.source()
            chunks.forEachIndexed { index, _ ->
                val chunk = chunkPool.borrow()
                chunks[index] = chunk
                while (chunk.hasRemaining()) {
                    // read returns -1 at end of stream, so a body shorter than its declared length
                    // leaves a chunk only partly filled.
                    if (source.read(chunk) <= 0) {
                        break
                    }
                }
                // Read until the chunk is full or the source stops returning data,
                // then flip the chunk so it is ready to be read.
                chunk.flip()
            }
        } catch (e: Exception) {
            // Give the chunks back to the pool before rethrowing.
            chunkPool.recycle(chunks)
            throw e
        }
        return chunks
    }

    override fun name(): String = "HttpRequestInteractor"

    /**
     * Cancelling the supervisor cancels every running request and its OkHttp call; clearing the
     * map does not wait for their finally blocks.
     */
    override fun close() {
        supervisor.cancel()
        store.clear()
    }
}
