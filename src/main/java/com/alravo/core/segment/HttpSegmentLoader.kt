/*
 * Fetches one media segment over HTTP and reports the result to a LoaderCallback, either as a
 * whole byte array or, when streamLoading is set, as a stream together with a SegmentBuffer. In
 * streaming mode an interceptor wraps the response body in ProgressResponseBody, whose updates
 * reach the local ProgressListener; that listener appends each chunk to segBuffer and pushes a
 * duplicate to the buffer's listeners. cancelAll works on the client passed in, or on the shared
 * one from ClientProvider.
 */
package com.alravo.core.segment

import com.alravo.core.logger.DebugLogger
import com.alravo.core.p2p.LoaderCallback
import com.alravo.core.utils.ClientProvider
import gh.a0_2
import gh.c0_2
import gh.d_2
import gh.e_2
import gh.f_2
import gh.w_2
import gh.y_2
import java.io.IOException
import java.nio.ByteBuffer
import ua.i_2

object HttpSegmentLoader {
    @JvmStatic
    fun loadSegment(
        segment: SegmentBase,
        headers: Map<String, String>?, callback: LoaderCallback,
        client: e_2.a_2?, streamLoading: Boolean
    ) {
        val finalUrl = segment.urlString
        val sn = segment.sn
        val level = segment.level
        val segId = segment.segId

        var msg = "httploader load segment url: $finalUrl"
        if (headers != null && headers.containsKey("Range")) {
            msg += " range ${headers["Range"]}"
        }
        if (DebugLogger.isEnabled()) {
            i_2.d(msg)
        }

        // Shared by the progress listener and onResponse; it stays null unless a streaming
        // response has a positive content length, and updates that arrive while it is null are
        // dropped.
        var segBuffer: SegmentBuffer? = null

        val progressListener = object : ProgressListener {
            // stores each received chunk and hands a copy to every stream listener
            override fun update(buffer: ByteBuffer, done: Boolean) {
                segBuffer?.let { buf ->
                    synchronized(buf) {
                        // Empty chunks are skipped entirely, so a done signal that comes with an
                        // empty buffer never sets finished.
                        if (buffer.hasRemaining()) {
                            if (done) buf.finished = true
                            synchronized(buf.listeners) {
                                buf.buffers.add(buffer)
                                for (listener in buf.listeners) {
                                    // Each listener gets its own duplicate, which shares the bytes
                                    // but has its own position, so one reader cannot move
                                    // another's position.
                                    val pos = buffer.duplicate()
                                    listener.onData(pos, buf.finished)
                                }
                            }
                            // Once finished, the listeners are removed because no later update
                            // will reach them.
                            if (buf.finished) {
                                buf.listeners.clear()
                            }
                        }
                    }
                }
            }

            // Hands the full body to the same callback.onResponse that the non-streaming path
            // uses.
            override fun bodyComplete(data: ByteArray, contentType: String) {
                callback.onResponse(data, contentType)
            }

        }

        val httpClient = client as y_2? ?: ClientProvider.instance.client
        // Only streaming requests get a derived client carrying the progress-wrapping interceptor;
        // other requests use httpClient directly.
        val okClient = if (streamLoading) {
            httpClient.F()
                .b { chain ->
                    wrapWithProgress(progressListener, chain)
                }
                .c()
        } else {
            httpClient
        }


        val reqBuilder = a0_2.a_2()
            .k(finalUrl)
            .i("User-Agent")
            .c(d_2.a_2().e().a())
            .g("GET", null)

        if (headers != null) {
            for ((key, value) in headers) {
                reqBuilder.a(key, value)
            }
        }

        val request = reqBuilder.b()

        okClient.c(request).v0(object : f_2 {
            override fun onFailure(call: e_2, e: IOException) {
                // No callback is made when call.n0() is true; otherwise the failure is reported
                // with code 0, since no response exists.
                if (call.n0()) {
                    return
                }
                e.printStackTrace()
                callback.onFailure(segment.segId, 0, false)
            }

            override fun onResponse(call: e_2, response: c0_2) {
                // Default handed to the content-type lookup; segment kinds other than Dash and Hls
                // fall back to an empty string.
                val defaultType = when (segment) {
                    is DashSegment -> DashSegment.DEFAULT_CONTENT_TYPE
                    is HlsSegment -> HlsSegment.DEFAULT_CONTENT_TYPE
                    else -> ""
                }
                try {
                    val contentType = response.m("content-type", defaultType) ?: ""
                    val body = response.a() ?: throw Exception("response body is null")
                    // Any g() value outside 200..299 closes the body and throws, so the catch
                    // below reports that value through onFailure.
                    if (response.g() !in 200..299) {
                        body.close()
                        throw Exception("unexpected response status ${response.g()}")
                    }
                    val contentLength = body.contentLength()
                    if (streamLoading) {
                        // A zero or negative content length leaves segBuffer null, so
                        // onResponseStream receives null and progress updates are not stored.
                        if (contentLength > 0) {
                            segBuffer = SegmentBuffer(sn, level, segId, contentLength.toInt())
                        }
                        (callback as SegmentLoaderCallback).onResponseStream(
                            body.byteStream(),
                            contentType,
                            contentLength, segBuffer
                        )
                    } else {
                        val bytes = body.bytes()
                        body.close()
                        // The whole body is read before this check, so a call for which n0()
                        // became true during the read delivers nothing.
                        if (call.n0()) {
                            return
                        }
                        callback.onResponse(bytes, contentType)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Failures after a response carry g() as the code, unlike the 0 used when no
                    // response arrived.
                    callback.onFailure(segment.segId, response.g(), false)
                }
            }
        })
    }

    // network interceptor: replaces the response body with one that reports progress
    private fun wrapWithProgress(listener: ProgressListener, chain: w_2.a_2): c0_2 {
        // The request goes on unchanged, and a response without a body is returned as it is.
        val request = chain.h()
        val originalResponse = chain.a(request)

        val body = originalResponse.a()
        return if (body != null) {
            val wrappedBody = ProgressResponseBody(body, listener)
            // Rebuilds the response around the wrapped body so that reading it feeds the progress
            // listener.
            originalResponse.t().b(wrappedBody).c()
        } else {
            originalResponse
        }
    }

    @JvmStatic
    fun cancelAll(client: e_2.a_2?) {
        i_2.h("cancelAllRequests")
        val httpClient = client ?: ClientProvider.instance.client
        // Only a client of type y_2 is acted on; any other client passed in is ignored without
        // notice.
        if (httpClient is y_2) {
            httpClient.u().a()
        }
    }
}
