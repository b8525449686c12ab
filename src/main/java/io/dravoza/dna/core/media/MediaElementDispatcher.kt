/*
 * Runs a repeating coroutine that reads playback information from the player and passes position
 * and time ranges to every registered MediaElementWatcher. start launches the loop on the given
 * context, close cancels it, and the pause between rounds comes from refreshSequence.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.context.bean.AutoStartable
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.utils.handleException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

@DnaBean
internal class MediaElementDispatcher (
    private val mediaElementWatchers: List<MediaElementWatcher>,
    private val playerWrapper: PlayerWrapper,
    private val context: CoroutineContext,
    private val refreshSequence: Sequence<Long>): AutoCloseable, AutoStartable {

    /**
     * Holds the running loop so start and close can cancel it. It stays null until start is
     * called.
     */
    private var mediaWatcherJob: Job? = null

    override fun close() {
        mediaWatcherJob?.cancel()
    }

    internal fun mediaWatcherJob () = GlobalScope
        .launch(context) {
            val iterator = refreshSequence.iterator()
            // The loop ends on cancellation or when the sequence runs out, so a finite sequence
            // stops the watcher on its own.
            while (isActive && iterator.hasNext()) {
                updateMediaElement()
                // The first update runs at once and each delay follows an update. A sequence of
                // 500, 1000 means update, wait 500, update, wait 1000, stop.
                delay(iterator.next())
            }
        }

    override fun start() {
        // Cancels any earlier loop so that calling start again never leaves two loops running.
        mediaWatcherJob?.cancel()
        mediaWatcherJob = mediaWatcherJob()
    }

    internal suspend fun updateMediaElement()  {
        try {
            val playbackInformation = playerWrapper.getPlaybackInformation()
            for (mediaElementWatcher in mediaElementWatchers) {
                // Each watcher is guarded on its own, so one that throws does not skip the rest.
                try {
                    mediaElementWatcher.onMediaElement(playbackInformation.playbackPosition, playbackInformation.timeRanges)
                } catch (e: Exception) {
                    e.handleException()
                }
            }
        } catch (e: Exception) {
            // Reached when fetching the playback information fails. That round is then skipped,
            // and the loop carries on after its delay.
            MediaWatcherException("Media watcher gathering error", null, e).handleException()
        }
    }
}
