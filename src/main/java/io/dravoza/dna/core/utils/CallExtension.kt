/*
 * Turns OkHttp's callback-based enqueue into a suspending call that returns an ExecutionResult,
 * with optional debug logging at each step. executeCancellably logs the request and registers a
 * cancellation hook that cancels the underlying Call. It then resumes the coroutine from whichever
 * callback fires. loadStringCancellably reads the whole response through it and rethrows any
 * failure via getOrThrow.
 */
package io.dravoza.dna.core.utils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import io.dravoza.dna.core.http.circuitbreaker.ExecutionResult
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume

/**
 * Enqueues the call and suspends until it completes. The response is always closed
 * after [block] ran; any failure is returned as a failed [ExecutionResult].
 */
suspend inline fun <T> Call.executeCancellably(
    crossinline block: (Response) -> T
): ExecutionResult<T> {
    // The log text is only built when debug logging is enabled, so request formatting costs
    // nothing otherwise.
    if (Logger.shouldLog(LogLevel.DEBUG)) {
        Logger.sink.write(
            LogLevel.DEBUG, "[DNA]",
            Logger.logBuilder.makeFullLog(LogLevel.DEBUG, "Request -> ${request()}", null, arrayOf(LogScope.HTTP))
        )
    }

    return suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation {
            try {
                if (Logger.shouldLog(LogLevel.DEBUG)) {
                    Logger.sink.write(
                        LogLevel.DEBUG, "[DNA]",
                        Logger.logBuilder.makeFullLog(
                            LogLevel.DEBUG, "Cancelling request -> ${request()}", null, arrayOf(LogScope.HTTP)
                        )
                    )
                }
                cancel()
            } catch (e: Exception) {
                // Ignore cancel exception
            }
        }

        // The call is enqueued through FirebasePerfOkHttpClient so Firebase Performance Monitoring
        // traces it; both callbacks run on OkHttp's dispatcher threads.
        FirebasePerfOkHttpClient.enqueue(this@executeCancellably, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (Logger.shouldLog(LogLevel.DEBUG)) {
                    Logger.sink.write(
                        LogLevel.DEBUG, "[DNA]",
                        Logger.logBuilder.makeFullLog(
                            LogLevel.DEBUG, "Exception while executing request -> ${call.request()}", e,
                            arrayOf(LogScope.HTTP)
                        )
                    )
                }
                cont.resume(ExecutionResult.failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    if (Logger.shouldLog(LogLevel.DEBUG)) {
                        Logger.sink.write(
                            LogLevel.DEBUG, "[DNA]",
                            Logger.logBuilder.makeFullLog(
                                LogLevel.DEBUG, "Successful response -> $response", null, arrayOf(LogScope.HTTP)
                            )
                        )
                    }
                    // use closes the response whether block returns or throws, releasing the
                    // connection before the continuation resumes.
                    val result = response.use { block(it) }
                    cont.resume(ExecutionResult.success(result))
                } catch (e: Exception) {
                    // Exceptions thrown by block, such as body parsing errors, become failed
                    // results instead of escaping on the dispatcher thread.
                    if (Logger.shouldLog(LogLevel.DEBUG)) {
                        Logger.sink.write(
                            LogLevel.DEBUG, "[DNA]",
                            Logger.logBuilder.makeFullLog(
                                LogLevel.DEBUG, "Exception while processing response -> $response", e,
                                arrayOf(LogScope.HTTP)
                            )
                        )
                    }
                    cont.resume(ExecutionResult.failure(e))
                }

            }

        })
    }
}

/**
 * Everything is copied out inside the block because the body is closed afterwards; a missing body
 * gives null mediaType and body, and getOrThrow rethrows any failure.
 */
suspend inline fun Call.loadStringCancellably(): LoadedStringResponse =
    executeCancellably { response ->
        LoadedStringResponse(
            url = response.request().url(),
            statusCode = response.code(),
            headers = response.headers(),
            mediaType = response.body()?.contentType(),
            body = response.body()?.string()
        )
    }.getOrThrow()
