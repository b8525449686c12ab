/*
 * Renders an ICE gathering state change as a JSON log entry under "rtc". The entry identifies the
 * connection by number, remote peer id and role, and carries the caller's type label with the
 * state mapped through QALogging.P2P.qaEventType.
 */
package io.dravoza.dna.core.log

import io.dravoza.dna.core.peer.PeerDataChannel
import org.json.JSONObject
import org.webrtc.PeerConnection

class GatheringStateLog(
    private val pdc: PeerDataChannel,
    private val type: String,
    private val state: PeerConnection.IceGatheringState
) : () -> JSONObject {

    /**
     * The connection number and remote peer id are read from the peer channel at render time.
     */
    override fun invoke(): JSONObject {
        return JSONObject()
            .put(
                "rtc", JSONObject()
                    .put("id", pdc.connectionNumber)
                    .put("remotePeerId", pdc.remotePeerId)
                    .put("role", QALogging.P2P.role(pdc))
                    .put("type", type)
                    .put("value", QALogging.P2P.qaEventType(state))
            )
    }
}
