/*
 * Wraps a playback state as {"media": {"state": ...}}, with the value mapped by QALogging.Media.
 */
package io.dravoza.dna.core.log

import io.dravoza.dna.core.PlaybackState
import org.json.JSONObject

internal class MediaStateJsonable(
    private val state: PlaybackState
) : () -> JSONObject {

    override fun invoke(): JSONObject {
        return JSONObject()
            .put("media", JSONObject().put("state", QALogging.Media.qaValue(state)))
    }
}
