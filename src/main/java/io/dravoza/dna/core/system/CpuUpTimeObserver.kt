/*
 * Estimates CPU usage from the system load average reported by uptime, scaled to a percentage of
 * all processors. The polling loop mirrors the top-based observer: start() launches a coroutine
 * that feeds each reading into a CpuGauge window and stores the result atomically for usage, and
 * close() cancels it.
 */
package io.dravoza.dna.core.system

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.utils.execute
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext

@DnaBean
class CpuUpTimeObserver(
    private val context: CoroutineContext,
    private val slidingWindowSize: Int,
    private val pollingDelay: Long,
    private val availableProcessors: Int = Runtime.getRuntime().availableProcessors()
) : CpuObserver {

    private var cpuObserverJob: Job? = null

    @Throws(IOException::class)
    private fun measureCpuUsage(): Double = execute(
        "uptime"
    ) { parseUpTimeOutput(it) }.let { cpuUsage ->
        if (!cpuUsage.isNaN()) cpuUsage * 100 / availableProcessors else Double.NaN
    }

    private fun observer() = GlobalScope.launch(context) {
        val gauge = CpuGauge(slidingWindowSize)
        // Exceptions become NaN samples, so the loop keeps polling until cancelled.
        while (isActive) {
            val measuredUsage = try {
                measureCpuUsage()
            } catch (e: Exception) {
                coroutineContext[CoroutineExceptionHandler]?.handleException(coroutineContext, e)
                Double.NaN
            }
            _usage.set(gauge.update(measuredUsage))
            delay(pollingDelay)
        }
    }

    private val _usage = AtomicReference<Double>(0.0)

    override val usage: Double get() = _usage.get()

    /**
     * Compatible only if one uptime run parses to a number.
     */
    override fun isDeviceCompatible(): Boolean {
        return try {
            !measureCpuUsage().isNaN()
        } catch (e: Exception) {
            false
        }
    }

    override fun start() {
        cpuObserverJob = observer()
    }

    override fun close() {
        cpuObserverJob?.cancel()
    }

    /**
     * For "... load average: 0.50, 0.40, 0.30", the pieces reversed are 0.30, 0.40, 0.50, so
     * dropping two yields 0.50, the first of the three averages.
     */
    internal fun parseUpTimeLine(line: String): Double? {
        // Third field counted from the end of the line
        return line.split(':', ',').reversed().asSequence().drop(2).firstOrNull()?.toDoubleOrNull()
    }

    internal fun parseUpTimeOutput(lines: Sequence<String>): Double {
        // Only the first output line is read; empty output gives NaN.
        return lines.firstOrNull()?.let { parseUpTimeLine(it) } ?: Double.NaN
    }
}
