/*
 * Exposes player controls to JavaScript through methods annotated with JavascriptInterface, each
 * blocking its calling thread with runBlocking until the suspend player call finishes. Failures go
 * to the error aggregator instead of being thrown back to JavaScript. Track switches also feed the
 * bitrate reporter, and both they and buffer target changes are logged at debug level under the
 * media scope.
 */
package io.dravoza.dna.core.media

import android.webkit.JavascriptInterface
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.error.ErrorAggregator
import io.dravoza.dna.core.js.PanamaInteractor
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import kotlinx.coroutines.runBlocking

@DnaBean
class JSPlayerInteractor(
    private val playerWrapper: PlayerWrapper,
    private val errorAggregator: ErrorAggregator,
    private val bitrateReporter: BitrateReporter
) : PanamaInteractor {

    @JavascriptInterface
    fun getBufferTarget(): Double {
        // On any Throwable the getter returns 0.0, so JavaScript always receives a number.
        return runBlocking {
            try {
                playerWrapper.getBufferTarget()
            } catch (throwable: Throwable) {
                errorAggregator.error(throwable)
                0.00
            }
        }
    }

    override fun name(): String {
        return "PlayerInteractor"
    }

    @JavascriptInterface
    fun onTrackSwitched(bitrate: Double) {
        runBlocking {
            try {
                val logger = Logger
                val scopes = arrayOf(LogScope.MEDIA)
                val level = LogLevel.DEBUG
                // The message string is built only when debug logging is enabled.
                if (logger.shouldLog(level)) {
                    val fullLog = logger.logBuilder
                        .makeFullLog(level, "Track switched -> ${bitrate}bps", null, scopes)
                    logger.sink.write(level, "[DNA]", fullLog)
                }
                // The bitrate is recorded after logging, and both share one try, so an exception
                // while logging skips the update.
                bitrateReporter.update(bitrate)
            } catch (e: Exception) {
                errorAggregator.error(e)
            }
        }
    }

    @JavascriptInterface
    fun setBufferTarget(bufferTarget: Double) {
        runBlocking {
            try {
                val logger = Logger
                val scopes = arrayOf(LogScope.MEDIA)
                val level = LogLevel.DEBUG
                if (logger.shouldLog(level)) {
                    val fullLog = logger.logBuilder
                        .makeFullLog(level, "[BUFFER] BufferTarget -> $bufferTarget", null, scopes)
                    logger.sink.write(level, "[DNA]", fullLog)
                }
                playerWrapper.setBufferTarget(bufferTarget)
            } catch (e: Exception) {
                errorAggregator.error(e)
            }
        }
    }
}
