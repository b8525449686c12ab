/*
 * Measures this process's CPU percentage by running top in a shell and parsing the row whose first
 * column is the process id. start() launches a coroutine that polls on a fixed delay, feeds each
 * reading into a CpuGauge sliding window and stores the gauge result in an atomic reference, which
 * usage reads from any thread. close() cancels that coroutine.
 */
package io.dravoza.dna.core.system

import android.os.Process
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.utils.execute
import io.dravoza.dna.core.utils.setAndGet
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
class CpuTopObserver(
    private val context: CoroutineContext,
    private val slidingWindowSize: Int,
    private val pollingDelay: Long,
    processId: Int = Process.myPid()
) : CpuObserver {

    private var cpuObserverJob: Job? = null
    /**
     * Matched with a trailing space so that pid 12 does not match a row starting "123".
     */
    private val processLinePrefix = processId.toString()
    private val splitRegex = Regex(" +")

    /**
     * top runs two iterations one second apart, so the call blocks for roughly that long.
     */
    @Throws(IOException::class)
    private fun measureCpuUsage(): Double = execute(
        "sh",
        "-c",
        "top -m 1000 -d 1 -n 2 -o PID,%CPU"
    ) { parseTopOutput(it) }

    private fun observer() = GlobalScope.launch(context) {
        val gauge = CpuGauge(slidingWindowSize)
        while (isActive) {
            // A failed run is passed to the context's exception handler, if one is present, and
            // counted as a NaN sample instead of ending the loop.
            val measuredUsage = try {
                measureCpuUsage()
            } catch (e: Exception) {
                coroutineContext[CoroutineExceptionHandler]?.handleException(coroutineContext, e)
                Double.NaN
            }
            _usage.setAndGet(gauge.update(measuredUsage))
            delay(pollingDelay)
        }
    }

    /**
     * Holds 0.0 until the first poll completes.
     */
    private val _usage = AtomicReference<Double>(0.0)

    override val usage: Double get() = _usage.get()

    /**
     * Runs one synchronous measurement and treats any exception or unparsable output as
     * incompatible.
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
     * With columns PID,%CPU, a row "1234 5.5" splits into ["1234", "5.5"], and dropping the pid
     * yields 5.5; a non-numeric value gives null.
     */
    internal fun parseProcessLine(line: String): Double? {
        return if (line.startsWith("$processLinePrefix ")) {
            splitRegex.split(line, 0).asSequence().drop(1).firstOrNull()?.toDoubleOrNull()
        } else {
            null
        }
    }

    /**
     * Uses the last matching process line; NaN when none matches.
     */
    internal fun parseTopOutput(lines: Sequence<String>): Double {
        // Lines are trimmed first because top pads its columns.
        return lines
            .map { it.trim() }
            .mapNotNull { parseProcessLine(it) }
            .lastOrNull()
            ?: Double.NaN
    }
}
