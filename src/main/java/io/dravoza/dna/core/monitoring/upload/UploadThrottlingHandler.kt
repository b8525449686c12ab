/*
 * Builds a script call carrying the encoded config and stats response bodies and passes it to
 * CallExecutor to run.
 */
package io.dravoza.dna.core.monitoring.upload

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.CallExecutor
import io.dravoza.dna.core.utils.encodeAndAppend
import io.dravoza.dna.core.utils.encodeAndAppendWithComma

@DnaBean
internal class UploadThrottlingHandler(private val callExecutor: CallExecutor) {
    fun pushThrottlingData(configResponseBody: String, statsResponseBody: String) {
        val sb = StringBuilder().apply {
            append("Panama.pushThrottlingData(")
            // Config goes first with a separating comma, then stats, in the argument order.
            encodeAndAppendWithComma(configResponseBody)
            encodeAndAppend(statsResponseBody)
            append(");")
        }

        callExecutor.execute(sb.toString())
    }
}
