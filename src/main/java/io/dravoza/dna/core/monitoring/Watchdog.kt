/*
 * Polls a list of watchers on a background coroutine and shuts the agent down once a check reports
 * a critical threat or fails. start launches the loop, which calls watchAll every
 * refreshDelayInMs. watchAll tallies the combined threat level by name in a shared JSON object.
 * When a check stops the loop, the state is set to DEFINITELY_DISABLED. appendStatsAnalytics hands
 * the tally to the stats payload and resets it, and close cancels the loop.
 */
package io.dravoza.dna.core.monitoring

import io.dravoza.dna.core.State
import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.context.bean.AutoStartable
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.context.state.StateManager
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.getOrInsertJSONObject
import io.dravoza.dna.core.utils.increment

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.json.JSONObject

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

@DnaBean
class Watchdog(
        private val stateManager: StateManager,
        private val watchers: List<Watcher>,
        private val context: CoroutineContext,
        private val refreshDelayInMs: Long,
        private val dispatcher: CoroutineContext = Dispatchers.Default
) : AutoCloseable, AutoStartable, AnalyticsReporter {

    private var watchdogJob: Job? = null
    /**
     * Per-level counts gathered since the last stats report.
     */
    private var threatLevelCountReference = AtomicReference<JSONObject>(JSONObject())

    @Synchronized
    override fun close() {
        // Before start the job is null, so close does nothing.
        watchdogJob?.cancel()
    }

    override fun start() {
        watchdogJob = watchdog()
    }

    internal suspend fun watchAll(): Boolean {
        return try {
            // Every watcher runs; any CRITICAL result sets the global level, otherwise the first
            // result does. With no watchers the level is LOW.
            val threatLevels = watchers.map(Watcher::watch)
            // For example, [LOW, CRITICAL] gives CRITICAL, while [LOW, X] gives LOW for any
            // non-critical X.
            val threatLevel = threatLevels.firstOrNull { it == ThreatLevel.CRITICAL }
                    ?: threatLevels.firstOrNull() ?: ThreatLevel.LOW

            if (Logger.shouldLog(LogLevel.DEBUG)) {
                Logger.sink.write(LogLevel.DEBUG, "[DNA]", Logger.logBuilder.makeFullLog(LogLevel.DEBUG,
                        "Global ThreatLevel:$threatLevel", null, arrayOf(LogScope.WATCHDOG)))
            }

            val jsonObject = threatLevelCountReference.get()
            // The count goes into whichever object is current, so it appears in the next stats
            // report.
            jsonObject.increment(threatLevel.prettyName)

            // Returning false makes the watchdog loop stop.
            threatLevel != ThreatLevel.CRITICAL
        } catch (e: Exception) {
            // A failing watcher goes to the context's exception handler, if there is one, and also
            // stops the loop.
            coroutineContext[CoroutineExceptionHandler]?.handleException(coroutineContext, e)
            false
        }
    }

    internal fun watchdog(): Job {
        return GlobalScope.launch(context + dispatcher) {
            if (Logger.shouldLog(LogLevel.DEBUG)) {
                Logger.sink.write(LogLevel.DEBUG, "[DNA]", Logger.logBuilder.makeFullLog(LogLevel.DEBUG,
                        "Watchdog started with ${watchers.size} watchers", null, arrayOf(LogScope.WATCHDOG)))
            }
            // The first check runs only after one full delay.
            delay(refreshDelayInMs)

            while (isActive && watchAll()) {
                delay(refreshDelayInMs)
            }

            if (Logger.shouldLog(LogLevel.DEBUG)) {
                Logger.sink.write(LogLevel.DEBUG, "[DNA]", Logger.logBuilder.makeFullLog(LogLevel.DEBUG,
                        "Shutdown Peer-Agent", null, arrayOf(LogScope.WATCHDOG)))
            }

            // Reached when a check returns false. Cancellation during a delay throws and skips
            // this update.
            stateManager.updateState(State.DEFINITELY_DISABLED)
        }
    }

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        // Swapping in an empty object means each report covers only the interval since the
        // previous one.
        statsPayload
                .getOrInsertJSONObject("native", "watchdog")
                .put("threatLevels", threatLevelCountReference.getAndSet(JSONObject()))
    }
}
