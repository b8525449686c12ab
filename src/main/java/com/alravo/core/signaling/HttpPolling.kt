/*
 * Carries a signaling session over plain HTTP. poll keeps one request outstanding, and its
 * PollCallback starts the next one, while flush posts all queued messages as one JSON array. The
 * open, closed and flushing flags are volatile because the request callbacks write them. Once
 * closed is set, poll sends no more requests.
 */
package com.alravo.core.signaling

import com.alravo.core.utils.HttpClientBase
import com.alravo.core.utils.JsonParser
import com.alravo.core.utils.toJson
import f8.g_2
import gh.a0_2
import gh.b0_2
import gh.c0_2
import gh.e_2
import gh.f_2
import gh.x_2
import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

class HttpPolling(addr: String) {

    @Volatile
    var open: Boolean = false

    @Volatile
    var closed: Boolean = false

    /**
     * Consecutive poll failures; PollCallback resets it to 0 on every successful response.
     */
    var retryCount: Int = 0

    @Volatile
    private var flushing = false
    var listener: PollingListener? = null
    private var pollCall: e_2? = null
    /**
     * Thread-safe queue that flush drains into a single request body.
     */
    private val pendingMessages = ConcurrentLinkedQueue<Map<String, Any>>()

    // websocket address turned into its http(s) counterpart
    private var httpAddr =
        if (addr.startsWith("wss")) addr.replaceFirst(Regex("^wss"), "https") else addr.replaceFirst(
            Regex("^ws"),
            "http"
        )

    // timeouts disabled, no automatic retry on connection failure
    private val httpClient = HttpClientBase.getInstance()
        .F()
        .d(0, TimeUnit.MILLISECONDS).R(0, TimeUnit.MILLISECONDS).e(0, TimeUnit.MILLISECONDS)
        .S(false)
        .c()

    fun close() {
        // Does nothing unless open, so repeated calls, or a call before the hello reply, neither
        // cancel nor notify again.
        if (open) {
            closed = true
            open = false
            pollCall?.cancel()
            listener?.onClose()
        }
    }

    fun flush() {
        val msgArray = g_2()
        pendingMessages.forEach {
            // Each queued map becomes one JSON element, so two queued maps are sent as a
            // two-element array.
            msgArray.D(JsonParser.gson.z(it))
        }
        flushing = true
        pendingMessages.clear()
        val request = buildRequest(hello = false, withBody = true, payload = msgArray.toJson()!!)
        httpClient.c(request).v0(object : f_2 {
            override fun onFailure(call: e_2, e: IOException) {
                flushing = false
                if (call.n0()) {
                    return
                }
            }

            override fun onResponse(call: e_2, response: c0_2) {
                response.close()
                flushing = false
                // Messages queued while this request was in flight are sent by a follow-up flush,
                // which chains sends one after another.
                if (pendingMessages.isNotEmpty()) {
                    flush()
                }
            }
        })
    }

    private fun buildRequest(hello: Boolean, withBody: Boolean, payload: String): a0_2 {
        var url = httpAddr
        // "&hello" is appended as is, so httpAddr must already contain a query string.
        if (hello) url += "&hello"
        val builder = a0_2.a_2()
            .k(url)
        if (withBody) {
            builder.h(b0_2.c(x_2.f("application/json; charset=utf-8"), payload))
        }
        return builder.b()
    }

    companion object {
        /**
         * Sends one request without a body; PollCallback calls poll again when it completes, and
         * pollCall keeps the call so close can cancel it.
         */
        fun poll(polling: HttpPolling) {
            if (polling.closed) {
                return
            }

            val request = polling.buildRequest(false, false, "")
            val call = polling.httpClient.c(request)
            call.v0(PollCallback(polling))
            polling.pollCall = call
        }
    }
}
