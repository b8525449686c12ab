/*
 * Copies quality-of-service figures from QosModule into analytics payloads. Stats get error counts
 * at the top level and detailed timings and per-minute rates in a nested "qos" object, while
 * traffic gets only played and buffered time from the summary.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.QosModule
import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.utils.getOrInsertJSONObject
import org.json.JSONObject

@DnaBean
internal class QosAnalyticsReporter (
    private val qosModule: QosModule,
    private val isQosTester: Boolean
) : AnalyticsReporter {

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        val qosDetails = qosModule.getDetails()

        // Error counts and the tester flag go at the top level of the payload, not inside "qos".
        statsPayload.put("qosTester", isQosTester)
        statsPayload.put("aggPlaybackErrorCount", qosDetails.totalPlaybackErrorCount)
        statsPayload.put("playbackErrorCount", qosDetails.playbackErrorCount)

        // Reuses any existing "qos" object, so other reporters' entries stay beside these.
        val qos = statsPayload.getOrInsertJSONObject("qos")

        qos.put("startupTime", qosDetails.startupTime)
        qos.put("timeSpentPlaying", qosDetails.timePlaying)
        qos.put("timeSpentRebuffering", qosDetails.timeBuffering)
        qos.put("timeSpentPaused", qosDetails.timePausing)
        qos.put("timeSpentSeeking", qosDetails.timeSeeking)
        qos.put("timeSpentEnded", qosDetails.timeEnding)
        qos.put("trackSwitchCPM", qosDetails.trackSwitchCountPerMinute)
        qos.put("rebufferingCPM", qosDetails.bufferingCountPerMinute)
        qos.put("droppedFrameCPM", qosDetails.dropFrameCountPerMinute)
        qos.put("rebufferingWithBufferCPM", qosDetails.dropFrameEventCountPerMinute)
        qos.put("timeSpentRebufferingWithBuffer", qosDetails.timeDropFraming)
    }

    /**
     * Traffic payloads read from getSummary, not from the getDetails snapshot that stats use.
     */
    override fun appendTrafficAnalytics(trafficPayload: JSONObject) {
        val summary = qosModule.getSummary()

        trafficPayload.put("played", summary.timePlaying)
        trafficPayload.put("buffered", summary.timeBuffering)
    }
}
