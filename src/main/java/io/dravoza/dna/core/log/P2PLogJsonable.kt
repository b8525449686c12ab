/*
 * Builds a generic "rtc" log entry for a peer connection, taking the logged value from a supplier.
 * It has the same shape as the state logs, with the value left to the caller.
 */
package io.dravoza.dna.core.log

import io.dravoza.dna.core.peer.PeerDataChannel
import org.json.JSONObject

class P2PLogJsonable(
    private val pdc: PeerDataChannel,
    private val type: String,
    private val value: () -> Any
) : () -> JSONObject {

    /**
     * value() runs here, each time the entry is rendered, so any cost or side effect of the
     * supplier happens per render.
     */
    override fun invoke(): JSONObject {
        return JSONObject()
            .put(
                "rtc",
                JSONObject()
                    .put("id", pdc.connectionNumber)
                    .put("remotePeerId", pdc.remotePeerId)
                    .put("role", QALogging.P2P.role(pdc))
                    .put("type", type)
                    .put("value", value())
            )
    }
}
