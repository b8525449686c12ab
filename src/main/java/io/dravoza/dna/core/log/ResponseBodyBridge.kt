/*
 * Adapts a response body to QALogging.HTTP.BodyBridge, reporting its length and exposing its bytes
 * as Base64 or UTF-8 text. Both reads return null instead of throwing.
 */
package io.dravoza.dna.core.log

import android.util.Base64
import gh.d0_2

class ResponseBodyBridge(private val body: d0_2) : QALogging.HTTP.BodyBridge {
    override fun contentLength(): Long = body.contentLength()
    /**
     * The body bytes are fetched again on each read call. Any failure is swallowed and turned into
     * null.
     */
    override fun readBase64(): String? = kotlin.runCatching {
        Base64.encodeToString(body.bytes(), Base64.DEFAULT)
    }.getOrNull()

    override fun readUTF8(): String? = kotlin.runCatching {
        String(body.bytes(), Charsets.UTF_8)
    }.getOrNull()
}
