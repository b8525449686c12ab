/*
 * Moves every PlayerWrapper call onto a single execution context before it touches the
 * PlayerInteractor, so the player is only read or written from that context. The context is a
 * Handler dispatcher built from the given Looper when one is passed, otherwise the supplied
 * coroutine context. Each method suspends its caller until the player call returns, then hands
 * back that value.
 */
package io.dravoza.dna.core.media

import android.os.Handler
import android.os.Looper

import io.dravoza.dna.core.PlayerInteractor
import io.dravoza.dna.core.TimeRange

import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

/**
 * PlayerInteractor wrapper that runs all PlayerInteractor methods in the given «looper»'s thread
 * or in the given coroutine context.
 */
class SingleThreadPlayerWrapper(
        private val playerInteractor: PlayerInteractor,
        looper: Looper? = null,
        playerContext: CoroutineContext? = null
) : PlayerWrapper {

    /**
     * A non-null looper wins and the playerContext argument is ignored; if both are null, the !!
     * throws NullPointerException at construction.
     */
    private val playerContext: CoroutineContext =
            looper?.let { Handler(it).asCoroutineDispatcher("playerContext") } ?: playerContext!!

    override suspend fun getBufferTarget(): Double {
        return withContext(playerContext) { playerInteractor.bufferTarget() }
    }

    override suspend fun getPlaybackInformation(): PlaybackInformation {
        // Both readings happen inside one switch to the player context rather than two, so
        // position and ranges come from the same hop.
        return withContext(playerContext) {
            PlaybackInformation(playerInteractor.playbackTime(), playerInteractor.loadedTimeRanges())
        }
    }

    override suspend fun getPlaybackPosition(): Long {
        return withContext(playerContext) { playerInteractor.playbackTime() }
    }

    override suspend fun getTimeRanges(): List<TimeRange> {
        return withContext(playerContext) { playerInteractor.loadedTimeRanges() }
    }

    override suspend fun setBufferTarget(bufferTarget: Double) {
        withContext(playerContext) { playerInteractor.setBufferTarget(bufferTarget) }
    }
}
