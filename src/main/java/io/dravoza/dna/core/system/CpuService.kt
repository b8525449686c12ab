/*
 * Exposes the core count, CPU architecture and current usage, taken from a Cpu source and an
 * optional CpuObserver. It writes them into two analytics payloads: support data gets architecture
 * and core count, and stats data gets the measurement type and usage.
 */
package io.dravoza.dna.core.system

import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.utils.insert
import org.json.JSONObject

class CpuService(private val cpuObserver: CpuObserver?, private val cpu: Cpu = RuntimeCpu()) :
    AnalyticsReporter {

    /**
     * Lazy, so the Cpu source is asked once and the value is reused for every later payload.
     */
    val coreCount by lazy<Int> { cpu.getCoreCount() }

    /**
     * Names the measurement method from the observer's runtime type; a missing observer reports
     * "none".
     */
    val measurementType by lazy<String> {
        when (cpuObserver) {
            null -> "none"
            is CpuTopObserver -> "top"
            is CpuUpTimeObserver -> "upTime"
            is CpuProcStatObserver -> "procStat"
            else -> "unknown"
        }
    }

    /**
     * NaN when no observer is configured.
     */
    val usage: Double get() = cpuObserver?.usage ?: Double.NaN

    val architectureType: String get() = cpu.getArchitectureType()

    override fun appendSupportAnalytics(supportPayload: JSONObject) {
        supportPayload.insert("native", "device") {
            put("architecture", architectureType)
            put("coreCount", coreCount)
        }
    }

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        statsPayload.insert("native", "system", "cpu") {
            put("measurementType", measurementType)
            // Read once so the NaN check and the written value come from the same sample.
            val currentUsage = usage
            when {
                // Usage is left out when NaN; otherwise it is truncated, e.g. 37.9 is written as
                // 37.
                !currentUsage.isNaN() -> put("usage", currentUsage.toInt())
            }
        }
    }
}
