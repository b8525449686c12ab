/*
 * Turns an incoming proxy request into an OkHttp GET aimed at the forged origin URL, copying the
 * client's headers except the filtered ones. The manifest variant goes through
 * forgeManifestTargetUrl, which also records the resulting scheme, host and port as defaults for
 * later requests that carry no explicit origin.
 */
package io.dravoza.dna.core.proxy

import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.proxy.server.ProxyRequest
import io.dravoza.dna.core.utils.HttpHeaderValidator
import okhttp3.Headers
import okhttp3.Request

internal class ProxyRequestFactory(private val targetUrlManager: TargetUrlManager) {

    /**
     * Drops headers that fail HttpHeaderValidator.isNotHost or isNotAcceptEncoding.
     * Headers.Builder.add throws on characters OkHttp rejects; such a header is logged and
     * skipped, and the remaining headers are still copied.
     */
    private fun mapHeaders(mutableMap: Map<String, String>): Headers {
        val headers = Headers.Builder()
        mutableMap.keys.forEach { curr ->
            mutableMap[curr]?.let { currValue ->
                try {
                    if (HttpHeaderValidator.isNotHost(curr) && HttpHeaderValidator.isNotAcceptEncoding(curr)) {
                        headers.add(curr, currValue)
                    }
                } catch (e: Exception) {
                    // not a valid header value
                    Logger.warn(LogScope.PROXY, throwable = e) { "Header $curr value invalid $currValue" }
                    return@forEach
                }
            }
        }
        return headers.build()
    }

    fun buildManifestRequest(request: ProxyRequest): Request {
        val url = targetUrlManager.forgeManifestTargetUrl(request.getUri(), request.queryParameterString)
        val headers = mapHeaders(request.getHeaders())
        return Request.Builder().get().url(url).headers(headers).build()
    }

    fun buildRegularRequest(request: ProxyRequest): Request {
        val url = targetUrlManager.forgeTargetUrl(request.getUri(), request.queryParameterString)
        val headers = mapHeaders(request.getHeaders())
        return Request.Builder().get().url(url).headers(headers).build()
    }

}
