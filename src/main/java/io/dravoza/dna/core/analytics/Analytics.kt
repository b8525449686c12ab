/*
 * Builds an HTTP request from a JSON body supplied by a subclass, addresses it to targetPath under
 * the data URL taken from the coroutine context, and delivers it in the background through
 * executeHttpRequest using the given retry delays. send builds the request in the caller's
 * coroutine, then launches delivery under a shared SupervisorJob, so it returns before any
 * response arrives. close cancels that job, along with any delivery still running.
 */
package io.dravoza.dna.core.analytics

import gh.a0_2
import gh.b0_2
import gh.e_2
import gh.x_2
import io.dravoza.dna.core.context.DnaCoroutineContext
import io.dravoza.dna.core.http.circuitbreaker.UnexpectedResponseCodeException
import io.dravoza.dna.core.http.circuitbreaker.executeHttpRequest
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.log.QALogging
import io.dravoza.dna.core.utils.addPathSegment
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.HttpURLConnection
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

abstract class Analytics internal constructor(
    private val context: CoroutineContext,
    internal val callFactory: e_2.a_2,
    internal val retryDelaySequence: Sequence<Long>,
    private val targetPath: String,
    private val authHeader: Pair<String, String>
) : AutoCloseable {

    /**
     * One failed delivery does not cancel the others; after close, new deliveries launched under
     * this job are cancelled at once.
     */
    private val supervisor = SupervisorJob()

    open suspend fun send() {
        // A failure while building, such as a missing DnaCoroutineContext, is swallowed here, and
        // then nothing is sent.
        runCatching {
            buildAnalyticsRequest()
        }.onSuccess { request ->
            GlobalScope.launch(context + supervisor) {
                callFactory.executeHttpRequest(retryDelaySequence, request) { response ->
                    val logger = Logger
                    val level = LogLevel.DEBUG
                    if (logger.shouldLog(level)) {
                        val log = logger.logBuilder.makeFullLog(
                            level, "Analytics response $response", null, arrayOf(LogScope.ANALYTICS)
                        )
                        logger.sink.write(level, "[DNA]", log)
                    }

                    // Only the values 408, 500, 503 and 504 raise UnexpectedResponseCodeException
                    // inside the handler; any other value, including other error codes, returns
                    // normally.
                    when (response.g()) {
                        HttpURLConnection.HTTP_CLIENT_TIMEOUT,
                        HttpURLConnection.HTTP_INTERNAL_ERROR,
                        HttpURLConnection.HTTP_UNAVAILABLE,
                        HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> throw UnexpectedResponseCodeException(
                            "Analytics Request failed with response code ${response.g()}"
                        )
                    }
                }
            }
        }
    }

    protected abstract suspend fun buildRequestBody(): JSONObject

    internal suspend fun buildAnalyticsRequest(): a0_2 {
        val requestBody = buildRequestBody()
        val bodyString = requestBody.toString()

        // The calling coroutine must carry a DnaCoroutineContext element; without it, the !!
        // throws NullPointerException.
        val baseUrl = coroutineContext[DnaCoroutineContext]!!.dataUrl

        val targetUrl = baseUrl.addPathSegment(targetPath)

        val logger = Logger
        val level = LogLevel.DEBUG
        if (logger.shouldLog(level)) {
            val log = logger.logBuilder.makeFullLog(
                level,
                "Analytics payload -> targetUrl:$targetPath requestBody:$bodyString",
                null,
                arrayOf(LogScope.ANALYTICS)
            )
            logger.sink.write(level, "[DNA]", log)
        }

        val request = a0_2.a_2()
            .h(b0_2.c(JSON, bodyString))
            .a(authHeader.first, authHeader.second)
            .j(targetUrl)
            .b()

        if (logger.shouldLog(level)) {
            val log = logger.logBuilder.makeFullLog(
                level, "Analytics request -> $request", null, arrayOf(LogScope.ANALYTICS)
            )
            logger.sink.write(level, "[DNA]", log)
        }
        QALogging.Analytics.logAnalytics(this, request)

        return request
    }

    override fun close() {
        supervisor.cancel()
    }

    companion object {
        @JvmStatic
        val JSON: x_2 = x_2.h("application/json")
    }
}
