/*
 * Runs analytics sending as one coroutine launched by start(): support analytics are sent once,
 * then every periodic analytics source is sent on each tick of a ticker built from the sending
 * sequence, then end-of-session analytics are sent. close() cancels that coroutine. Each send has
 * its own catch that passes the exception to handleException, so one failing source does not stop
 * the others or end the loop.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.context.bean.AutoStartable
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.handleException
import kotlinx.coroutines.Job
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

@DnaBean
internal class AnalyticsModule(
    private val context: CoroutineContext,
    private val periodicAnalytics: List<PeriodicAnalytics>,
    private val supportAnalytics: SupportAnalytics,
    private val endSessionAnalytics: EndSessionAnalytics,
    private val analyticsSendingSequence: Sequence<Long>
) : AutoStartable, AutoCloseable {

    /**
     * Null until start() runs, so close() before start() does nothing.
     */
    private var analyticsJob: Job? = null

    init {
        val level = LogLevel.DEBUG
        // The log message is only built when DEBUG output is enabled.
        if (Logger.shouldLog(level)) {
            val log = Logger.logBuilder.makeFullLog(
                level,
                "AnalyticsModule start with ${periodicAnalytics.size} type of periodic analytics",
                null,
                arrayOf(LogScope.ANALYTICS)
            )
            Logger.sink.write(level, "[DNA]", log)
        }
    }

    override fun close() {
        analyticsJob?.cancel()
    }

    override fun start() {
        analyticsJob = GlobalScope.launch(context) {
            try {
                try {
                    supportAnalytics.send()
                } catch (exception: Exception) {
                    handleException(exception)
                }

                // The ticker is created inside the coroutine after support analytics, so the
                // schedule starts after that first send.
                val ticker = Ticker(analyticsSendingSequence)

                // Because this is a do-while, the periodic sources are sent at least once after
                // the first tick. The loop repeats only while the coroutine is not cancelled and
                // the ticker reports more values.
                do {
                    ticker.tick()
                    periodicAnalytics.forEach {
                        try {
                            it.send()
                        } catch (exception: Exception) {
                            handleException(exception)
                        }
                    }
                } while (isActive && ticker.hasNext())
            } finally {
                // End-of-session analytics are sent however the periodic loop ends
                try {
                    endSessionAnalytics.send()
                } catch (exception: Exception) {
                    handleException(exception)
                }
            }
        }
    }
}
