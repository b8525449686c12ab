/*
 * Handles the reply to the hello request of an HttpPolling session. A failure marks the session
 * closed and reports the error unless n0() is true. A response marks it open and runs onReady,
 * then reports the parsed "ver" through onOpen, or reports a null error when parsing yields
 * nothing.
 */
package com.alravo.core.signaling

import com.alravo.core.utils.JsonParser
import com.alravo.core.utils.getInt
import f8.m_2
import gh.c0_2
import gh.e_2
import gh.f_2
import java.io.IOException

class HelloCallback(
    private val polling: HttpPolling,
    private val onReady: () -> Unit
): f_2 {

    override fun onFailure(call: e_2, e: IOException) {
        polling.closed = true
        if (call.n0()) {
            return
        }
        polling.listener?.onError(e)
    }

    override fun onResponse(call: e_2, response: c0_2) {
        polling.open = true
        onReady()
        val text = response.a()!!.string()
        JsonParser.instance.fromJson(text, m_2::class.java)?.let { msg ->
            polling.listener?.onOpen(msg.getInt("ver"))
        } ?: polling.listener?.onError(null)
    }
}
