/*
 * Turns the outcome of an HTTP request into a JavaScript statement that calls
 * Panama.successfulResponse or Panama.unsuccessfulResponse, and hands it to the CallExecutor; the
 * request id lets the script side match the result to the request it started.
 */
package io.dravoza.dna.core.http

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.CallExecutor
import io.dravoza.dna.core.utils.appendEscapeStringWithComma
import io.dravoza.dna.core.utils.appendWithComma
import io.dravoza.dna.core.utils.encodeAndAppend

@DnaBean
internal class HttpRequestHandler(private val callExecutor: CallExecutor) {

    /**
     * Reports a fetched body by its stored binary data id and its byte length, not by its bytes.
     */
    fun successfulResponse(requestId: String, binaryDataId: String, length: Int) {
        callExecutor.execute(
            buildString {
                append("Panama.successfulResponse(")
                appendEscapeStringWithComma(requestId)
                appendEscapeStringWithComma(binaryDataId)
                append(length)
                append(");")
            }
        )
    }

    fun unsuccessfulResponse(requestId: String, code: Int, message: String) {
        callExecutor.execute(
            buildString {
                append("Panama.unsuccessfulResponse(")
                appendEscapeStringWithComma(requestId)
                appendWithComma(code)
                encodeAndAppend(message)
                append(");")
            }
        )
    }
}
