/*
 * Measures playback quality by crediting the wall-clock time between state changes to the state
 * being left, and by counting errors, buffering stalls, track switches and dropped frames.
 * Subclasses report states through playbackStateChange, and other code calls the *Occurred
 * methods. getDetails and getSummary first flush the time spent in the current state, then return
 * a snapshot and reset their own counters, so each report covers only the time since its previous
 * call. Counters are volatile and every method that changes them is synchronized on the instance.
 */
package io.dravoza.dna.core

import io.dravoza.dna.core.log.QALogging
import io.dravoza.dna.core.utils.Clock
import io.dravoza.dna.core.utils.SystemClock
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

abstract class QosModule {

    @Volatile
    private var currentPlaybackState: PlaybackState = PlaybackState.IDLE

    @Volatile
    private var startupTime: Long = 0L

    @Volatile
    private var timePlaying: Long = 0L

    @Volatile
    private var timeSeeking: Long = 0L

    @Volatile
    private var timeBuffering: Long = 0L

    @Volatile
    private var timePausing: Long = 0L

    @Volatile
    private var timeEnding: Long = 0L

    /**
     * Errors since the last getDetails, reset there; totalPlaybackErrorCount is never reset.
     */
    @Volatile
    private var playbackErrorCount: Int = 0

    @Volatile
    private var totalPlaybackErrorCount: Int = 0

    @Volatile
    private var bufferingCount: Int = 0

    @Volatile
    private var trackSwitchCount: Int = 0

    @Volatile
    private var dropFrameEventCount: Int = 0

    @Volatile
    private var dropFrameCount: Int = 0

    @Volatile
    private var timeDropFraming: Long = 0L

    /**
     * Totals for getSummary only; getDetails leaves them alone, so they span every details
     * interval since the last summary.
     */
    @Volatile
    private var summaryTimePlaying: Long = 0L

    @Volatile
    private var summaryTimeBuffering: Long = 0L

    /**
     * Set once playing time has been credited; until then, time spent buffering counts as startup
     * time and not as a stall.
     */
    @Volatile
    private var firstPlayed: Boolean = false

    private val clock: Clock = SystemClock

    /**
     * Moment of the last state change or flush. It starts at construction in IDLE, and IDLE time
     * is credited to no counter.
     */
    @Volatile
    private var playbackTime = clock.currentTimeMillis()

    @Volatile
    private var lastAnalytics = clock.currentTimeMillis()

    /**
     * Exact division by 1000 always terminates, so 1500 ms gives 1.5.
     */
    private fun Long.millisToSeconds(): Float {
        val ms = this.toBigDecimal()
        return ms.divide(MILLIS_IN_ONE_SECOND).toFloat()
    }

    private fun Int.toCountPerMinute(timeInMinutes: BigDecimal): Float {
        if (timeInMinutes.signum() == 0) return 0f
        val nb = this.toBigDecimal()
        // Six significant digits, half-down; for example, 1 buffering over 0.700 min gives
        // 1.42857.
        return nb.divide(timeInMinutes, COUNT_PER_MINUTE_ROUNDING).toFloat()
    }

    @Synchronized
    fun droppedFrameOccurred(droppedFrameNb: Int = 1, dropFramingDuration: Long = 0L) {
        dropFrameEventCount++
        dropFrameCount += droppedFrameNb
        timeDropFraming += dropFramingDuration
    }

    @Synchronized
    internal fun getDetails(): QosDetails {
        // Flushes the elapsed time into the current state's counters without changing the state,
        // so the snapshot runs up to now.
        playbackStateChange(currentPlaybackState)
        val now = clock.currentTimeMillis()
        // Rounded to 3 significant digits. For example, 90000 ms gives 1.50 min, and 3 bufferings
        // in that window give 2.00 per minute. A zero-length window gives frequencies of 0.
        val windowInMinutes = BigDecimal(now - lastAnalytics).divide(MILLIS_IN_ONE_MINUTE, MILLIS_TO_SECOND_ROUNDING)
        val bufferingFrequency =
            bufferingCount
                .toCountPerMinute(windowInMinutes)
        val trackSwitchFrequency =
            trackSwitchCount
                .toCountPerMinute(windowInMinutes)
        val dropFrameFrequency =
            dropFrameCount
                .toCountPerMinute(windowInMinutes)
        val dropFrameEventFrequency =
            dropFrameEventCount
                .toCountPerMinute(windowInMinutes)
        val details = QosDetails(
            startupTimeS = startupTime.millisToSeconds(),
            playingTimeS = timePlaying.millisToSeconds(),
            seekingTimeS = timeSeeking.millisToSeconds(),
            bufferingTimeS = timeBuffering.millisToSeconds(),
            pausingTimeS = timePausing.millisToSeconds(),
            endingTimeS = timeEnding.millisToSeconds(),
            playbackErrorCount = totalPlaybackErrorCount,
            intervalPlaybackErrorCount = playbackErrorCount,
            trackSwitchFrequency = trackSwitchFrequency,
            bufferingFrequency = bufferingFrequency,
            dropFrameEventFrequency = dropFrameEventFrequency,
            dropFrameFrequency = dropFrameFrequency,
            totalDropFramingTimeMs = timeDropFraming
        )
        // Starts the next window now and zeroes the interval counters; totalPlaybackErrorCount and
        // the summary totals carry over.
        lastAnalytics = now
        startupTime = 0L
        timePlaying = 0L
        timeSeeking = 0L
        timeBuffering = 0L
        timePausing = 0L
        timeEnding = 0L
        trackSwitchCount = 0
        playbackErrorCount = 0
        bufferingCount = 0
        dropFrameEventCount = 0
        dropFrameCount = 0
        timeDropFraming = 0L
        return details
    }

    @Synchronized
    internal fun getSummary(): QosSummary {
        // Same flush as getDetails, so the summary includes time up to now.
        playbackStateChange(currentPlaybackState)
        val summary = QosSummary(
            timeBuffering = summaryTimeBuffering,
            timePlaying = summaryTimePlaying
        )
        summaryTimePlaying = 0L
        summaryTimeBuffering = 0L
        return summary
    }

    @Synchronized
    fun playbackErrorOccurred() {
        totalPlaybackErrorCount++
        playbackErrorCount++
    }

    @Synchronized
    protected fun playbackStateChange(playbackState: PlaybackState) {
        QALogging.Media.logPlaybackState(playbackState)
        // A buffering report during a seek is ignored: no time is credited and the state stays
        // SEEKING, so that time is later counted as seeking, not as a stall.
        if (currentPlaybackState == PlaybackState.SEEKING && playbackState == PlaybackState.BUFFERING) return

        val now = clock.currentTimeMillis()
        val timeDiff = now - playbackTime

        // Elapsed time belongs to the state being left; for example, PLAYING at 10000 ms, then
        // PAUSING at 14000 ms, adds 4000 ms to timePlaying.
        when (currentPlaybackState) {
            PlaybackState.PLAYING -> {
                firstPlayed = true
                summaryTimePlaying += timeDiff
                timePlaying += timeDiff
            }
            PlaybackState.PAUSING -> {
                timePausing += timeDiff
            }
            // A stall is counted when buffering ends, but only after the first play; earlier
            // buffering goes to startupTime and is not counted.
            PlaybackState.BUFFERING -> if (firstPlayed) {
                bufferingCount++
                summaryTimeBuffering += timeDiff
                timeBuffering += timeDiff
            } else {
                startupTime += timeDiff
            }
            PlaybackState.SEEKING -> {
                timeSeeking += timeDiff
            }
            PlaybackState.ENDED -> {
                timeEnding += timeDiff
            }
            else -> {
            }
        }

        playbackTime = now
        currentPlaybackState = playbackState
    }


    @Synchronized
    fun trackSwitchOccurred() {
        trackSwitchCount++
    }

    companion object {
        private val MILLIS_IN_ONE_MINUTE = BigDecimal(60000)
        /**
         * Three significant digits, half-down; it rounds the per-minute window in getDetails and
         * builds the 1000 divisor.
         */
        private val MILLIS_TO_SECOND_ROUNDING = MathContext(3, RoundingMode.HALF_DOWN)
        private val MILLIS_IN_ONE_SECOND = BigDecimal(1000, MILLIS_TO_SECOND_ROUNDING)
        private val COUNT_PER_MINUTE_ROUNDING = MathContext(6, RoundingMode.HALF_DOWN)
    }

}
