/*
 * Infers the playback state from successive positions reported to onMediaElement and calls
 * playbackStateChange only when the inferred state differs from the last one. The first call only
 * records a baseline position. After that, every tick-th call classifies the move since the
 * previously sampled position, which is updated only on those ticks.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.PlaybackState
import io.dravoza.dna.core.QosModule
import io.dravoza.dna.core.TimeRange

class DefaultQosModule(
    private val tick: Int,
    private val errorMargin: Long
) : QosModule(), MediaElementWatcher {
    private var tickCount: Int = 0
    private var previousPlaybackState: PlaybackState = PlaybackState.IDLE
    /**
     * Long.MIN_VALUE marks that no baseline position has been recorded yet.
     */
    private var previousPlaybackPosition: Long = Long.MIN_VALUE

    override fun onMediaElement(playbackPosition: Long, timeRanges: List<TimeRange>) {
        val oldPlaybackPosition = previousPlaybackPosition
        if (oldPlaybackPosition == Long.MIN_VALUE) {
            previousPlaybackPosition = playbackPosition
            return
        }

        tickCount++
        if (tickCount % tick != 0) return

        val playbackState: PlaybackState = when {
            // A position unchanged or advanced by at most errorMargin counts as continuing. For
            // example, with old 1000 and margin 500: 1200 is PLAYING, 1000 inside a loaded range
            // is PAUSING, 1000 outside any range is BUFFERING, and 1600 or 900 is SEEKING.
            playbackPosition in oldPlaybackPosition..oldPlaybackPosition + errorMargin -> {
                if (playbackPosition == oldPlaybackPosition) {
                    val isPausing = timeRanges.any {
                        val start = it.start
                        val end = it.start + it.duration
                        start <= playbackPosition && end >= playbackPosition
                    }
                    if (isPausing) {
                        PlaybackState.PAUSING
                    } else {
                        PlaybackState.BUFFERING
                    }
                } else {
                    PlaybackState.PLAYING
                }
            }
            else -> PlaybackState.SEEKING
        }

        if (playbackState != previousPlaybackState)
            playbackStateChange(playbackState)

        previousPlaybackState = playbackState
        previousPlaybackPosition = playbackPosition
    }
}
