/*
 * Classifies CPU usage from CpuService into a ThreatLevel on each watch() and sends peerPoolHigh
 * whenever the level is HIGH. Unlike BatteryWatcher it keeps no on/off flag, so the signal repeats
 * on every HIGH poll and CRITICAL sends nothing. The latest level lives in an AtomicReference, so
 * appendStatsAnalytics on another thread sees the most recently stored value.
 */
package io.dravoza.dna.core.monitoring

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.system.CpuService
import io.dravoza.dna.core.utils.getOrInsertJSONObject
import io.dravoza.dna.core.utils.setAndGet

import java.util.concurrent.atomic.AtomicReference

import org.json.JSONObject

@DnaBean
class CpuWatcher(private val cpuService: CpuService, private val adaptiveResourceHandler: AdaptiveResourceHandler, private val actionThreshold: Double, private val killThreshold: Double) : Watcher {
    /**
     * Holds LOW until the first watch(), so stats written earlier report LOW.
     */
    private var currentThreatLevel = AtomicReference(ThreatLevel.LOW)

    init {
        val scopes = arrayOf(LogScope.WATCHDOG)
        val level = LogLevel.DEBUG
        if (Logger.shouldLog(level)) {
            val fullLog = Logger.logBuilder.makeFullLog(level, "CpuWatcher(${cpuService.measurementType}) started", null, scopes)
            Logger.sink.write(level, "[DNA]", fullLog)
        }
    }

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        statsPayload.getOrInsertJSONObject("native", "watchdog", "cpuWatcher").put("threatLevel", currentThreatLevel.get())
    }

    override fun watch(): ThreatLevel {
        val threatLevel = determineThreatLevelFromCpuState()

        if (threatLevel == ThreatLevel.HIGH) {
            adaptiveResourceHandler.peerPoolHigh()
        }

        return currentThreatLevel.setAndGet(threatLevel)
    }

    internal fun determineThreatLevelFromCpuState(): ThreatLevel {
        val cpuUsage = cpuService.getUsage()

        val threatLevel = when {
            // NaN fails every comparison, so it must be tested first or it would fall through to
            // CRITICAL. With actionThreshold 0.5 and killThreshold 0.8: 0.3 gives LOW, 0.5 gives
            // LOW because the LOW branch matches first at equality, 0.7 gives HIGH, 0.9 gives
            // CRITICAL.
            cpuUsage.isNaN() -> ThreatLevel.UNKNOWN
            -Double.MAX_VALUE <= cpuUsage && actionThreshold >= cpuUsage -> ThreatLevel.LOW
            actionThreshold <= cpuUsage && killThreshold >= cpuUsage -> ThreatLevel.HIGH
            else -> ThreatLevel.CRITICAL
        }

        val scopes = arrayOf(LogScope.WATCHDOG)
        val level = LogLevel.DEBUG
        if (Logger.shouldLog(level)) {
            val fullLog = Logger.logBuilder.makeFullLog(level, "Cpu -> usage:$cpuUsage threatLevel:$threatLevel", null, scopes)
            Logger.sink.write(level, "[DNA]", fullLog)
        }

        return threatLevel
    }
}
