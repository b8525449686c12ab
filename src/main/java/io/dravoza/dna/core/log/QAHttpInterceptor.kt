/*
 * Passes each response produced by the chain, together with its body as read by
 * QALogging.HTTP.readBody, to cloneResponseIfNeeded, and returns whichever response that gives
 * back.
 */
package io.dravoza.dna.core.log

import gh.c0_2
import gh.w_2
import java.util.UUID

internal object QAHttpInterceptor : w_2 {

    override fun intercept(chain: w_2.a_2): c0_2 {
        UUID.randomUUID().toString() // request id, currently unused
        val request = chain.h()

        val response = chain.a(request)
        // The body is read before the decision to clone, so the response returned may be a
        // different object from the one the chain produced.
        return QALogging.HTTP.run { response.cloneResponseIfNeeded(readBody(response)) }
    }
}
