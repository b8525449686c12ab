package io.dravoza.dna.core.media

import io.dravoza.dna.core.TimeRange

/**
 * Gives access to the player's playback position, buffered time ranges and buffer target.
 */
interface PlayerWrapper {
    /**
     * Every member suspends, so calls must come from a coroutine or another suspend function.
     */
    suspend fun setBufferTarget(bufferTarget: Double)

    suspend fun getBufferTarget(): Double

    suspend fun getPlaybackInformation(): PlaybackInformation

    suspend fun getPlaybackPosition(): Long

    suspend fun getTimeRanges(): List<TimeRange>
}
