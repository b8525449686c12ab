/*
 * Defines hooks through which a reporter writes its own fields into five kinds of JSON payload.
 * Each hook defaults to doing nothing, so an implementer overrides only the kinds it adds to.
 */
package io.dravoza.dna.core.analytics

import org.json.JSONException
import org.json.JSONObject

internal interface AnalyticsReporter {

    @Throws(JSONException::class)
    fun appendStatsAnalytics(statsPayload: JSONObject) {}

    @Throws(JSONException::class)
    fun appendControlAnalytics(controlPayload: JSONObject) {}

    @Throws(JSONException::class)
    fun appendConnectionAnalytics(connectionPayload: JSONObject) {}

    @Throws(JSONException::class)
    fun appendTrafficAnalytics(trafficPayload: JSONObject) {}

    @Throws(JSONException::class)
    fun appendSupportAnalytics(supportPayload: JSONObject) {}

}
