/*
 * Adapts a PlayerInteractor to the PlayerWrapper interface by forwarding each suspend call
 * directly. getPlaybackInformation combines the current playback time and the loaded time ranges
 * into one PlaybackInformation.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.PlayerInteractor
import io.dravoza.dna.core.TimeRange

class DefaultPlayerWrapper(private val playerInteractor: PlayerInteractor) : PlayerWrapper {

    override suspend fun getBufferTarget(): Double {
        return playerInteractor.bufferTarget()
    }

    override suspend fun getPlaybackInformation(): PlaybackInformation {
        // The two reads are separate calls, so position and ranges may come from slightly
        // different moments.
        val playbackPosition = playerInteractor.playbackTime()
        val playbackTimeRanges = playerInteractor.loadedTimeRanges()
        return PlaybackInformation(playbackPosition, playbackTimeRanges)
    }

    override suspend fun getPlaybackPosition(): Long {
        return playerInteractor.playbackTime()
    }

    override suspend fun getTimeRanges(): List<TimeRange> {
        return playerInteractor.loadedTimeRanges()
    }

    override suspend fun setBufferTarget(bufferTarget: Double) {
        playerInteractor.setBufferTarget(bufferTarget)
    }
}
