/*
 * Turns finished transfers into a bandwidth estimate. Each onTransferEnd call converts one
 * transfer's bytes and duration into a bits-per-second sample and adds it to a sliding percentile.
 * Once the running totals of time or bytes pass a threshold, the chosen percentile is sent to the
 * listener on a coroutine. The totals only grow, so every later sample also triggers a report.
 * close cancels the shared supervisor job, which cancels notifications still pending.
 */
package io.dravoza.dna.core.http.bandwidth

import io.dravoza.dna.core.BandwidthListener
import io.dravoza.dna.core.context.config.Configurations
import io.dravoza.dna.core.error.ErrorAggregator
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.math.sqrt

internal class BandwidthMeter(
    private val errorAggregator: ErrorAggregator,
    private val bandwidthListener: BandwidthListener,
    private val context: CoroutineContext,
    var percentile: Float = Configurations.BITRATE_ESTIMATOR_PERCENTILE.defaultValue,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : AutoCloseable {
    private var totalBytesTransferred: Long = 0
    private var totalElapsedTimeMs: Long = 0
    private val supervisor = SupervisorJob()
    private val slidingPercentile: SlidingPercentile = SlidingPercentile()

    private fun notifyBandwidthSample(estimatedBandwidth: Long) {
        // The supervisor is the parent job, so a failing listener call does not cancel other
        // notifications, and close() can cancel them all at once.
        GlobalScope.launch(context + supervisor + dispatcher) {
            bandwidthListener.onBandwidthChange(estimatedBandwidth)
        }
    }

    override fun close() {
        supervisor.cancel()
    }

    /**
     * Guards the running totals and slidingPercentile, since response bodies may close on
     * different threads.
     */
    @Synchronized
    fun onTransferEnd(
        bytesTransferred: Long,
        elapsedTimeMs: Long
    ) {
        try {
            totalBytesTransferred += bytesTransferred
            totalElapsedTimeMs += elapsedTimeMs

            // A zero-duration transfer still adds to the totals but yields no sample, which avoids
            // dividing by zero.
            if (elapsedTimeMs > 0) {
                // Integer math runs before toFloat; for example, 1,000,000 bytes in 2000 ms gives
                // 1,000,000 * 8000 / 2000 = 4,000,000 bits per second.
                val bitsPerSecond = (bytesTransferred * 8000 / elapsedTimeMs).toFloat()
                // Larger transfers weigh more in the percentile estimate
                val weight = sqrt(bytesTransferred.toDouble()).toInt()
                slidingPercentile.addSample(
                    weight,
                    bitsPerSecond
                )

                // The thresholds apply to cumulative totals: a single 600 KB first transfer
                // already passes 524,288 bytes and produces a report.
                if (totalElapsedTimeMs >= ELAPSED_MILLIS_FOR_ESTIMATE || totalBytesTransferred >= BYTES_TRANSFERRED_FOR_ESTIMATE) {
                    val estimatedBandwidth = slidingPercentile.getPercentile(percentile)

                    Logger.debug(
                        { "[BANDWIDTH] weight:$weight bitsPerSecond:${bitsPerSecond.toLong()} estimatedBandwidth:${estimatedBandwidth.toLong()}" },
                        LogScope.MISC
                    )

                    notifyBandwidthSample(
                        if (estimatedBandwidth.isNaN()) {
                            NO_ESTIMATE
                        } else {
                            estimatedBandwidth.toLong()
                        }
                    )
                }
            }
        } catch (e: Exception) {
            // Errors go to the aggregator instead of propagating to the caller, which is closing a
            // response body.
            errorAggregator.error(e)
        }
    }

    companion object {
        private const val NO_ESTIMATE: Long = -1
        private const val BYTES_TRANSFERRED_FOR_ESTIMATE = 512 * 1024
        private const val ELAPSED_MILLIS_FOR_ESTIMATE = 2000
    }
}
