/*
 * Forwards resource-control signals to script code by passing fixed JavaScript call strings to the
 * CallExecutor, each after an optional debug log under the WATCHDOG scope. BatteryWatcher uses it
 * to suspend and reactivate P2P, and CpuWatcher to report high peer-pool load. The handler keeps
 * no state, so repeated calls each send the statement again.
 */
package io.dravoza.dna.core.monitoring

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.CallExecutor
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger

@DnaBean
class AdaptiveResourceHandler(private val callExecutor: CallExecutor) {

    fun activeP2P() {
        val scopes = arrayOf(LogScope.WATCHDOG)
        val level = LogLevel.DEBUG
        // The log text is built only when debug logging is enabled; the script call below runs
        // whatever the log level.
        if (Logger.shouldLog(level)) {
            val fullLog = Logger.logBuilder.makeFullLog(level, "Enable P2P", null, scopes)
            Logger.sink.write(level, "[DNA]", fullLog)
        }
        // The statement is fixed text with no arguments, so no caller data reaches the script.
        callExecutor.execute("Panama.activeP2P();")
    }

    fun p2pCacheHigh() {
        val scopes = arrayOf(LogScope.WATCHDOG)
        val level = LogLevel.DEBUG
        if (Logger.shouldLog(level)) {
            val fullLog = Logger.logBuilder.makeFullLog(level, "P2PCacheHigh event", null, scopes)
            Logger.sink.write(level, "[DNA]", fullLog)
        }
        callExecutor.execute("Panama.p2pCacheHigh();")
    }

    fun peerPoolHigh() {
        val scopes = arrayOf(LogScope.WATCHDOG)
        val level = LogLevel.DEBUG
        if (Logger.shouldLog(level)) {
            val fullLog = Logger.logBuilder.makeFullLog(level, "PeerPoolHigh event", null, scopes)
            Logger.sink.write(level, "[DNA]", fullLog)
        }
        // Sent by CpuWatcher on every poll that yields HIGH, so it can arrive many times in a row.
        callExecutor.execute("Panama.peerPoolHigh();")
    }

    fun suspendP2P() {
        val scopes = arrayOf(LogScope.WATCHDOG)
        val level = LogLevel.DEBUG
        if (Logger.shouldLog(level)) {
            val fullLog = Logger.logBuilder.makeFullLog(level, "Disable P2P", null, scopes)
            Logger.sink.write(level, "[DNA]", fullLog)
        }
        callExecutor.execute("Panama.suspendP2P();")
    }
}
