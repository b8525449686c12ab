/*
 * Times each HTTP request from just before it proceeds down the chain. For a successful response
 * with a body to a segment URL, while stateManager.isInError() returns true, it swaps in a
 * ForwardingResponseBody that reports to the BandwidthMeter when the body is closed. All other
 * responses are returned unchanged.
 */
package io.dravoza.dna.core.http.bandwidth

import io.dravoza.dna.core.context.config.StreamFormat
import io.dravoza.dna.core.context.state.StateManager
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.Clock
import io.dravoza.dna.core.utils.SystemClock
import okhttp3.Interceptor
import okhttp3.Response

internal class BandwidthNetworkInterceptor(
    private val stateManager: StateManager,
    private val bandwidthMeter: BandwidthMeter,
    private val streamFormat: StreamFormat,
    private val clock: Clock = SystemClock
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Taken before proceed, so the elapsed time includes waiting for the response headers as
        // well as reading the body.
        val startTime = clock.currentTimeMillis()

        val request = chain.request()
        val response = chain.proceed(request)

        return try {
            val body = response.body()
            if (response.isSuccessful &&
                body != null &&
                stateManager.isInError() &&
                streamFormat.isSegmentUrl(request.url())) {
                response.newBuilder().body(
                    ForwardingResponseBody(
                        body, bandwidthMeter, startTime, clock)
                ).build()
            } else {
                response
            }
        } catch (e: Exception) {
            // Failures while checking or wrapping only log and return the untouched response, but
            // exceptions from proceed itself still propagate.
            Logger.warn(e, LogScope.HTTP)
            response
        }
    }
}
