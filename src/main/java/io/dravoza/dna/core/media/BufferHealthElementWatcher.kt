/*
 * Samples how much loaded media lies ahead of the playback position on every tick-th media element
 * callback. It keeps a running sum, a count and the last sample, and reports them under qos in
 * stats payloads. getDetails reads and then zeroes all three, so each report covers only samples
 * since the previous read.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.TimeRange
import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.utils.insert
import org.json.JSONObject

class BufferHealthElementWatcher(private val tick: Int) : MediaElementWatcher, AnalyticsReporter {

    @Volatile
    private var bufferHealthCount = 0L
    @Volatile
    private var bufferHealthSum = 0L
    @Volatile
    private var sampledBufferHealth = 0L
    private var tickCount: Int = 0

    @Synchronized
    private fun updateBufferHealth(sample: Long) {
        // All three fields change together under the same lock that getDetails takes, so a read
        // never sees a half-applied sample.
        bufferHealthCount++
        sampledBufferHealth = sample
        bufferHealthSum += sample
    }

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        val details = getDetails()
        statsPayload.insert("qos") {
            put("averageBufferHealth", details.averageBufferHealth)
            put("sampledBufferHealth", details.sampledBufferHealth)
        }
    }

    @Synchronized
    fun getDetails(): BufferDetails {
        // For example, a sum of 9000 over a count of 3 gives 9000 / 3 / 1000 = 3.0; with no
        // samples the average is 0 rather than a division by zero.
        val averageBufferHealth: Float =
            if (bufferHealthCount > 0) bufferHealthSum.toFloat() / bufferHealthCount / 1000f else 0f
        val sampledBufferHealth: Float = this.sampledBufferHealth / 1000f
        bufferHealthSum = 0
        bufferHealthCount = 0
        this.sampledBufferHealth = 0
        return BufferDetails(averageBufferHealth, sampledBufferHealth)
    }

    override fun onMediaElement(playbackPosition: Long, timeRanges: List<TimeRange>) {
        // With tick 3 only the third, sixth and later multiples of calls take a sample; a tick of
        // zero makes the modulo throw ArithmeticException.
        tickCount++
        if (tickCount % tick != 0) return

        // One sample is the loaded duration ahead of the position, in the range that holds it.
        updateBufferHealth(
            timeRanges
                .filter { it.start <= playbackPosition && it.start + it.duration >= playbackPosition }
                .map { it.start + it.duration - playbackPosition }
                .sum()
        )
    }
}
