/*
 * Runs OkHttp requests as suspending calls that return an ExecutionResult, and retries failures
 * along a backoff sequence. executeCancellably bridges one enqueued call to the coroutine. The two
 * public functions call it repeatedly, waiting one delay per retry and passing each retried
 * failure to any CoroutineExceptionHandler in the context. The zoned variant rebuilds the request
 * before each retry and restarts the backoff when its URL changes.
 */
package io.dravoza.dna.core.http.circuitbreaker

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import io.dravoza.dna.core.context.DnaCoroutineContext
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import java.io.IOException
import javax.net.ssl.SSLException
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

// Writes a debug log for the given scopes; the message is only built when debug logging is enabled
private inline fun logDebug(vararg scopes: LogScope, throwable: Throwable? = null, message: () -> String) {
    val level = LogLevel.DEBUG
    if (Logger.shouldLog(level)) {
        val log = Logger.logBuilder.makeFullLog(level, message(), throwable, scopes)
        Logger.sink.write(level, "[DNA]", log)
    }
}

/**
 * Suspends until the enqueued call reports back; network errors and exceptions from block are
 * returned as failures, not thrown.
 */
private suspend fun <T> executeCancellably(callFactory: Call.Factory, request: Request, block: (Response) -> T) =
    suspendCancellableCoroutine<ExecutionResult<T>> { cont ->
        val call = callFactory.newCall(request).also {
            logDebug(LogScope.BACKEND) {
                "Request -> $request"
            }
        }

        // Cancelling the coroutine cancels the OkHttp call too, so the call does not keep running
        // unobserved.
        cont.invokeOnCancellation {
            try {
                logDebug(LogScope.BACKEND) {
                    "Cancelling request -> $request"
                }
                call.cancel()
            } catch (e: Exception) {
                // Failures while cancelling are ignored
            }
        }

        FirebasePerfOkHttpClient.enqueue(call, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                logDebug(LogScope.BACKEND, throwable = e) {
                    "Exception while executing request -> ${call.request()}"
                }

                // SSL failures become a BackendSslException whose message holds the request text;
                // other IO errors pass through unchanged.
                if (e is SSLException) {
                    val backendException = BackendSslException(message = "Url: $request")

                    cont.resume(ExecutionResult.failure(backendException))
                } else {
                    cont.resume(ExecutionResult.failure(e))
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    logDebug(LogScope.BACKEND) {
                        "Successful response -> $response"
                    }

                    // use closes the response once block returns or throws, so block must read the
                    // body itself.
                    cont.resume(
                        ExecutionResult.success(response.use(block))
                    )
                } catch (e: Exception) {
                    logDebug(LogScope.BACKEND) {
                        "Exception while processing response -> $response"
                    }

                    cont.resume(
                        ExecutionResult.failure(
                            e
                        )
                    )
                }
            }
        })
    }

/**
 * Sends the request, then retries while failures are retryable and delays remain. With delays 100
 * and 200, a request that keeps failing retryably is sent three times, 100 ms then 200 ms apart,
 * before RetryExhaustedException wraps the last error.
 */
suspend fun <T> Call.Factory.executeHttpRequest(
    backoffDelays: Sequence<Long>,
    request: Request,
    block: (Response) -> T
): ExecutionResult<T> {
    val url = request.toString()
    val iterator = backoffDelays.iterator()

    var result = executeCancellably(this, request, block)

    while (true) {
        when {
            result.isSuccess() -> return result
            result.shouldNotRetry -> return result
            result.shouldRetry && !iterator.hasNext() -> return ExecutionResult.failure(
                RetryExhaustedException(
                    message = url,
                    cause = result.exceptionOrNull()
                )
            )
        }

        // Each failure that is not returned above goes to the context's handler, if there is one,
        // without ending the loop.
        result.exceptionOrNull()?.let {
            coroutineContext[CoroutineExceptionHandler]?.handleException(coroutineContext, it)
        }

        val delayInMillis = iterator.next()

        delay(delayInMillis)

        // If the coroutine stopped being active during the wait, no further attempt is made and
        // the result carries the URL but no cause.
        if (!coroutineContext.isActive) {
            break
        }

        result = executeCancellably(this, request, block)
    }

    return ExecutionResult.failure(
        RetryExhaustedException(
            message = url
        )
    )
}

/**
 * Like executeHttpRequest, but requestProvider supplies the request once at the start and again
 * after every delay.
 */
suspend fun <T> Call.Factory.executeZonedHttpRequest(
    backoffDelays: Sequence<Long>,
    requestProvider: suspend () -> Request,
    block: (Response) -> T
): ExecutionResult<T> {
    // Fails before any request is built unless a DnaCoroutineContext is present.
    if (coroutineContext[DnaCoroutineContext.Key] == null) {
        throw IllegalArgumentException("You tried to execute a Zoned http request but the backend context was missing")
    }

    var request = requestProvider()
    var url: String = request.toString()
    var iterator = backoffDelays.iterator()

    var result = executeCancellably(this, request, block)

    while (true) {
        when {
            result.isSuccess() -> return result
            result.shouldNotRetry -> return result
            result.shouldRetry && !iterator.hasNext() -> return ExecutionResult.failure(
                RetryExhaustedException(
                    message = url,
                    cause = result.exceptionOrNull()
                )
            )
        }

        result.exceptionOrNull()?.let {
            coroutineContext[CoroutineExceptionHandler]?.handleException(coroutineContext, it)
        }

        val delayInMillis = iterator.next()

        delay(delayInMillis)

        val newRequest = requestProvider()

        // A different URL restarts the backoff from its first delay and switches to the new
        // request; with the same URL the earlier request is kept and newRequest is dropped.
        if (newRequest.url != request.url) {
            // Specific behavior in case of zone change
            iterator = backoffDelays.iterator()
            request = newRequest
            url = request.toString()
        }

        if (!coroutineContext.isActive) {
            break
        }

        result = executeCancellably(this, request, block)
    }

    return ExecutionResult.failure(
        RetryExhaustedException(
            message = url
        )
    )
}
