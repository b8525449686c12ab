/*
 * Forwards only every tick-th media element update to the handler, which thins out script calls.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.TimeRange

internal class PeerAgentMediaElementWatcher (
    private val mediaElementHandler: MediaElementHandler,
    private val tick: Int
): MediaElementWatcher {

    private var tickCount = 0

    override fun onMediaElement (playbackPosition: Long, timeRanges: List<TimeRange>) {
        // With tick 3, calls 3, 6, 9 and so on are forwarded. A tick of 0 throws
        // ArithmeticException.
        val shouldWriteToCallExecutor = ++tickCount % tick == 0
        if (!shouldWriteToCallExecutor) {
            return
        }

        mediaElementHandler.updateMediaElement(playbackPosition, timeRanges)

    }
}
