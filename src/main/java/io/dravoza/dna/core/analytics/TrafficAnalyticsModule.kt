/*
 * Sends traffic analytics from a background coroutine that start() launches and close() cancels.
 * The loop waits the first delay from the sending sequence, sends, then waits the next delay. It
 * ends when the job is no longer active or the sequence runs out. Calling close() before start()
 * does nothing, because the job is still null.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.context.bean.AutoStartable
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.handleException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

@DnaBean
internal class TrafficAnalyticsModule(
    private val context: CoroutineContext,
    private val trafficAnalytics: TrafficAnalytics,
    private val trafficSendingSequence: Sequence<Long>
) : AutoStartable, AutoCloseable {

    private var trafficAnalyticsJob: Job? = null

    init {
        Logger.log(LogLevel.DEBUG, LogScope.ANALYTICS) { "TrafficAnalyticsModule started" }
    }

    override fun start() {
        trafficAnalyticsJob = GlobalScope.launch(context) {
            val ticker = Ticker(trafficSendingSequence)

            // The first send comes only after the first delay, not right at start.
            ticker.tick()

            while (true) {
                try {
                    trafficAnalytics.send()
                } catch (ex: Exception) {
                    // A failed send is handled and the loop goes on, so it does not stop later
                    // reports.
                    handleException(ex)
                }

                if (isActive && ticker.hasNext())
                    ticker.tick()
                else
                    break
            }
        }
    }

    override fun close() {
        trafficAnalyticsJob?.cancel()
    }
}
