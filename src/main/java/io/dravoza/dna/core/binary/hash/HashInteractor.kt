/*
 * Exposes a hashing call to JavaScript and reports hashing statistics. forge looks up stored
 * binary data by id and hashes its chunks on a background coroutine. It then passes the result to
 * the hash handler, or passes a fixed failure value if anything throws. appendStatsAnalytics reads
 * and resets the counters that successful hashes build up, and close cancels outstanding hash jobs
 * through the shared supervisor.
 */
package io.dravoza.dna.core.binary.hash

import android.webkit.JavascriptInterface
import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.binary.store.BinaryDataStore
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.PanamaInteractor
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.getOrInsertJSONObject
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

@DnaBean
internal class HashInteractor constructor(
    private val hashHandler: HashHandler,
    private val binaryDataStore: BinaryDataStore,
    private val dnaCoroutineContext: CoroutineContext,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default
) : PanamaInteractor, AnalyticsReporter, AutoCloseable {

    /**
     * This is the parent of every forge coroutine, so close can cancel them together. Because it
     * is a SupervisorJob, one failing hash does not cancel the others.
     */
    private val supervisor = SupervisorJob()
    /**
     * These counters build up between stats reports. appendStatsAnalytics reads each one with
     * getAndSet(0), so each report covers only the time since the previous one.
     */
    private val hashCheckCounter = AtomicInteger(0)
    private val byteHashed = AtomicLong(0)
    private val timeSpentHashing = AtomicLong(0)

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        val hashJson = statsPayload.getOrInsertJSONObject("native", "binaryData", "hash")
        hashJson.put("timeSpentHashing", timeSpentHashing.getAndSet(0))
        hashJson.put("byteHashed", byteHashed.getAndSet(0))
        hashJson.put("hashCheckCount", hashCheckCounter.getAndSet(0))
    }

    override fun close() {
        supervisor.cancel()
    }

    /**
     * The call returns at once, and the result arrives later through hashHandler.onHashForged.
     */
    @JavascriptInterface
    fun forge(binaryDataId: String, size: Int) {
        GlobalScope.launch(dnaCoroutineContext + supervisor + dispatcher) {
            try {
                // A missing id throws here and is handled by the catch below, in the same way as a
                // hash failure.
                val binaryData = binaryDataStore[binaryDataId]!!
                // The measured milliseconds cover both the hashing and the onHashForged callback.
                val startTime = System.currentTimeMillis()
                hashHandler.onHashForged(binaryDataId, size, HashFunction.computeHash(binaryData.chunks, size))

                val duration = System.currentTimeMillis() - startTime

                Logger.dLog(
                    LogScope.BINARY, LogScope.JS,
                    msg = "[HASH] Hash completed -> binaryData:$binaryData duration:$duration"
                )

                // Stats change only on success. The byte count uses the size the caller passed,
                // not a measured length.
                hashCheckCounter.incrementAndGet()
                byteHashed.addAndGet(size.toLong())
                timeSpentHashing.addAndGet(duration)
            } catch (e: Exception) {

                Logger.dLog(
                    LogScope.BINARY, LogScope.JS,
                    msg = "[HASH] Hash failed -> id:$binaryDataId", error = e
                )

                // The caller still receives a callback on failure, with a fixed value in place of
                // a hash.
                hashHandler.onHashForged(binaryDataId, size, -0x80000000)

                // After the callback, the error is forwarded to a CoroutineExceptionHandler if the
                // context has one.
                coroutineContext[CoroutineExceptionHandler]?.handleException(coroutineContext, e)
            }
        }
    }

    override fun name(): String = "HashInteractor"
}
