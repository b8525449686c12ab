/*
 * Builds a JSON log entry for an analytics event under "analytics", holding the event type as
 * mapped by QALogging and the request body, read as UTF-8 text, under "data".
 */
package io.dravoza.dna.core.log

import gh.a0_2
import io.dravoza.dna.core.analytics.Analytics
import org.json.JSONObject

internal class AnalyticsLogJsonable(
    private val type: Analytics,
    private val request: a0_2
) : () -> JSONObject {

    override fun invoke(): JSONObject {
        val analytics = JSONObject()
            .put("type", QALogging.Analytics.toQaValue(type))

        val requestBodyData = QALogging.HTTP.RequestBodyBridge.create(request)

        // When no body bridge is created, readUTF8 is never called and "data" receives null, which
        // org.json treats as removing that key.
        return JSONObject().put(
            "analytics", analytics.put("data", requestBodyData?.readUTF8())
        )
    }
}
