/*
 * Serializes an ICE candidate to a JSON string holding its server URL under "stun" and its SDP
 * line under "candidate".
 */
package io.dravoza.dna.core.log

import org.json.JSONObject
import org.webrtc.IceCandidate

internal class IceCandidateValue(
    private val candidate: IceCandidate
) : () -> String {

    override fun invoke(): String {
        return JSONObject()
            .put("stun", candidate.serverUrl)
            .put("candidate", candidate.sdp)
            .toString()
    }
}
