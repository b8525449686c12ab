/*
 * Periodically asks the router backend for the availability zone of a content id and stores it in
 * the DnaCoroutineContext of the running coroutine. start launches a coroutine that loops on the
 * ticker; each pass builds a POST request, executes it through callFactory and parses a 200
 * response. close cancels that coroutine.
 */
package io.dravoza.dna.core.backend

import io.dravoza.dna.core.analytics.Ticker
import io.dravoza.dna.core.context.DnaCoroutineContext
import io.dravoza.dna.core.context.bean.AutoStartable
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.context.loader.parseAvailabilityZone
import io.dravoza.dna.core.http.circuitbreaker.InvalidResponseBodyException
import io.dravoza.dna.core.http.circuitbreaker.UnexpectedResponseCodeException
import io.dravoza.dna.core.http.circuitbreaker.executeHttpRequest
import io.dravoza.dna.core.utils.loadBodyString

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import okhttp3.Call

import org.json.JSONObject

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

@DnaBean
class AvailabilityZoneRefresher(
    private val callFactory: Call.Factory,
    private val ticker: Ticker,
    private val delaySequence: Sequence<Long>,
    private val dravozaKey: String,
    private val contentId: String,
    private val context: CoroutineContext
) : AutoCloseable, AutoStartable {

    /**
     * Set only by start, so close before start does nothing.
     */
    private var refresherJob: Job? = null

    override fun close() {
        refresherJob?.cancel()
    }

    internal suspend fun refreshAvailabilityZone() {
        // When getOrNull yields null, the update is skipped and the previously stored zone stays.
        callFactory.executeHttpRequest(
            delaySequence,
            buildAvailabilityZoneRequest(dravozaKey, contentId)
        ) { response ->
            when (response.code()) {
                200 -> {
                    val bodyString = response.loadBodyString()
                    // The raw body is kept in the wrapping exception's message so a malformed
                    // payload can be inspected.
                    try {
                        JSONObject(bodyString).parseAvailabilityZone()
                    } catch (exception: Exception) {
                        throw InvalidResponseBodyException(
                            message = "$response, body=$bodyString",
                            cause = exception
                        )
                    }
                }

                else -> {
                    throw UnexpectedResponseCodeException(message = response.toString())
                }
            }
        }
            .getOrNull()
            ?.let { availabilityZone ->
                coroutineContext[DnaCoroutineContext]?.updateAvailabilityZone(availabilityZone)
            }

    }

    internal fun refreshJob(): Job {
        // The body runs at least once: it calls ticker.tick(), refreshes, and repeats only while
        // not cancelled and the ticker reports another tick.
        return GlobalScope.launch(context) {
            // Refresh on every tick until cancelled or the ticker runs out
            do {
                ticker.tick()
                refreshAvailabilityZone()
            } while (isActive && ticker.hasNext())
        }
    }

    override fun start() {
        refresherJob = refreshJob()
    }
}
