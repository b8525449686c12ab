/*
 * Answers a proxied request without fetching anything: it forges the origin URL through
 * TargetUrlManager and writes a redirect to that URL on the client's stream.
 */
package io.dravoza.dna.core.proxy

import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.proxy.server.ProxyRequest
import io.dravoza.dna.core.proxy.server.keepAlive
import io.dravoza.dna.core.proxy.server.redirect
import java.io.OutputStream

internal class DefaultProxyRequestForwarder(
    private val targetUrlManager: TargetUrlManager
) : ProxyRequestForwarder {

    override suspend fun execute(request: ProxyRequest, stream: OutputStream): Boolean {
        val targetUrl = targetUrlManager.forgeTargetUrl(request.getUri(), request.queryParameterString).toString()
        Logger.info(LogScope.HTTP, LogScope.PROXY) { "Redirecting request ${request.getUri()} ===> $targetUrl" }
        // Returns whatever redirect reports, passing along the client's keep-alive flag with the
        // forged URL.
        return redirect(stream, request.keepAlive(), targetUrl)
    }

}
