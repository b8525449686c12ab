/*
 * Sends segment fetch and abort commands to the JavaScript side as Panama calls through a
 * CallExecutor, tracking pending calls in SegmentCallBackStore by request id. A call is registered
 * before any fetch script is sent.
 */
package io.dravoza.dna.core.binary

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.CallExecutor
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.encodeAndAppend
import io.dravoza.dna.core.utils.encodeAndAppendWithComma

import org.json.JSONObject

@DnaBean
internal class SegmentHandler(
    private var callExecutor: CallExecutor,
    private val segmentCallBackStore: SegmentCallBackStore
) {

    fun executeGetSegment(segmentCall: SegmentCall) {
        // putOrReplace calls override on a displaced call with the same id, so a repeated URL
        // overrides the earlier caller instead of sending a second request.
        val oldCall =
            segmentCallBackStore.putOrReplace(
                segmentCall.segmentRequest.id,
                segmentCall
            )
        // Only send a new request to the JS side when no call was pending for this id
        if (oldCall == null) {
            val segmentRequest = segmentCall.segmentRequest
            val headers = JSONObject(segmentRequest.headers).toString()
            val url = segmentRequest.url.toString()
            Logger.debug(LogScope.BINARY, LogScope.P2P, LogScope.JS) {
                "[SEGMENT] GetSegment sent -> $segmentCall"
            }
            // The script has the form Panama.getSegment(id, url, headers); with the headers
            // serialised as a JSON object string.
            callExecutor.execute(
                buildString {
                    append("Panama.getSegment(")
                    encodeAndAppendWithComma(segmentRequest.id)
                    encodeAndAppendWithComma(url)
                    encodeAndAppend(headers)
                    append(");")
                }
            )
        }
    }

    fun abortGetSegment(segmentCall: SegmentCall) {
        val segmentRequest = segmentCall.segmentRequest
        segmentCallBackStore.getAndRemove(segmentRequest.id)
        Logger.debug(
            LogScope.BINARY, LogScope.P2P, LogScope.JS
        ) { "[SEGMENT] GetSegment aborted -> $segmentCall" }
        // The abort is sent even when no call was stored under the id.
        callExecutor.execute(
            buildString {
                append("Panama.abortGetSegment(")
                encodeAndAppend(segmentRequest.id)
                append(");")
            }
        )
    }

}
