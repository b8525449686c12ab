/*
 * Tracks elapsed time for each analytics type, with one Timer each for control, stats and traffic,
 * plus the total time since construction. A caller can reset one type, or all of them, and read
 * each timespan separately.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.utils.Clock
import io.dravoza.dna.core.utils.SystemClock

internal class TimespanKeeper(
    private val clock: Clock = SystemClock
) {

    // Start of the whole session
    private val startTime = clock.currentTimeMillis()
    private val trafficTimer = Timer(clock)
    private val statsTimer = Timer(clock)
    private val controlTimer = Timer(clock)

    fun reset(type: AnalyticsType) {
        when (type) {
            AnalyticsType.CONTROL -> controlTimer.reset()
            AnalyticsType.STATS -> statsTimer.reset()
            AnalyticsType.TRAFFIC -> trafficTimer.reset()
        }
    }

    fun resetAll() {
        reset(AnalyticsType.CONTROL)
        reset(AnalyticsType.STATS)
        reset(AnalyticsType.TRAFFIC)
    }

    /**
     * startTime is never reset, unlike the per-type timers, so this keeps growing for the keeper's
     * whole lifetime.
     */
    fun sessionDuration(): Long = clock.currentTimeMillis() - startTime

    fun timespan(type: AnalyticsType): Long = when (type) {
        AnalyticsType.CONTROL -> controlTimer.elapsedMillis()
        AnalyticsType.STATS -> statsTimer.elapsedMillis()
        AnalyticsType.TRAFFIC -> trafficTimer.elapsedMillis()
    }
}
