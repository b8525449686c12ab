/*
 * Drives the long-poll loop. Each response resets the retry count and issues the next poll before
 * parsing, then passes the decoded JSON array to the listener. On an open session, failures
 * re-poll while retryCount is 0 to 3, four retries, and the fifth consecutive failure reports an
 * error.
 */
package com.alravo.core.signaling

import com.alravo.core.utils.JsonParser
import f8.g_2
import gh.c0_2
import gh.e_2
import gh.f_2
import java.io.IOException

class PollCallback(
    private val polling: HttpPolling
): f_2 {

    override fun onFailure(call: e_2, e: IOException) {
        if (call.n0()) {
            return
        }
        // Failures while the session is not open are dropped without notice.
        if (polling.open) {
            // retry the poll a few times before reporting the error
            if (polling.retryCount <= 3) {
                polling.retryCount += 1
                HttpPolling.poll(polling)
                return
            }
            polling.open = false
            polling.listener?.onError(e)
        }
    }

    override fun onResponse(call: e_2, response: c0_2) {
        polling.retryCount = 0
        HttpPolling.poll(polling)
        response.a()?.string()?.let { text ->
            JsonParser.instance.fromJson(text, g_2::class.java)?.let { arr ->
                polling.listener?.onMessage(arr)
            }
        }
    }
}
