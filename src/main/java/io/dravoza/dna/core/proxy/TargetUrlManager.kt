/*
 * Maps the paths the local proxy receives back to origin URLs. The origin comes from a URL-encoded
 * dnaOrigin query parameter when one is present, and otherwise from the scheme, host and port last
 * recorded from a manifest. Once redirectMainManifestUrl has seen a redirect whose path extends
 * the main manifest path, every later path is wrapped through pathTemplate.
 */
package io.dravoza.dna.core.proxy

import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import okhttp3.HttpUrl
import java.net.URLDecoder

internal class TargetUrlManager(private var mainManifestUri: HttpUrl) {

    companion object {
        private const val PATTERN_ORIGIN = "dnaOrigin=([^&]*)"
    }

    private var pathTemplate: String? = null

    /**
     * These are the defaults used when a query has no dnaOrigin. They start from the constructor
     * URI and change on each forgeManifestTargetUrl or redirectMainManifestUrl call.
     */
    private var lastManifestSeenScheme: String = mainManifestUri.scheme()
    private var lastManifestSeenHost: String = mainManifestUri.host()
    private var lastManifestSeenPort = mainManifestUri.port()

    private val originRegex = PATTERN_ORIGIN.toRegex()

    private fun decodeUrl(encodedUrl: String): String {
        return URLDecoder.decode(encodedUrl, "UTF-8")
    }

    fun forgeManifestTargetUrl(path: String, queryParameterString: String?): HttpUrl {
        return forgeTargetUrl(path, queryParameterString).also {
            lastManifestSeenScheme = it.scheme()
            lastManifestSeenHost = it.host()
            lastManifestSeenPort = it.port()
        }
    }

    fun forgeTargetUrl(path: String, queryParameterString: String?): HttpUrl {
        var baseQuery = queryParameterString ?: ""
        val originMatch = originRegex.find(baseQuery)
        val oldOrigin = originMatch?.groups?.get(1)
        val urlBuilder = if (originMatch != null && oldOrigin != null) {
            // Removes the parameter together with a preceding '&'. For a=1&dnaOrigin=X&b=2 this
            // leaves a=1&b=2. When dnaOrigin starts the string, the check at index -1 fails, so
            // only dnaOrigin=X is cut, and the leftover &b=2 loses its '&' further down.
            baseQuery = if (baseQuery.regionMatches(originMatch.range.first - 1, "&", 0, 1)) {
                baseQuery.removeRange(originMatch.range.first - 1, originMatch.range.last + 1).toString()
            } else {
                baseQuery.removeRange(originMatch.range.first, originMatch.range.last + 1).toString()
            }
            // An origin that does not parse as an HttpUrl after decoding aborts the call with an
            // exception.
            HttpUrl.parse(decodeUrl(oldOrigin.value))?.newBuilder()
                ?: throw Exception("Cannot parse moved origin")
        } else {
            HttpUrl.Builder()
                .scheme(lastManifestSeenScheme)
                .host(lastManifestSeenHost)
                .port(lastManifestSeenPort)
        }

        val finalPath = pathTemplate?.let { it.format(path) } ?: path
        urlBuilder.encodedPath(finalPath)
        if (baseQuery.isNotBlank()) {
            if (baseQuery[0] == '&' || baseQuery[0] == '?') baseQuery = baseQuery.substring(1)
            urlBuilder.encodedQuery(baseQuery)
        }
        return urlBuilder.build()
    }

    fun isMainManifest(httpUrl: HttpUrl): Boolean {
        return mainManifestUri == httpUrl
    }

    fun redirectMainManifestUrl(finalRequestUrl: HttpUrl) {
        Logger.debug(LogScope.PROXY) { "[MANIFEST] Manifest redirection -> $mainManifestUri $finalRequestUrl" }
        val requestEncodedPath = finalRequestUrl.encodedPath()
        val manifestEncodedPath = mainManifestUri.encodedPath()
        // keep the redirected path as a template around the original manifest path for later target URLs
        if (requestEncodedPath.startsWith(manifestEncodedPath)) {
            // Doubles the percent signs so String.format keeps them literal. A manifest at /v%20a
            // redirected to /v%20a/x gives /v%%20a/x, and then the template %s/x.
            pathTemplate = requestEncodedPath.replace("%", "%%").replace(manifestEncodedPath.replace("%", "%%"), "%s")
        }
        // Replaces the URI even when no template was built, so isMainManifest afterwards matches
        // only the redirected URL.
        mainManifestUri = finalRequestUrl
        lastManifestSeenScheme = mainManifestUri.scheme()
        lastManifestSeenHost = mainManifestUri.host()
        lastManifestSeenPort = mainManifestUri.port()
    }
}
