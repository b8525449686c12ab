/*
 * Builds a Panama.updateMediaElement(...) script call from a playback position and a list of
 * encoded time ranges, and runs it through the call executor.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.TimeRange
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.CallExecutor
import io.dravoza.dna.core.utils.appendWithComma
import io.dravoza.dna.core.utils.deleteLastChar
import io.dravoza.dna.core.utils.encodeAndAppend
import io.dravoza.dna.core.utils.encodeAndAppendWithComma

@DnaBean
internal class MediaElementHandler constructor(private val callExecutor: CallExecutor) {

    /**
     * Used when no ranges are given, so the call always carries at least one range.
     */
    private val defaultTimeRange: String = StringBuilder()
        .encodeAndAppend(TimeRange(0, 0))
        .toString()

    fun updateMediaElement(playbackPosition: Long, timeRanges: List<TimeRange>) =
        callExecutor.execute(
            buildString {
                // The position is divided by 1000.0, so 12500 becomes 12.5.
                append("Panama.updateMediaElement(")
                    .appendWithComma(playbackPosition / 1_000.0)
                    .also {
                        // With several ranges, each is appended with a comma, and deleteLastChar
                        // then drops the trailing comma before the closing ");".
                        when(timeRanges.size) {
                            0 -> it.append(defaultTimeRange)
                            1 -> it.encodeAndAppend(timeRanges.single())
                            else -> timeRanges.fold(it) { builder, range ->
                                builder.encodeAndAppendWithComma(range)
                            }.deleteLastChar()
                        }
                    }
                    .append(");")
            }
        )
}
