/*
 * Builds the traffic-v2 request body by taking the handler's traffic JSON and letting each
 * reporter append to that same object. The endpoint path and retry delays are passed to the
 * Analytics base class.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.utils.handleException
import okhttp3.Call
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

internal class TrafficAnalytics(
    private val analyticsHandler: AnalyticsHandler,
    private val analyticsReporters: List<AnalyticsReporter>,
    context: CoroutineContext,
    callFactory: Call.Factory,
    retryDelaySequence: Sequence<Long>,
    rootPath: String,
    authHeader: Pair<String, String>
) : Analytics(context, callFactory, retryDelaySequence, "$rootPath/traffic-v2", authHeader) {

    override suspend fun buildRequestBody(): JSONObject {
        return analyticsHandler.getTrafficAnalytics().apply {
            analyticsReporters.forEach {
                // A failing reporter goes to handleException and is skipped, so the later
                // reporters still append and the body is still returned.
                try {
                    it.appendTrafficAnalytics(this)
                } catch (ex: Exception) {
                    handleException(ex)
                }
            }
        }
    }
}
