/*
 * Serializes an SDP to a JSON string holding the SDP type's qaValue and the raw SDP text.
 */
package io.dravoza.dna.core.log

import org.json.JSONObject

internal class SdpValue(
    private val sdpType: QALogging.P2P.SDPType,
    private val sdp: String
) : () -> String {

    override fun invoke(): String {
        return JSONObject()
            .put("type", sdpType.qaValue)
            .put("sdp", sdp)
            .toString()
    }
}
