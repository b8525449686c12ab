/*
 * Forms segment ids from the stream id and sequence number only, e.g. stream "abc" and sn 42 give
 * "abc-42"; segmentUrl and guid are ignored.
 */
package com.alravo.core.segment

class DefaultHlsSegmentIdGenerator : HlsSegmentIdGenerator {

    override fun onSegmentId(streamId: String, sn: Long, segmentUrl: String, guid: String?): String {
        return "$streamId-$sn"
    }
}
