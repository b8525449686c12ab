/*
 * Builds, each time it is invoked, a JSON log entry describing one signaling-state event of a peer
 * data channel.
 */
package io.dravoza.dna.core.log

import io.dravoza.dna.core.peer.PeerDataChannel

import org.json.JSONObject
import org.webrtc.PeerConnection

class P2PLogStateLambda(private val pdc: PeerDataChannel, private val type: String, private val state:
                        PeerConnection.SignalingState) : () -> JSONObject {
    override fun invoke(): JSONObject {
        // Fields are read from the channel at call time, and role and value are mapped through
        // QALogging.P2P.
        return JSONObject().put("rtc",
                JSONObject().put("id", pdc.connectionNumber)
                        .put("remotePeerId", pdc.remotePeerId)
                        .put("role", QALogging.P2P.role(pdc))
                        .put("type", type)
                        .put("value", QALogging.P2P.qaEventType(state))
        )
    }
}
