/*
 * Answers public analytics requests. It asks the AnalyticsHandler for its figures and passes the
 * cdn, p2p and upload values through setIfBigger with their own atomic counters. It then reports
 * the results, the current state and the peer count to the caller's callback.
 */
package io.dravoza.dna.core.analytics

import android.webkit.ValueCallback
import io.dravoza.dna.core.InformationCallback
import io.dravoza.dna.core.context.state.StateManager
import io.dravoza.dna.core.utils.setIfBigger
import io.dravoza.dna.core.utils.toJsonObject
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import java.util.concurrent.atomic.AtomicLong

internal class AnalyticsService(
    private val stateManager: StateManager,
    private val cdnAnalyticsReporter: CdnAnalyticsReporter,
    private val analyticsHandler: AnalyticsHandler
) : AutoCloseable {

    private val supervisor: Job = SupervisorJob()

    /**
     * The counters hold figures between calls and each starts at 0.
     */
    private val latestCdn = AtomicLong(0)
    private val latestDna = AtomicLong(0)
    private val latestUpload = AtomicLong(0)

    override fun close() {
        supervisor.cancel()
    }

    fun getPublicAnalytics(informationCallback: InformationCallback) {
        analyticsHandler.getPublicAnalytics(ValueCallback { result ->
            result.toJsonObject().apply {
                // optLong gives 0 when the key is missing.
                val cdn = setIfBigger(latestCdn, optLong("cdn"))
                val dna = setIfBigger(latestDna, optLong("p2p"))
                val upload = setIfBigger(latestUpload, optLong("upload"))
                // The peer count is 0 when the key is missing.
                val peers = optInt("peers", 0)

                // The reported cdn value adds the reporter's totalCdn, for example 500 plus a
                // totalCdn of 200 gives 700.
                informationCallback.onInformation(stateManager.currentState, cdn + cdnAnalyticsReporter.totalCdn, dna, upload, peers)
            }
        })
    }
}
