/*
 * Holds pending segment calls keyed by request id in a concurrent map, so at most one call per id
 * is pending. Replacing a call notifies the displaced one through override; close cancels every
 * stored call and empties the map.
 */
package io.dravoza.dna.core.binary

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger

import java.util.concurrent.ConcurrentHashMap

@DnaBean
internal class SegmentCallBackStore : AutoCloseable {
    private val callbackStore: ConcurrentHashMap<String, SegmentCall> = ConcurrentHashMap()

    override fun close() {
        callbackStore.values.forEach { segmentCall -> segmentCall.cancel() }
        callbackStore.clear()
    }

    fun putOrReplace(id: String, segmentCall: SegmentCall): SegmentCall? {
        val oldCall = callbackStore.put(id, segmentCall)
        return oldCall?.also {
            Logger.debug(
                LogScope.BINARY, LogScope.P2P, LogScope.JS
            ) { "[SEGMENT] Segment overridden -> $oldCall" }
            it.override()
        }
    }

    fun getAndRemove(id: String): SegmentCall? {
        // Returns null when no call is stored under the id.
        return callbackStore.remove(id)
    }
}
