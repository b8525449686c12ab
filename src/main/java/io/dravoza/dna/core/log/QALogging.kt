/*
 * Turns signaling, peer-connection, playback, analytics and HTTP events into small JSON objects
 * and hands them to log under the QA scope. Each nested object (Signaling, P2P, Media, Analytics,
 * HTTP) builds its entry inside a lambda and passes it to forQA. forQA only evaluates that lambda
 * when QA_ENABLED is true, so event data is not formatted while QA logging is off. Each builder
 * shown puts one top-level key naming its category, and forQA uses that key as the tag beside the
 * serialized object. The HTTP part reads bodies through a BodyBridge, so request and response
 * bodies follow the same size and encoding rules.
 */
package io.dravoza.dna.core.log

import android.util.Base64
import io.dravoza.dna.core.PlaybackState
import io.dravoza.dna.core.analytics.ConnectionAnalytics
import io.dravoza.dna.core.analytics.ControlAnalytics
import io.dravoza.dna.core.analytics.EndSessionAnalytics
import io.dravoza.dna.core.analytics.StatsAnalytics
import io.dravoza.dna.core.analytics.SupportAnalytics
import io.dravoza.dna.core.analytics.TrafficAnalytics
import io.dravoza.dna.core.peer.AnswerPeerDataChannel
import io.dravoza.dna.core.peer.OfferPeerDataChannel
import io.dravoza.dna.core.peer.PeerDataChannel
import io.dravoza.dna.core.peer.getMessageType
import io.dravoza.dna.core.peer.signaling.MessageSerializer
import io.dravoza.dna.core.peer.signaling.RawMessage
import io.dravoza.dna.core.utils.contentType
import io.dravoza.dna.schemas.P2PProtocolMessages
import io.dravoza.dna.schemas.SignalingMessages
import java.nio.ByteBuffer
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import org.json.JSONObject
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection

/**
 * QA Logging reports meaningful information, as JSON, that is often needed for debugging purpose.
 * Nothing is logged unless QA_ENABLED is set.
 */
object QALogging {

    /**
     * Being a compile-time constant, it can only be changed by rebuilding; while it is false, the
     * JSON builders passed to forQA are never invoked.
     */
    const val QA_ENABLED = false

    /**
     * The jsonable lambda only runs while QA_ENABLED is true. The event type is the object's
     * first key, such as "signaling" or "p2p". Building the JSON may throw, and runCatching
     * drops that entry silently.
     */
    inline fun forQA(logLevel: LogLevel, jsonable: () -> JSONObject, vararg scopes: LogScope) {

        // The receiver jsonable() is evaluated before runCatching, so runCatching covers the log
        // call and keys().next(). An empty JSONObject makes next() throw NoSuchElementException,
        // which is caught, so nothing is logged for it. The pair handed to log is the first key,
        // e.g. "p2p", and the whole JSON text, e.g. {"p2p":{...}}.
        if (QA_ENABLED) {
            jsonable().runCatching {
                log(logLevel, *FAST_QA_SCOPE_ARRAY) {
                    keys().next() to toString()
                }
            }
        }
    }

    /**
     * Same flow as the overload above, with the throwable forwarded to log beside the entry.
     */
    inline fun forQA(logLevel: LogLevel, jsonable: () -> JSONObject, throwable: Throwable?, vararg scopes: LogScope) {
        if (QA_ENABLED) {
            jsonable().runCatching {
                log(logLevel, *FAST_QA_SCOPE_ARRAY, throwable = throwable) {
                    keys().next() to toString()
                }
            }
        }
    }

    /**
     * One-element array spread into the log calls above, so entries from forQA carry LogScope.QA;
     * it is built once rather than on every call.
     */
    val FAST_QA_SCOPE_ARRAY = arrayOf<LogScope>(LogScope.QA)

    object Signaling {

        // Writes a signaling entry holding only the type and URL, with no data field.
        fun logSignalingMessage(type: SignalingMsgType, url: String, response: okhttp3.Response?) {
            forQA(LogLevel.ERROR, { type.makeWithUrlNData(url, null) }, LogScope.QA)
        }

        // data() runs only when QA logging is on. Its result is stored as a JSON string, so the
        // nested object appears escaped inside "data" rather than as a child object.
        fun logSignalingMessage(type: SignalingMsgType, url: String, data: () -> JSONObject) {
            forQA(LogLevel.ERROR, { type.makeWithUrlNData(url, data().toString()) }, LogScope.QA)
        }

        // A null source leaves data null, so the "data" key is omitted; a source that cannot be
        // deserialized yields the text "null" instead.
        fun logSignalingMessage(type: SignalingMsgType, url: String, source: BufferedSource?) {
            forQA(
                LogLevel.ERROR,
                { type.makeWithUrlNData(url, source?.let { deserializedMessageAsUTF8JsonString(it) }) },
                LogScope.QA
            )
        }

        // Refers to the MessageSerializer object; lazy delays touching it until the first source
        // is logged.
        private val serializer: MessageSerializer by lazy { MessageSerializer }

        // Returns "null" when the message cannot be deserialized.
        private fun deserializedMessageAsUTF8JsonString(source: BufferedSource): String {
            // Any exception from deserialize is swallowed here and becomes a null message.
            val message: RawMessage? = runCatching { serializer.deserialize(source) }.getOrNull()
            return message?.let {
                JSONObject().apply {
                    put("type", it.type.qaValue())
                    put("senderID", it.senderId)
                    put("connectionID", it.connectionId)
                    put("accepted", it.accepted)
                    put("hasSdp", it.sdp != null)
                    // The raw sdp value is stored under this key. When sdp is null, JSONObject.put
                    // with a null value removes the key, so only hasSdp=false remains.
                    put("decodedSDPIPV4", it.sdp)
                }
            }.toString()
        }

        // Exhaustive when over the enum, so a constant added there fails to compile here until it
        // is mapped.
        private fun SignalingMessages.ConnectionMessage.Type.qaValue() = when (this) {
            SignalingMessages.ConnectionMessage.Type.OFFER -> "offer"
            SignalingMessages.ConnectionMessage.Type.ANSWER -> "answer"
            SignalingMessages.ConnectionMessage.Type.UNRECOGNIZED -> "unknown"

        }

        // value becomes the "type" field of the signaling entry.
        enum class SignalingMsgType(val value: String) {
            OPEN("open"),
            ERROR("error"),
            SEND("send"),
            RECV("recv"),
            CLOSE("close");


            /**
             * Builds {"signaling":{"type":value,"url":url,"data":data}}; e.g. SEND with url u and
             * null data gives {"signaling":{"type":"send","url":"u"}}.
             */
            fun makeWithUrlNData(url: String, data: String?): JSONObject {
                return JSONObject().apply {
                    put(
                        "signaling", JSONObject().apply {
                            put("type", value)
                            put("url", url)
                            data?.apply {
                                put("data", data)
                            }
                        }
                    )
                }
            }
        }
    }

    //
    // P2P Reporting
    //
    object P2P {

        /**
         * value is written as the "role" field of each p2p entry.
         */
        enum class Role(val value: String) {
            OFFERER("offerer"),
            ANSWERER("answerer")
        }

        /**
         * Channels that are neither offer nor answer subclasses are reported as offerer, so the
         * role field is always filled.
         */
        private fun role(channel: PeerDataChannel): Role {
            return when (channel) {
                is OfferPeerDataChannel -> Role.OFFERER
                is AnswerPeerDataChannel -> Role.ANSWERER
                else -> Role.OFFERER
            }
        }

        /**
         * The four logState overloads share one shape: an event type name plus the state's text
         * from the matching qaEventType mapping below. For example, STABLE is logged with type
         * "signalingStateChange" and value "stable".
         */
        internal fun logState(pdc: PeerDataChannel, state: PeerConnection.SignalingState) {
            log(pdc, EventType.SIGNALING_STATE_CHANGE.value) { state.qaEventType() }
        }

        internal fun logState(pdc: PeerDataChannel, state: PeerConnection.IceConnectionState) {
            log(pdc, EventType.ICE_CONNECTION_STATE_CHANGE.value) { state.qaEventType() }
        }

        internal fun logState(pdc: PeerDataChannel, state: PeerConnection.IceGatheringState) {
            log(pdc, EventType.ICE_GATHERING_STATE_CHANGE.value) { state.qaEventType() }
        }

        internal fun logState(pdc: PeerDataChannel, state: DataChannel.State) {
            log(pdc, EventType.DATA_CHANNEL_STATE_CHANGE.value) { state.qaEventType() }
        }

        /**
         * Received and sent messages differ only in the send flag, which picks "Recv" or "Send" in
         * the event name.
         */
        internal fun logP2PMessageReceived(pdc: PeerDataChannel, buffer: DataChannel.Buffer) {
            logP2PMessageIfRelevant(pdc, false, buffer)
        }

        internal fun logP2PMessageSend(pdc: PeerDataChannel, buffer: DataChannel.Buffer) {
            logP2PMessageIfRelevant(pdc, true, buffer)
        }

        /**
         * The value is a JSON string of type and sdp, nested as text in the p2p entry's value
         * field; e.g. SDPType.REMOTE gives {"type":"remote","sdp":...}.
         */
        internal fun logSDP(pdc: PeerDataChannel, sdpType: SDPType, sdp: String) {
            val value = { JSONObject().put("type", sdpType.qaValue).put("sdp", sdp).toString() }
            log(pdc, EventType.NEW_SDP_SET.value, value)
        }

        /**
         * Added candidates log as iceCandidateGenerated and removed ones as iceCandidateRemoved,
         * with the candidate's own toString as the value.
         */
        internal fun logIceCandidateChange(pdc: PeerDataChannel, isAdded: Boolean, candidate: IceCandidate) {
            val value = { candidate.toString() }
            val eventType = if (isAdded) EventType.ICE_CANDIDATE_GENERATED else EventType.ICE_CANDIDATE_REMOVED
            log(pdc, eventType.value, value)
        }

        private fun logP2PMessageIfRelevant(
            pdc: PeerDataChannel,
            send: Boolean,
            buffer: DataChannel.Buffer
        ) {
            // Only binary messages are decoded; text messages produce no entry.
            if (!buffer.binary) {
                return
            }

            // duplicate shares the bytes but has its own position and limit, so rewinding and
            // reading here leave the caller's buffer position untouched. A null data buffer ends
            // the method.
            val dataCopy = buffer.data?.duplicate() ?: return

            // Starting at position 0 covers the whole message up to its limit, even if the
            // original buffer has already been read.
            dataCopy.rewind()

            // A zero-byte message produces no entry.
            if (dataCopy.remaining() == 0) {
                return
            }

            logP2PMessage(pdc, send, dataCopy)
        }

        private fun logP2PMessage(pdc: PeerDataChannel, send: Boolean, buffer: ByteBuffer) {
            val messageType = buffer.getMessageType()
            val value = { JSONObject().put("type", messageType.name).put("size", buffer.remaining()).toString() }
            // The event name joins direction and message type; e.g. a sent chunk gives
            // "rtcSend.msgChunk" and a received heartbeat gives "rtcRecv.msgHeartbeat".
            log(pdc, EventType.makeMessageEventType(send, messageType), value)
        }

        /**
         * infoProvider is crossinline because it is called inside the jsonable lambda, which
         * defers building the value string until forQA decides to log. The entry shape is
         * {"p2p":{"type":type,"role":"offerer" or "answerer","value":...}}.
         */
        private inline fun log(pdc: PeerDataChannel, type: String, crossinline infoProvider: () -> String) {
            val jsonable = {
                JSONObject().apply {
                    put("p2p", JSONObject().apply {
                        put("type", type)
                        put("role", role(pdc).value)
                        put("value", infoProvider())
                    })
                }
            }
            forQA(LogLevel.ERROR, jsonable, LogScope.QA)
        }

        /**
         * value strings are the event names written into p2p entries; message events are named
         * separately by makeMessageEventType.
         */
        private enum class EventType(val value: String) {
            ICE_CONNECTION_STATE_CHANGE("iceConnectionStateChange"),
            SIGNALING_STATE_CHANGE("signalingStateChange"),
            DATA_CHANNEL_STATE_CHANGE("dataChannelStateChange"),
            ICE_GATHERING_STATE_CHANGE("iceGatheringStateChange"),
            ICE_CANDIDATE_GENERATED("iceCandidateGenerated"),
            ICE_CANDIDATE_REMOVED("iceCandidateRemoved"),
            NEW_SDP_SET("newSDPSet");

            companion object {
                fun makeMessageEventType(send: Boolean, messageType: P2PProtocolMessages.MessageType): String {
                    // Concatenates "rtc", then "Send" or "Recv", then "." and the message name, so
                    // a received chunkHasMiss becomes "rtcRecv.msgChunkMissed".
                    return "rtc${if (send) "Send" else "Recv"}" + ".${messageType.qaEventType()}"
                }
            }
        }

        /**
         * qaValue is written as the "type" inside the SDP value JSON.
         */
        enum class SDPType(val qaValue: String) {
            LOCAL_NAKED("local_naked"),
            LOCAL_FULL("local_full"),
            REMOTE("remote")
        }

        /**
         * Exhaustive when, so any constant added to MessageType needs a mapping here before this
         * compiles.
         */
        fun P2PProtocolMessages.MessageType.qaEventType() = when (this) {
            P2PProtocolMessages.MessageType.chunk -> "msgChunk"
            P2PProtocolMessages.MessageType.chunkHasMiss -> "msgChunkMissed"
            P2PProtocolMessages.MessageType.heartbeat -> "msgHeartbeat"
            P2PProtocolMessages.MessageType.info -> "msgInfo"
            P2PProtocolMessages.MessageType.hasSegmentRequest -> "msgHasSegmentRequest"
            P2PProtocolMessages.MessageType.hasSegmentAnswer -> "msgHasSegmentAnswer"
            P2PProtocolMessages.MessageType.chunksRequest -> "msgChunksRequest"
            P2PProtocolMessages.MessageType.UNRECOGNIZED -> "msgUnknown"
        }

        fun PeerConnection.IceConnectionState.qaEventType() = when (this) {
            PeerConnection.IceConnectionState.CLOSED -> "closed"
            PeerConnection.IceConnectionState.CHECKING -> "checking"
            PeerConnection.IceConnectionState.COMPLETED -> "completed"
            PeerConnection.IceConnectionState.CONNECTED -> "connected"
            PeerConnection.IceConnectionState.DISCONNECTED -> "disconnected"
            PeerConnection.IceConnectionState.FAILED -> "failed"
            PeerConnection.IceConnectionState.NEW -> "new"
        }

        fun PeerConnection.SignalingState.qaEventType() = when (this) {
            PeerConnection.SignalingState.CLOSED -> "closed"
            PeerConnection.SignalingState.HAVE_LOCAL_OFFER -> "have-local-offer"
            PeerConnection.SignalingState.HAVE_LOCAL_PRANSWER -> "have-local-pr-answer"
            PeerConnection.SignalingState.HAVE_REMOTE_OFFER -> "have-remote-offer"
            PeerConnection.SignalingState.HAVE_REMOTE_PRANSWER -> "have-remote-pr-answer"
            PeerConnection.SignalingState.STABLE -> "stable"
        }

        fun PeerConnection.IceGatheringState.qaEventType() = when (this) {
            PeerConnection.IceGatheringState.NEW -> "new"
            PeerConnection.IceGatheringState.GATHERING -> "gathering"
            PeerConnection.IceGatheringState.COMPLETE -> "complete"
        }

        fun DataChannel.State.qaEventType() = when (this) {
            DataChannel.State.CONNECTING -> "connecting"
            DataChannel.State.OPEN -> "open"
            DataChannel.State.CLOSING -> "closing"
            DataChannel.State.CLOSED -> "closed"
        }
    }

    //
    // Media Reporting
    //

    object Media {
        /**
         * Writes {"media":{"playbackState":...}}; e.g. PAUSING is logged as "Paused".
         */
        fun logPlaybackState(state: io.dravoza.dna.core.PlaybackState) {
            val jsonable = {
                JSONObject().apply {
                    put("media", JSONObject().apply {
                        put("playbackState", qaValue(state))
                    })
                }
            }
            forQA(LogLevel.ERROR, jsonable, LogScope.QA)
        }

        private fun qaValue(state: PlaybackState) = when (state) {
            PlaybackState.BUFFERING -> "Buffering"
            PlaybackState.IDLE -> "Idle"
            PlaybackState.PAUSING -> "Paused"
            PlaybackState.PLAYING -> "Playing"
            PlaybackState.ENDED -> "Ended"
            PlaybackState.SEEKING -> "Seeking"
        }
    }

    //
    // Analytics Reporting
    //

    object Analytics {
        /**
         * Writes {"analytics":{"type":...,"url":...}}; only the request URL is taken, not its
         * headers or body.
         */
        fun logAnalytics(type: io.dravoza.dna.core.analytics.Analytics, request: okhttp3.Request) {
            val jsonable = {
                JSONObject().apply {
                    put("analytics", JSONObject().apply {
                        put("type", toQaValue(type))
                        put("url", request.url().toString())
                    })
                }
            }
            forQA(LogLevel.ERROR, jsonable, LogScope.QA)
        }

        /**
         * The is checks run in order, so an object matching several types gets the first label;
         * types outside this list are logged as "unknown".
         */
        private fun toQaValue(it: io.dravoza.dna.core.analytics.Analytics) = when (it) {
            is ConnectionAnalytics -> "connection"
            is ControlAnalytics -> "control"
            is EndSessionAnalytics -> "end"
            is StatsAnalytics -> "stats"
            is SupportAnalytics -> "support"
            is TrafficAnalytics -> "traffic"
            else -> "unknown"
        }

    }

    //
    // HTTP Reporting
    //

    object HTTP {
        fun registerQAHTTPInterceptorIfRelevant(clientBuilder: OkHttpClient.Builder): OkHttpClient.Builder? {
            return null
        }

        /**
         * Lets fillDicWithBody read request and response bodies the same way. contentLength can be
         * -1 when the length is unknown, which fillDicWithBody treats as below the size limit.
         */
        interface BodyBridge {
            fun contentLength(): Long

            fun readBase64(): String?

            fun readUTF8(): String?
        }

        /**
         * Each read writes the whole RequestBody into a fresh okio Buffer, so every call
         * serializes the body again; errors from writeTo or from encoding give null.
         */
        class RequestBodyBridge private constructor(private val body: RequestBody) : BodyBridge {
            override fun contentLength(): Long = body.contentLength()

            override fun readBase64(): String? {
                return runCatching {
                    Buffer().also { body.writeTo(it) }.readByteArray().let {
                        // Base64.DEFAULT inserts line breaks, so the stored text contains
                        // newlines.
                        Base64.encodeToString(it, Base64.DEFAULT)
                    }
                }.getOrNull()
            }

            override fun readUTF8(): String? {


                return runCatching {
                    Buffer().also { body.writeTo(it) }.readUtf8()
                }.getOrNull()
            }

            companion object {
                /**
                 * Returns null for requests without a body, which fillDicWithBody treats as
                 * nothing to write.
                 */
                fun create(req: Request) = req.body()?.let { b ->
                    RequestBodyBridge(b)
                }
            }
        }

        /**
         * Builds {"type":"Response","id":rematchId,"url":url,"code":...,"headers":{...}} plus any
         * body fields written by fillDicWithBody.
         */
        internal fun responseDicFrom(rematchId: String, url: String, response: okhttp3.Response): JSONObject {

            var responseBodyBridge: BodyBridge? = null
            var contentType: String? = null

            // Only bridge the peeked body when it is not empty.
            runCatching {
                // peekBody buffers a copy of the body, so the caller can still read the original
                // response body afterwards. If peeking throws, the bridge stays null and the entry
                // gets no body fields.
                responseBodyBridge = response.peekBody(Long.MAX_VALUE).takeIf { it.contentLength() != 0L }?.let { body ->
                    object : BodyBridge {
                        override fun contentLength(): Long = body.contentLength()

                        override fun readBase64(): String? = runCatching {
                            Base64.encodeToString(body.bytes(), Base64.DEFAULT)
                        }.getOrNull()

                        override fun readUTF8(): String? = runCatching {
                            body.string()
                        }.getOrNull()
                    }
                }
            }

            // A null content type is written as "N/A" by the call below.
            contentType = response.contentType()

            return JSONObject().apply {
                put("type", "Response")
                put("id", rematchId)
                put("url", url)
                put("code", response.code())
                put("headers", response.headers().headersToJObject())
                fillDicWithBody(this, contentType ?: "N/A", responseBodyBridge)
            }
        }

        /**
         * Threshold compared with contentLength: bodies of 30000 bytes or more are not read as
         * text.
         */
        private var MAX_BODY_SIZE = 30000L

        /**
         * Matched against the whole lower-cased content type string; these types are
         * base64-encoded even at or above MAX_BODY_SIZE.
         */
        private val WHITE_LISTED_MTS = listOf(
            "application/json",
            "application/vnd.apple.mpegurl"
        )

        // Small bodies are stored as text; otherwise white-listed or small ones as base64, the rest is dropped.
        private fun fillDicWithBody(dic: JSONObject, contentType: String, bodyBridge: BodyBridge?) {
            // A null bridge or zero length writes nothing, not even body-length.
            if (bodyBridge == null || bodyBridge.contentLength() == 0L) {
                return
            }

            dic.put("body-length", bodyBridge.contentLength())

            // Only bodies below MAX_BODY_SIZE are read as UTF-8; a length of -1 counts as below
            // and is read too.
            val possibleResult: String? = if (bodyBridge.contentLength() >= MAX_BODY_SIZE) {
                null
            } else {
                bodyBridge.readUTF8()
            }

            // JSONObject.put returns the same object, so the check passes whenever text was read,
            // and the method stops after storing that text with encoding "direct".
            if (possibleResult != null && dic.put("body", possibleResult).put("body-encoding", "direct") != null) {
                return
            } else if (contentType.toLowerCase() in WHITE_LISTED_MTS || bodyBridge.contentLength() < MAX_BODY_SIZE) {
                val bridgeB64 = bodyBridge.readBase64()
                dic.put("body", bridgeB64)
                dic.put("body-encoding", "b64")
            } else {
                // Only body-length and the "deleted" marker remain for large bodies of other
                // types.
                dic.put("body-encoding", "deleted")
            }
        }

        private fun okhttp3.Response.readBody(): ByteArray? {
            return body()?.bytes()
        }

        private fun okhttp3.Response.cloneResponseIfNeeded(
            bytes: ByteArray?
        ): okhttp3.Response {
            return bytes?.let {
                newBuilder().body(
                    ResponseBody.create(
                        body()?.contentType(),
                        it
                    )
                ).build()
            } ?: this
        }

        /**
         * names() holds each header name once and Headers.get returns the last value for that
         * name, so repeated headers keep only one value.
         */
        private fun Headers.headersToJObject() = JSONObject().apply {
            for (key in names()) {
                put(key, get(key))
            }
        }

        private fun requestDicFrom(request: Request, id: String): JSONObject {

            val urlRep = request.url().toString()

            return JSONObject().apply {
                put("type", "Request")
                put("id", id)
                put("url", urlRep)
                put("method", request.method())
                put("headers", request.headers().headersToJObject())
                (RequestBodyBridge.create(request)).let {
                    fillDicWithBody(this, request.body()?.contentType()?.toString() ?: "N/A", it)
                }
            }
        }
    }
}
