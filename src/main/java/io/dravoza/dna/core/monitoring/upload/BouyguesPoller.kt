/*
 * Fetches each configured upload-throttling URL over OkHttp, one after another, and turns the
 * response bodies into a map keyed by UTUrlType. The constructor builds one GET request per URL.
 * poll suspends on each enqueued call through a cancellable continuation, then checks the
 * responses in URL order. A URL's position picks the UTUrlType constant with the same ordinal. A
 * bad status or empty body on any URL makes the whole poll return null.
 */
package io.dravoza.dna.core.monitoring.upload

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import io.dravoza.dna.core.http.circuitbreaker.ExecutionResult
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.LoadedStringResponse
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume

internal class BouyguesPoller(
    private val callFactory: Call.Factory,
    uploadThrottlingStrategy: UploadThrottlingStrategy
) : Poller {

    /**
     * Requests keep the order of urls, which poll later maps onto UTUrlType ordinals.
     */
    private val requests = uploadThrottlingStrategy.urls.map {
        Request.Builder().get().url(it).build()
    }

    /**
     * A response counts only with a status below 400 and a non-blank body: 200 with "ok" passes,
     * while 404, or 200 with "  ", fails.
     */
    private val loadResponseOkCheck: (LoadedStringResponse) -> Boolean =
        { loadedStringResponse -> loadedStringResponse.code < 400 && !loadedStringResponse.body.isNullOrBlank() }

    override suspend fun poll(): Map<UTUrlType, String>? {
        // Each request gets its own scope, which waits for the request to finish before the next one starts.
        val deferredResults = requests.map { request ->
            coroutineScope {
                async {
                    val call = callFactory.newCall(request)
                    logDebug { "Request -> ${call.request()}" }
                    // Bridges OkHttp's callback into the coroutine, and each callback path resumes
                    // it once with either a success or a failure value.
                    val result = suspendCancellableCoroutine<ExecutionResult<LoadedStringResponse>> { cont ->
                        cont.invokeOnCancellation {
                            try {
                                logDebug { "Cancelling request -> ${call.request()}" }
                                call.cancel()
                            } catch (e: Exception) {
                            }
                        }
                        // The Firebase Performance wrapper around enqueue lets the call be traced.
                        FirebasePerfOkHttpClient.enqueue(call, object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                logDebug(e) { "Exception while executing request -> ${call.request()}" }
                                cont.resume(ExecutionResult.failure(e))
                            }

                            override fun onResponse(call: Call, response: Response) {
                                try {
                                    logDebug { "Successful response -> $response" }
                                    // use closes the response after the body string is read, and
                                    // an error while reading reaches the catch below as a failure.
                                    cont.resume(ExecutionResult.success(response.use {
                                        LoadedStringResponse(
                                            response.request().url(),
                                            response.code(),
                                            response.headers(),
                                            response.body()?.contentType(),
                                            response.body()?.string()
                                        )
                                    }))
                                } catch (e: Exception) {
                                    logDebug(e) { "Exception while processing response -> $response" }
                                    cont.resume(ExecutionResult.failure(e))
                                }
                            }
                        })
                    }
                    // Pairs the request with its unwrapped response so the URL can be logged if
                    // the check fails.
                    request to result.getOrThrow()
                }
            }
        }

        val res = mutableMapOf<UTUrlType, String>()

        deferredResults.forEachIndexed { index, deferred ->
            val (request, loadedStringResponse) = deferred.await()
            // Index 0 maps to the first UTUrlType constant, index 1 to the second, and so on.
            val type = UTUrlType.values()[index]
            if (!loadResponseOkCheck(loadedStringResponse)) {
                logDebug { "[UPLOAD-TROT] UploadThrottler call failed for url -> ${request.url()}" }
                // Returns at the first failing URL, and the results after it are dropped.
                return null
            }

            loadedStringResponse.body?.let { res[type] = it }
        }

        // Only a complete set of responses is reported.
        return if (res.size == requests.size) res else null
    }

    /**
     * Inline with a lambda so the message is built only when DEBUG logging is on, and entries go
     * to the HTTP scope under the "[DNA]" tag.
     */
    private inline fun logDebug(throwable: Throwable? = null, message: () -> String) {
        val level = LogLevel.DEBUG
        if (Logger.shouldLog(level)) {
            val log = Logger.logBuilder.makeFullLog(level, message(), throwable, arrayOf(LogScope.HTTP))
            Logger.sink.write(level, "[DNA]", log)
        }
    }
}
