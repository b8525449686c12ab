/*
 * Turns signaling offers and answers into bytes for a remote peer and parses received messages
 * back. Each serialize call fills a protobuf ConnectionMessage through a builder lambda. It
 * encodes the session description with the injected SdpEncoder and the version as three bytes,
 * then frames the result behind the recipient id. Deserialize reverses only the protobuf part,
 * decoding the SDP by message type and rebuilding the Version.
 */
package io.dravoza.dna.core.peer.signaling

import com.google.protobuf.InvalidProtocolBufferException
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.peer.Version
import io.dravoza.dna.schemas.SignalingMessages
import io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage
import okio.ByteString
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

@DnaBean class MessageSerializer(private val sdpEncoder: SdpEncoder) {
    private fun buildSignalingMessage(action: ConnectionMessage.Builder.() -> Unit): ConnectionMessage {
        return ConnectionMessage.newBuilder()
                .apply(action)
                .build()
    }

    private fun serializeMessage(remotePeerId: String,
                                 message: ConnectionMessage): ByteString {
        // The frame is the recipient id in UTF-8, one zero byte as a separator, then the protobuf
        // bytes; for id "ab" and a 10-byte message the buffer holds 13 bytes.
        val messageBytes = message.toByteArray()
        val byteBuffer = ByteBuffer.allocate(remotePeerId.length + messageBytes.size + 1)

        byteBuffer.put(remotePeerId.toByteArray(StandardCharsets.UTF_8))
        byteBuffer.put(0.toByte())
        byteBuffer.put(messageBytes)
        // Resets the position to 0 so ByteString.of reads the whole frame rather than the empty
        // remainder left after the puts.
        byteBuffer.rewind()

        return ByteString.of(byteBuffer)
    }

    @Throws(InvalidProtocolBufferException::class)
    fun deserialize(encodedMessage: ByteString): RawMessage {
        // Expects just the protobuf bytes, without the id and zero-byte prefix that
        // serializeMessage adds; malformed input throws InvalidProtocolBufferException.
        val message = SignalingMessages.ConnectionMessage.parseFrom(encodedMessage.toByteArray())

        val sdp = sdpEncoder.decode(message.type, message.sdp)
        return RawMessage(message.type, message.senderId, message.connectionId, Version.from(message.protocolVersion), sdp, message.accepted)
    }

    fun serializeAnswer(remotePeerId: String,
                        senderId: String,
                        connectionId: String,
                        accepted: Boolean,
                        protocolVersion: Version,
                        sessionDescription: String?): ByteString {
        val message = buildSignalingMessage {
            type = ConnectionMessage.Type.ANSWER
            this.accepted = accepted
            this.senderId = senderId
            this.connectionId = connectionId
            this.protocolVersion = protocolVersion.serialized
            // The SDP field stays unset when no session description is given.
            if (sessionDescription != null) {
                sdp = sdpEncoder.encode(sessionDescription)
            }
        }
        return serializeMessage(remotePeerId, message)
    }

    fun serializeOffer(remotePeerId: String,
                       senderId: String,
                       connectionId: String,
                       protocolVersion: Version,
                       sessionDescription: String): ByteString {
        val message = buildSignalingMessage {
            type = ConnectionMessage.Type.OFFER
            this.senderId = senderId
            this.connectionId = connectionId
            this.protocolVersion = protocolVersion.serialized
            sdp = sdpEncoder.encode(sessionDescription)
        }
        return serializeMessage(remotePeerId, message)
    }

}
