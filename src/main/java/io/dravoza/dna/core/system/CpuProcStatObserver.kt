/*
 * Samples per-core CPU time counters from /proc/stat on a background coroutine and publishes a
 * smoothed usage percentage. start launches the polling loop, which takes one baseline snapshot of
 * the counters. On each tick it diffs fresh counters against that snapshot, averages the per-core
 * percentages and passes the result through CpuGauge into an atomic value that usage reads. close
 * cancels the loop, and the job's completion hook closes the file.
 */
package io.dravoza.dna.core.system

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.utils.lineSequence
import io.dravoza.dna.core.utils.percentageOf
import io.dravoza.dna.core.utils.setAndGet
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext

@DnaBean
internal class CpuProcStatObserver(
    private val context: CoroutineContext,
    private val slidingWindowSize: Int,
    private val pollingDelay: Long,
    private val availableProcessors: Int = Runtime.getRuntime().availableProcessors()
) : CpuObserver {

    private var cpuObserverJob: Job? = null
    private val splitRegex = " +".toRegex()
    /**
     * Written by the polling coroutine and read by usage from other threads; it reads 0.0 until
     * the first tick finishes.
     */
    private val _usage = AtomicReference(0.0)

    private fun observer() = GlobalScope.launch(context) {

        val gauge = CpuGauge(slidingWindowSize)

        val reader = RandomAccessFile("/proc/stat", "r")
        // Closing on job completion releases the file whether the loop is cancelled or fails.
        coroutineContext[Job]?.invokeOnCompletion { reader.close() }

        // Baseline for the first diff; a core with no matching line starts from an all-zero
        // CoreMetrics.
        val previousProcStats = parseProcStatContent(reader.lineSequence()).toMutableList()

        while (isActive) {

            // A failed measurement leaves NaN here, and it still goes to the gauge before the
            // delay.
            var cpuUsage = Double.NaN

            try {
                cpuUsage = measureCpu(reader.lineSequence(), previousProcStats)
            } catch (e : Exception) {
                coroutineContext[CoroutineExceptionHandler]?.handleException(coroutineContext, e)
            }

            _usage.setAndGet(gauge.update(cpuUsage))

            // Always apply delay even on exception
            delay(pollingDelay)
        }
    }

    override fun close() {
        cpuObserverJob?.cancel()
    }

    override val usage: Double
        get() = _usage.get()

    /**
     * True only if /proc/stat opens and has at least one line; any exception gives false.
     */
    override fun isDeviceCompatible(): Boolean =
        try {
            RandomAccessFile("/proc/stat", "r").use { it.readLine() } != null
        } catch (_: Exception) {
            false
        }

    /**
     * Skips the aggregate first line and matches each core index to its cpuN line. set stores the
     * new sample and returns the old one, so the diff is taken and the snapshot advanced in one
     * step. A core with no line reuses its stored metrics. NaN percentages are dropped before
     * averaging, so if none remain the result is NaN.
     */
    internal fun measureCpu(lines: Sequence<String>, previousCoreMetrics: MutableList<CoreMetrics>): Double = lines
        .drop(1)
        .take(availableProcessors)
        .filter { it.startsWith("cpu") }
        .let { coreLines ->
            (0 until availableProcessors)
                .asSequence()
                .map { i ->
                    coreLines.mapNotNull { parseCoreLine(i, it) }.firstOrNull() ?: previousCoreMetrics[i]
                }
                .mapIndexed { i, latest ->
                    latest
                            .minus(previousCoreMetrics.set(i, latest))
                            .run { used.percentageOf(total) }
                }
        }.filter { !it.isNaN() }.average()

    /**
     * Splitting on runs of spaces and dropping the label, then mapping non-numeric fields to 0 and
     * padding to ten, turns "cpu0 5 6" into CoreMetrics(5, 6, 0, …). Fields after the tenth are
     * ignored.
     */
    internal fun parseCoreLine(index: Int, it: String): CoreMetrics? {

        if (!it.startsWith("cpu$index")) return null

        return splitRegex.split(it)
                .asSequence()
                .drop(1)
                .map { metric -> metric.toLongOrNull() ?: 0L }
                .toMutableList()
                .apply { while (size < 10) add(0) }
                .run {
                    CoreMetrics(
                            this[0], this[1], this[2], this[3],
                            this[4], this[5], this[6], this[7],
                            this[8], this[9]
                    )
                }
    }

    /**
     * Selects lines as measureCpu does, but a core with no line gets default(index) instead of a
     * stored value.
     */
    internal fun parseProcStatContent(lines: Sequence<String>, default: (Int) -> CoreMetrics = { CoreMetrics() }) = lines
            .drop(1)
            .take(availableProcessors)
            .filter { it.startsWith("cpu") }
            .let { coreLines ->
                (0 until availableProcessors)
                        .asSequence()
                        .map { index -> coreLines.mapNotNull { parseCoreLine(index, it) }.firstOrNull() ?: default(index) }

            }

    override fun start() {
        // close can cancel only the job stored here.
        cpuObserverJob = observer()
    }
}
