/*
 * Turns battery state into a ThreatLevel and switches P2P off or on through
 * AdaptiveResourceHandler when that level moves into HIGH or back to LOW. Each watch() reads four
 * values from BatteryService, classifies them in determineThreatLevelFromBatteryState, stores the
 * result for appendStatsAnalytics and compares it with the peerPoolActive flag. The flag makes
 * suspendP2P and activeP2P go out only on a change rather than on every poll.
 */
package io.dravoza.dna.core.monitoring

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.system.BatteryService
import io.dravoza.dna.core.utils.getOrInsertJSONObject

import org.json.JSONObject

@DnaBean
class BatteryWatcher(
        private val batteryService: BatteryService,
        private val adaptiveResourceHandler: AdaptiveResourceHandler,
        private val actionThreshold: Int,
        private val killThreshold: Int,
        private val ignorePlugged: Boolean,
        private val killInPowerSaveMode: Boolean,
        private val killInLowBattery: Boolean,
        private var peerPoolActive: Boolean = true
) : Watcher {

    /**
     * Stays LOW until the first watch(), so stats written before that report LOW.
     */
    private var currentThreatLevel = ThreatLevel.LOW

    init {
        val scopes = arrayOf(LogScope.WATCHDOG)
        val level = LogLevel.DEBUG
        if (Logger.shouldLog(level)) {
            val fullLog = Logger.logBuilder.makeFullLog(level, "BatterWatcher started", null, scopes)
            Logger.sink.write(level, "[DNA]", fullLog)
        }
    }

    /**
     * Reports the level stored by the last watch(); it does not read the battery again.
     */
    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        statsPayload
                .getOrInsertJSONObject("native","watchdog", "batteryWatcher")
                .put("threatLevel", currentThreatLevel)
    }

    override fun watch(): ThreatLevel {
        currentThreatLevel = determineThreatLevelFromBatteryState()

        // Only HIGH suspends and only LOW reactivates; CRITICAL changes nothing, so an active pool
        // stays active at CRITICAL, and a HIGH, CRITICAL, LOW sequence sends one suspend and one
        // activate.
        if (peerPoolActive && currentThreatLevel == ThreatLevel.HIGH) {
            adaptiveResourceHandler.suspendP2P()
            peerPoolActive = false
        } else if (!peerPoolActive && (currentThreatLevel == ThreatLevel.LOW)) {
            adaptiveResourceHandler.activeP2P()
            peerPoolActive = true
        }
        return currentThreatLevel
    }

    internal fun determineThreatLevelFromBatteryState(): ThreatLevel {
        val isPlugged = batteryService.isPlugged()
        val isPowerSaveModeOn = batteryService.isPowerSaveModeOn()
        val isLowBattery = batteryService.isLowBattery()
        val batteryLevel = batteryService.getBatteryLevel()

        // The first matching branch wins, so being plugged (unless ignorePlugged) gives LOW before
        // power save or low battery are checked. With actionThreshold 30 and killThreshold 10:
        // level 50 gives LOW, 30 gives LOW, 20 gives HIGH, 5 gives CRITICAL.
        val threatLevel = when {
            isPlugged && !ignorePlugged -> ThreatLevel.LOW
            isPowerSaveModeOn && killInPowerSaveMode -> ThreatLevel.CRITICAL
            isLowBattery && killInLowBattery -> ThreatLevel.CRITICAL
            actionThreshold <= batteryLevel && Int.MAX_VALUE >= batteryLevel -> ThreatLevel.LOW
            killThreshold <= batteryLevel && actionThreshold >= batteryLevel -> ThreatLevel.HIGH
            else -> ThreatLevel.CRITICAL
        }

        val scopes = arrayOf(LogScope.WATCHDOG)
        val level = LogLevel.DEBUG
        if (Logger.shouldLog(level)) {
            val fullLog = Logger.logBuilder.makeFullLog(level, "Battery -> batteryLevel:$batteryLevel isPlugged:$isPlugged isPowerSaveModeOn:$isPowerSaveModeOn isLowBattery:$isLowBattery threatLevel:$threatLevel", null, scopes)
            Logger.sink.write(level, "[DNA]", fullLog)
        }

        return threatLevel
    }
}
