/*
 * Estimates live latency by subtracting the player's playback position from a live-edge position
 * fetched through the call executor, and caches the result for the stats payload.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.js.CallExecutor
import org.json.JSONObject

internal class LatencyReporter (
    private val playerWrapper: PlayerWrapper,
    private val callExecutor: CallExecutor
): AnalyticsReporter {

    /**
     * Volatile so a value written by updateLatency is visible when appendStatsAnalytics runs on
     * another thread.
     */
    @Volatile
    private var sampledLatency: Double = 0.0

    override fun appendStatsAnalytics (statsPayload: JSONObject) {
        statsPayload.put("latency", sampledLatency)
    }

    suspend fun updateLatency () {
        val currentPosition = playerWrapper.getPlaybackPosition()
        val liveEdge: String? = callExecutor.executeString(buildString { append("Panama.liveEdgePosition();") })
        // A null live edge counts as 0, and a non-numeric string throws NumberFormatException. For
        // example, "65000.7" becomes 65000, minus position 5000 gives 60000, and dividing by 1000
        // gives 60.
        sampledLatency = ((liveEdge?.toDouble()?.toLong() ?: 0L).minus(currentPosition).div(1000)).toDouble()
    }
}
