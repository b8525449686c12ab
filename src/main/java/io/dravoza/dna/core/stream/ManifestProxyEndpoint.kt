/*
 * Proxies manifest requests. accept picks the URLs that the stream format treats as manifests, and
 * execute sends the request upstream, then writes the response to the client stream. Error
 * responses pass through untouched, while successful bodies go to ManifestService as a main or
 * playlist manifest and its returned text is sent instead.
 */
package io.dravoza.dna.core.stream

import gh.e_2

import io.dravoza.dna.core.context.config.StreamFormat
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.proxy.ProxyEndpoint
import io.dravoza.dna.core.proxy.ProxyRequestFactory
import io.dravoza.dna.core.proxy.TargetUrlManager
import io.dravoza.dna.core.proxy.server.ProxyRequest
import io.dravoza.dna.core.proxy.server.keepAlive
import io.dravoza.dna.core.proxy.server.sendText
import io.dravoza.dna.core.utils.await

import java.io.OutputStream

class ManifestProxyEndpoint(
    private val callFactory: e_2.a_2,
    private val manifestService: ManifestService,
    private val proxyRequestFactory: ProxyRequestFactory,
    private val targetUrlManager: TargetUrlManager,
    private val streamFormat: StreamFormat
) : ProxyEndpoint {

    override fun accept(url: String): Boolean =
        streamFormat.isManifestUrl(url)

    /**
     * Returns whatever sendText returns in either branch; a failed call result makes getOrThrow
     * throw out of this method before anything is sent.
     */
    override suspend fun execute(proxyCall: ProxyRequest, outputStream: OutputStream): Boolean {
        val request = proxyRequestFactory.buildManifestRequest(proxyCall)
        return callFactory.c(request)
            .also { call ->
                if (Logger.shouldLog(LogLevel.DEBUG)) {
                    // The log is built only when DEBUG is enabled, so its string work is skipped
                    // otherwise.
                    val log = Logger.logBuilder.makeFullLog(
                        LogLevel.DEBUG,
                        "Request -> ${call.h()}",
                        null,
                        arrayOf(LogScope.HTTP)
                    )
                    Logger.sink.write(LogLevel.DEBUG, "[DNA]", log)
                }
            }
            .await().getOrThrow()
            .let { response ->
                if (response.code !in 200..299) {
                    // Any code outside 200..299, such as 304 or 404, sends the upstream body as it
                    // is, without rewriting.
                    outputStream.sendText(
                        request = proxyCall.keepAlive(),
                        responseCode = response.code,
                        headers = response.headers,
                        mediaType = response.mediaType,
                        text = response.body
                    )
                } else {
                    val url = request.i()
                    val isMainManifest = targetUrlManager.isMainManifest(url)
                    // For a main manifest whose response.url differs from request.i(), the new URL
                    // is recorded with targetUrlManager and used as the base; playlists always
                    // keep request.i().
                    val baseUrl = if (isMainManifest && request.i() != response.url) {
                        targetUrlManager.redirectMainManifestUrl(response.url)
                        response.url
                    } else {
                        request.i()
                    }
                    // A null body skips ManifestService, so null text is sent.
                    val manifestContent = response.body?.let {
                        if (!isMainManifest) {
                            manifestService.loadPlaylistManifest(baseUrl, it)
                        } else {
                            manifestService.loadMainManifest(baseUrl, it)
                        }
                    }
                    outputStream.sendText(
                        request = proxyCall.keepAlive(),
                        responseCode = response.code,
                        headers = response.headers,
                        mediaType = response.mediaType,
                        text = manifestContent
                    )
                }
            }
    }

}
