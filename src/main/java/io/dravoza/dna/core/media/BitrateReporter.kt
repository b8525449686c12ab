/*
 * Feeds bitrate values into a staircase window through update, and when stats or traffic payloads
 * are built, writes that window's computeAverage under the key bitrate. The average is taken over
 * the timespan the keeper holds for the matching analytics type.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.analytics.AnalyticsType
import io.dravoza.dna.core.analytics.TimespanKeeper
import io.dravoza.dna.core.utils.StaircaseSlidingWindow
import org.json.JSONObject

class BitrateReporter(
    private val bitrateStaircase: StaircaseSlidingWindow,
    private val timespanKeeper: TimespanKeeper
) : AnalyticsReporter {

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        // toInt truncates toward zero, so an average of 2999.9 is reported as 2999.
        val bitrate = bitrateStaircase.computeAverage(
            timespanKeeper.timespan(AnalyticsType.STATS)
        ).toInt()
        statsPayload.put("bitrate", bitrate)
    }

    override fun appendTrafficAnalytics(trafficPayload: JSONObject) {
        val bitrate = bitrateStaircase.computeAverage(
            timespanKeeper.timespan(AnalyticsType.TRAFFIC)
        ).toInt()
        trafficPayload.put("bitrate", bitrate)
    }

    fun update(bitrate: Double) {
        bitrateStaircase.update(bitrate)
    }
}
