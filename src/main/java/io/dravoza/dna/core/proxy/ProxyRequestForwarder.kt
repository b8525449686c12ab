/*
 * Contract for answering a proxy request on the client's output stream, with a Boolean outcome.
 */
package io.dravoza.dna.core.proxy

import io.dravoza.dna.core.proxy.server.ProxyRequest
import java.io.OutputStream

internal interface ProxyRequestForwarder {
    suspend fun execute(request: ProxyRequest, stream: OutputStream): Boolean
}
