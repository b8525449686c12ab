/*
 * Builds script call strings naming Panama.updateMainManifest or Panama.updatePlaylistManifest and
 * passes each to the injected CallExecutor; the two methods differ only in the function name.
 */
package io.dravoza.dna.core.stream

import gh.v_2

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.CallExecutor
import io.dravoza.dna.core.utils.encodeAndAppend
import io.dravoza.dna.core.utils.encodeAndAppendWithComma

@DnaBean
class ManifestHandler(private val callExecutor: CallExecutor) {

    fun updateMainManifest(manifestUrl: v_2, content: String) {
        StringBuilder().apply {
            append("Panama.updateMainManifest(")
            // The URL goes in as its toString() form ahead of the content, so the built call lists
            // the URL first.
            encodeAndAppendWithComma(manifestUrl.toString())
            encodeAndAppend(content)
            append(");")
        }.toString().also { callExecutor.execute(it) }
    }

    fun updatePlaylistManifest(manifestUrl: v_2, content: String) {
        StringBuilder().apply {
            append("Panama.updatePlaylistManifest(")
            encodeAndAppendWithComma(manifestUrl.toString())
            encodeAndAppend(content)
            append(");")
        }.toString().also { callExecutor.execute(it) }
    }
}
