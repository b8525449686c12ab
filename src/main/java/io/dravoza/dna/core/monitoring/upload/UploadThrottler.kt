/*
 * Polls the throttling endpoints on a coroutine and forwards each successful pair of responses
 * (config and stats) to UploadThrottlingHandler, counting failures for analytics. start() launches
 * the loop through buildJob, and close() cancels it. The companion builds the polling strategy
 * from native configuration: the URL list, the poll interval and the stop-on-failure flag. Each
 * loop turn waits one interval before polling, so the first poll comes one interval after start.
 * The loop ends when the job is cancelled or when poll returns false.
 */
package io.dravoza.dna.core.monitoring.upload

import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.context.bean.AutoStartable
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.context.loader.NativeConf
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.increment
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

@DnaBean
internal class UploadThrottler(
    private val context: CoroutineContext,
    private val dispatcher: CoroutineContext = Dispatchers.Default,
    private val callFactory: Call.Factory,
    private val uploadThrottlingHandler: UploadThrottlingHandler,
    private val strat: UploadThrottlingStrategy
) : AutoCloseable, AutoStartable, AnalyticsReporter {

    private var job: Job? = null
    private val poller: Poller = BouyguesPoller(callFactory, strat)
    /**
     * Failures since the last stats report; atomic so increments from the polling coroutine and
     * the reset in appendStatsAnalytics lose no counts.
     */
    private val pollFailedCount = AtomicInteger(0)

    companion object {
        @JvmStatic
        val STAT_FIELD_API_CALL_FAILED_COUNT = "routerApiCallFailedCount"

        @JvmStatic
        val THROTTLING_API_URLS = "THROTTLING_API_URLS"
        @JvmStatic
        val THROTTLING_API_POLL_INTERVAL = "THROTTLING_API_POLL_INTERVAL"
        @JvmStatic
        val THROTTLING_API_STOP_ON_FAILURE = "THROTTLING_API_STOP_ON_FAILURE"

        // Returns null if the interval or URLs are missing, if there are fewer URLs than UTUrlType
        // entries, or if any URL fails to parse. Otherwise only the first entry-count URLs are
        // kept; e.g. an interval of 100 becomes 300.
        fun extractUploadThrottlingStrategy(conf: NativeConf): UploadThrottlingStrategy? {
            val urls = conf.arrayStringConfigurations[THROTTLING_API_URLS]
            // the poll interval is at least 300 ms
            val pollInterval = conf.numberConfigurations[THROTTLING_API_POLL_INTERVAL]?.let {
                maxOf(
                    300L, it.toLong()
                )
            }
            val stopOnFailure = conf.booleanConfigurations[THROTTLING_API_STOP_ON_FAILURE] ?: false

            // at least one url is required for each entry
            // of the enum (configuration and stats)
            if (pollInterval != null && urls != null && urls.size >= UTUrlType.values().size) {
                // Every URL is checked, including those that take later drops.
                urls.forEach {
                    if (it.toHttpUrlOrNull() == null) {
                        return null
                    }
                }

                return UploadThrottlingStrategy(
                    urls.take(UTUrlType.values().size),
                    pollInterval,
                    stopOnFailure
                )
            }

            return null
        }
    }

    /**
     * Inline lambda, so the message is only built when debug logging is enabled.
     */
    private inline fun logDebug(message: () -> String) {
        val scopes = arrayOf(LogScope.HTTP)
        val level = LogLevel.DEBUG
        if (Logger.shouldLog(level)) {
            val log = Logger.logBuilder.makeFullLog(level, message(), null, scopes)
            Logger.sink.write(level, "[DNA]", log)
        }
    }

    internal fun buildJob(): Job {
        return GlobalScope.launch(context + dispatcher) {
            logDebug { "[UPLOAD-TROT] UploadThrottler started" }
            while (true) {
                delay(strat.pollIntervalMs)
                if (!isActive) {
                    break
                }
                if (!poll()) {
                    break
                }
            }
            logDebug { "[UPLOAD-TROT] Shutdown with Peer-Agent" }
        }
    }

    @Synchronized
    override fun close() {
        // Does nothing if start was never called, since job is still null.
        job?.cancel()
    }

    internal suspend fun poll(): Boolean {
        try {
            logDebug { "[UPLOAD-TROT] Starting poll" }
            // A null result or a missing CONFIG/STATS entry throws through !!, and the catch block
            // counts it as a failed poll.
            val result = poller.poll()!!
            logDebug { "[UPLOAD-TROT] Poll successful, forwarding to PA" }

            // Forward to Peer-Agent
            uploadThrottlingHandler.pushThrottlingData(result[UTUrlType.CONFIG]!!, result[UTUrlType.STATS]!!)
            return true
        } catch (e: Exception) {
            pollFailedCount.increment()
            logDebug { "[UPLOAD-TROT] Polling failed with ${e.message}" }

            // False stops the loop in buildJob only when stopOnFailure is set; otherwise polling
            // goes on after failures.
            return !strat.stopOnFailure
        }
    }

    override fun start() {
        job = buildJob()
    }

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        // getAndSet(0) reads and resets in one step, so each payload reports only the failures
        // since the previous one.
        statsPayload.put(STAT_FIELD_API_CALL_FAILED_COUNT, pollFailedCount.getAndSet(0))
    }
}
