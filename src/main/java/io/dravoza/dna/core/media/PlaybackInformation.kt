/*
 * Holds a playback position with its buffered time ranges, and equality and hashing use both
 * fields.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.TimeRange

data class PlaybackInformation (
        val playbackPosition: Long,
        val timeRanges: List<TimeRange>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PlaybackInformation

        if (playbackPosition != other.playbackPosition) return false
        // List equality compares elements in order, so the same ranges in another order do not
        // match.
        if (timeRanges != other.timeRanges) return false

        return true
    }

    override fun hashCode(): Int {
        var result = playbackPosition.hashCode()
        result = 31 * result + timeRanges.hashCode()
        return result
    }
}
