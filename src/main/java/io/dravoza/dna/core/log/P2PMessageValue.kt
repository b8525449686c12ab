/*
 * Turns a P2P protocol message into a JSON string for QA logs. It decodes a few fields according
 * to the message type, then adds the whole payload as Base64 under "raw" for every type except
 * CHUNK. The ByteBuffer is read in place, so its byte order and position change as a side effect.
 * Any exception during decoding or encoding gives the string "serialization failed" instead of a
 * partial result.
 */
package io.dravoza.dna.core.log

import android.util.Base64
import io.dravoza.dna.core.peer.asChunksRequest
import io.dravoza.dna.core.peer.asHasSegmentAnswer
import io.dravoza.dna.core.peer.asHasSegmentRequest
import io.dravoza.dna.core.peer.asHeartbeat
import io.dravoza.dna.core.peer.asInfo
import io.dravoza.dna.schemas.P2PProtocolMessages.MessageType
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONObject

internal class P2PMessageValue(
    private val type: MessageType,
    private val data: ByteBuffer
) : () -> String {

    override fun invoke(): String {
        // Failures from the as* parsers, from buffer underflow or from JSON puts all land in
        // getOrElse.
        return kotlin.runCatching {
            val p2pMessage = JSONObject()
                .put("type", QALogging.P2P.qaEventType(type))

            when (type) {
                MessageType.CHUNK,
                MessageType.CHUNK_MISSED -> {
                    data.apply {
                        // This sets the byte order on the caller's buffer, and that order remains
                        // after this method returns.
                        order(ByteOrder.LITTLE_ENDIAN)
                        // Each short read moves the position forward by 2. For example, bytes 01
                        // 00 05 00 give requestId 1 and then index 5.
                        p2pMessage.put(
                            "requestId",
                            short
                        )
                        p2pMessage.put(
                            "index",
                            short
                        )
                    }
                }
                MessageType.CHUNKS_REQUEST -> {
                    val chunksRequest = data.asChunksRequest()

                    p2pMessage.apply {
                        put("track", chunksRequest.track)
                        put("segment", chunksRequest.segment)
                        put("requestID", chunksRequest.requestId)
                        put("chunkBatch", chunksRequest.chunkBatch)
                        put("isSafe", chunksRequest.isSafe)
                    }
                }
                MessageType.HAS_SEGMENT_REQUEST -> {
                    val hasSegmentRequest = data.asHasSegmentRequest()
                    p2pMessage.apply {
                        put("segment", hasSegmentRequest.segment)
                        put("track", hasSegmentRequest.track)
                    }
                }
                MessageType.HAS_SEGMENT_ANSWER -> {
                    val hasSegmentAnswer = data.asHasSegmentAnswer()

                    p2pMessage.apply {
                        // The presence flag is logged even when it is false, so readers can tell
                        // "no info" apart from a missing field.
                        put("hasSegmentInfo", hasSegmentAnswer.hasSegmentInfo())

                        // segmentInfo is read only when the flag is set, and the nested object is
                        // added only in that case.
                        if (hasSegmentAnswer.hasSegmentInfo()) {
                            hasSegmentAnswer.segmentInfo.let { segmentInfo ->
                                val segmentInfoMessage = JSONObject()

                                segmentInfoMessage.apply {
                                    put("isTrusted", segmentInfo.isTrusted)
                                    put("track", segmentInfo.track)
                                    put("segment", segmentInfo.segment)
                                    put("hash", segmentInfo.hash)
                                    put("size", segmentInfo.size)
                                }

                                p2pMessage.put("segmentInfo", segmentInfoMessage)
                            }

                        }
                    }
                }
                MessageType.INFO -> {
                    data.asInfo().let { infos ->
                        p2pMessage.apply {
                            put("analyticsToken", infos.analyticsToken)
                            put("platform", infos.platform)
                            put("property", infos.property)
                            put("uaName", infos.uaName)
                            put("uaOs", infos.uaOs)
                        }
                    }
                }
                MessageType.HEARTBEAT -> {
                    // Only the track is taken from a heartbeat. Types not matched above get
                    // nothing but the "type" field.
                    p2pMessage.put("track", data.asHeartbeat().track)
                }
                else -> {
                }
            }

            // verbose raw message data
            when (type) {
                // For every type except CHUNK, the buffer is rewound first, because the typed
                // reads above can move the position and "raw" must start at byte 0.
                MessageType.CHUNK -> {
                    // chunk messages are not logged raw
                }
                else -> {
                    (data as Buffer).rewind()

                    // Heap buffers copy their backing array range for this buffer; other buffers
                    // copy the bytes from position 0 up to the limit.
                    val bytes = when {
                        // This path reads the backing array directly and leaves the buffer
                        // position unchanged. With an arrayOffset of 4 and a limit of 10, it
                        // copies array indices 4 up to 14.
                        data.hasArray() -> data.array().copyOfRange(
                            data.arrayOffset() + data.position(),
                            data.arrayOffset() + data.limit()
                        )
                        else -> {
                            // Filling the array with get moves the position to the limit, so the
                            // caller receives a fully consumed buffer.
                            ByteArray(data.remaining())
                                .also { data.get(it) }
                        }
                    }

                    // Base64.DEFAULT adds line breaks to the output, which then appear as escaped
                    // newlines inside the JSON string.
                    p2pMessage.put("raw", Base64.encodeToString(bytes, Base64.DEFAULT))
                }
            }

            p2pMessage.toString()
        }.getOrElse {
            "serialization failed"
        }
    }
}
