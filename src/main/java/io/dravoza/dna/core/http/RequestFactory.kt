/*
 * Builds OkHttp GET requests from a URL string and a JSON object of header names and values,
 * always setting the Host header from the URL.
 */
package io.dravoza.dna.core.http

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.log.LogScope.HTTP
import io.dravoza.dna.core.log.logw
import io.dravoza.dna.core.utils.HttpHeaderValidator
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Request
import org.json.JSONObject

@DnaBean
internal class RequestFactory {

    private fun buildHeaders(encodedHeaders: String, httpUrl: HttpUrl): Headers {
        val builder = Headers.Builder()

        // A blank string adds no headers; malformed JSON is logged, and any headers added before
        // the failure are kept.
        if (encodedHeaders.isNotBlank()) {
            try {
                val jsonObject = JSONObject(encodedHeaders)

                jsonObject.keys().forEach { key ->
                    key?.also {
                        if (HttpHeaderValidator.isNotHost(it)) {
                            builder.add(it, jsonObject.getString(key))
                        }
                    }
                }
            } catch (t: Throwable) {
                logw(HTTP, t) { "Impossible to parse headers [$encodedHeaders]" }
            }
        }

        // The host header is set rather than added, so one host value remains, taken from the URL;
        // for example, JSON holding only Range gives Range plus host.
        builder["host"] = httpUrl.host()

        return builder.build()
    }

    fun buildGetRequest(url: String, encodedHeaders: String): Request {
        // HttpUrl.parse returns null for an invalid URL, so !! throws a NullPointerException,
        // which HttpRequestInteractor reports as 502.
        val httpUrl = HttpUrl.parse(url)!!
        return Request.Builder()
            .get()
            .url(httpUrl)
            .headers(buildHeaders(encodedHeaders, httpUrl))
            .build()
    }
}
