/*
 * Converts between an SDP text and a compact protobuf Sdp message in both directions. encode scans
 * the text line by line and keeps only the ICE ufrag, the ICE password, the sha-256 DTLS
 * fingerprint (packed into raw bytes) and UDP candidates (each address packed with its port into
 * big-endian bytes). It rejects the result if the ufrag, password or fingerprint is missing.
 * decode reverses this: it returns null unless all three are present along with at least one
 * candidate. It then writes a fixed session template, one candidate line per stored candidate, and
 * the credential and setup attributes.
 */
package io.dravoza.dna.core.peer.signaling

import com.google.protobuf.ByteString
import io.dravoza.dna.core.utils.DefaultRandomService
import io.dravoza.dna.core.utils.RandomService
import io.dravoza.dna.core.utils.deleteLastChar
import io.dravoza.dna.core.utils.indexOfLast
import io.dravoza.dna.core.utils.putUnsignedByte
import io.dravoza.dna.core.utils.putUnsignedShort
import io.dravoza.dna.core.utils.unsignedByte
import io.dravoza.dna.core.utils.unsignedShort
import io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage
import io.dravoza.dna.schemas.SignalingMessages.IceCandidate
import io.dravoza.dna.schemas.SignalingMessages.Sdp
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * randomService supplies the number written into the rebuilt session header; allIceCandidate picks
 * the pattern behind udpIceCandRegex, and with false only candidates matching the dotted-quad IPv4
 * pattern are kept by encode.
 */
class SdpEncoder (
    private val randomService: RandomService = DefaultRandomService,
    allIceCandidate: Boolean = true
) {
    private val iceUfragRegex = Regex("^a=ice-ufrag:(.+)")
    private val icePwdRegex = Regex("")
    /**
     * Group 1 takes exactly 32 colon-joined uppercase hex pairs, which is the 32-byte length of a
     * SHA-256 digest; a lowercase fingerprint line does not match and is skipped.
     */
    private val fingerprintRegex = Regex("^a=fingerprint:sha-256 ([A-F0-9]{2}(?::[A-F0-9]{2}){31})")
    /**
     * encode reads the match by position: group 1 address, 2 port, 3 candidate type, 4 and 5 the
     * optional related address and port.
     */
    private val udpIceCandRegex = Regex(if(allIceCandidate) ALL_ICE_CANDIDATE else IPV4_ONLY_ICE_CANDIDATE)


    private inline fun buildIceCandidate(block: IceCandidate.Builder.() -> Unit): IceCandidate.Builder =
        IceCandidate.newBuilder().apply(block)

    private fun decodeFingerprint(fingerprint: ByteString): String =
        StringBuilder(fingerprint.size() * 3).apply {
            fingerprint.forEach {
                val part = String.format("", it)
                append(part)
            }
        }.deleteLastChar()
            .toString()

    /**
     * Each colon-separated part is parsed as base 16 into one byte, so "AB:01" gives 0xAB 0x01;
     * dropLastWhile removes an empty part left by a trailing colon, and rewind is needed so
     * copyFrom copies from position 0.
     */
    private fun encodeFingerprint(fingerprint: String): ByteString {
        val parts = fingerprint.split(":").dropLastWhile { it.isEmpty() }

        val buffer = ByteBuffer.allocate(parts.size)
        for (part in parts) {
            val byte = part.toInt(16)
            buffer.putUnsignedByte(byte)
        }
        buffer.rewind()

        return ByteString.copyFrom(buffer)
    }

    private fun iceCodeToSdpString(code: IceCandidate.IceCode): String {
        if (code == IceCandidate.IceCode.SRFLX){
            return ""
        }else {
            return "host"
        }
    }

    /**
     * Any type token other than the single one checked maps to HOST, so unknown candidate types
     * are stored as host candidates.
     */
    private fun sdpStringToIceCode(codeString: String): IceCandidate.IceCode{
        if (codeString == ""){
            return IceCandidate.IceCode.SRFLX
        }else {
            return IceCandidate.IceCode.HOST
        }
    }

    /**
     * Returns null rather than throwing when any required field is empty or there are no
     * candidates, unlike encode, which throws.
     */
    fun decode(
        type: ConnectionMessage.Type,
        encodedSdp: Sdp
    ): String? {

        val iceUfragPart = encodedSdp.iceUfrag
        if (iceUfragPart.isEmpty()) {
            return null
        }

        val icePwdPart = encodedSdp.icePwd
        if (icePwdPart.isEmpty()) {
            return null
        }

        if (encodedSdp.dtlsFingerprint.isEmpty) {
            return null
        }

        if (encodedSdp.iceCandidatesCount == 0) {
            return null
        }

        val fullSdp = StringBuilder(300)

        fullSdp.append("")
        fullSdp.append("")
        // This is the only varying part of the header, drawn from the injected randomService.
        fullSdp.append(Math.abs(randomService.nextInt()))
        fullSdp.append("")
        fullSdp.append("")
        fullSdp.append("")
        fullSdp.append("a=group:BUNDLE data\n")
        fullSdp.append("a=msid-semantic: WMS\n")
        fullSdp.append("")
        fullSdp.append("")


        //RECONSTRUCT ICE CANDIDATE
        encodedSdp.iceCandidatesList.forEachIndexed { i, candidate ->

            candidate.globalAddress?.apply {
                // encode keeps no foundation or priority, so they are regenerated from the index:
                // the first candidate is written as "a=candidate:0 1 udp 1 <address> <port>"
                // followed by its type.
                decodeIpAddress(this) { ipAddress, port ->
                    fullSdp.append("a=candidate:")
                        .append(i)
                        .append(" 1 udp ")
                        .append(i + 1)
                        .append(" ")
                        .append(ipAddress)
                        .append(" ")
                        .append(port)
                        .append("")
                        .append(iceCodeToSdpString(candidate.code))

                    // The related address is appended only inside the callback, so it appears only
                    // when the global address itself decoded.
                    candidate.localAddress?.apply{
                        decodeIpAddress(this) { ipAddress, port ->
                            fullSdp.append(" raddr ").append(ipAddress).append(" rport ").append(port)
                        }
                    }
                }
            }
            // The newline is written for every candidate; if its address has an unsupported
            // length, the line stays empty.
            fullSdp.append('\n')
        }

        // setup is actpass for an OFFER and active for any other message type.
        fullSdp.append("a=ice-ufrag:").append(encodedSdp.iceUfrag).append('\n')
            .append("").append(encodedSdp.icePwd).append('\n')
            .append("a=fingerprint:sha-256 ").append(decodeFingerprint(encodedSdp.dtlsFingerprint)).append('\n')
            .append("a=setup:").append(if (type == ConnectionMessage.Type.OFFER) "actpass" else "active")
            .append('\n')
            .append("a=mid:data\n")
            .append("a=sctpmap:5000 webrtc-datachannel 1024\n")

        return fullSdp.toString()
    }

    internal inline fun decodeIpAddress(globalAddress: ByteString?, block: (String, Int) -> Unit) {
        if (globalAddress != null && !globalAddress.isEmpty) {
            val globalAddressBuffer = globalAddress
                .asReadOnlyByteBuffer()
                .order(ByteOrder.BIG_ENDIAN)

            val capacity = globalAddressBuffer.capacity()
            val ipAddress = if (capacity == IPV4_ENCODED_SIZE) {
                StringBuilder().apply {
                    repeat(IPV4_PART_COUNT) {
                        append(globalAddressBuffer.unsignedByte())
                        append('.')
                    }
                }
                    .deleteLastChar()
                    .toString()
            } else if (capacity == IPV6_ENCODED_SIZE) {
                StringBuilder().apply {
                    repeat(IPV6_PART_COUNT) {
                        append(globalAddressBuffer.unsignedShort().toString(16))
                        append(':')
                    }
                }
                    .deleteLastChar()
                    .toString()
            } else {
                null
            }

            if (ipAddress != null) {
                // The port is read last because reading the address has already advanced the
                // buffer past it.
                val port = globalAddressBuffer.unsignedShort()
                block(ipAddress, port)
            }
        }
    }

    /**
     * Throws SdpEncodingException for blank input, for any exception raised while parsing (wrapped
     * with the raw text), or when the ufrag, password or fingerprint is absent; candidates are
     * optional here.
     */
    fun encode(rawSdp: String): Sdp =
        Sdp.newBuilder()
            .apply {
                if (rawSdp.isBlank()) {
                    throw SdpEncodingException("Trying to encode blank sdp")
                }

                try {
                    rawSdp.replace("", "")
                        .split(Regex("\n"))
                        .forEach { line ->

                            if (line.isBlank()) {
                                return@forEach
                            }

                            // The patterns are tried in a fixed order and the first hit ends the
                            // line; a repeated ufrag, password or fingerprint line overwrites the
                            // earlier value.
                            var match: MatchResult?
                            match = iceUfragRegex.find(line)
                            if (match != null && match.groups.isNotEmpty()) {
                                setIceUfrag(match.groupValues[1])
                                return@forEach
                            }


                            match = icePwdRegex.find(line)
                            if (match != null && match.groups.isNotEmpty()) {
                                setIcePwd(match.groupValues[1])
                                return@forEach
                            }


                            match = fingerprintRegex.find(line)
                            if (match != null && match.groups.isNotEmpty()) {
                                setDtlsFingerprint(encodeFingerprint(match.groupValues[1]))
                                return@forEach
                            }

                            match = udpIceCandRegex.find(line)
                            if (match != null && match.groups.isNotEmpty()) {
                                addIceCandidates(buildIceCandidate {
                                    globalAddress = encodeIpAddress(match.groupValues[1], match.groupValues[2])
                                    code = sdpStringToIceCode(match.groupValues[3])
                                    // Group 4 is null when the raddr clause is absent, leaving
                                    // localAddress unset so decode writes no raddr.
                                    match.groups[4]?.apply{
                                        localAddress = encodeIpAddress(value, match.groupValues[5])
                                    }
                                })
                                return@forEach
                            }
                        }

                } catch (exception: Exception) {
                    throw SdpEncodingException(
                        "Impossible to encode SDP for unknown reason",
                        "raw:$rawSdp",
                        exception
                    )
                }

                // These checks run after the whole text is scanned, because the attributes may
                // appear on any line.
                if (iceUfrag.isEmpty()) {
                    throw SdpEncodingException("Trying to encode invalid sdp, IceUfrag missing", "Invalid sdp: $rawSdp")
                }

                if (icePwd.isEmpty()) {
                    throw SdpEncodingException("Trying to encode invalid sdp, IcePwd missing", "Invalid sdp: $rawSdp")
                }

                if (dtlsFingerprint.isEmpty) {
                    throw SdpEncodingException(
                        "Trying to encode invalid sdp, missing DtlsFingerPrint",
                        "Invalid sdp: $rawSdp"
                    )
                }
            }
            .build()


    /**
     * A '.' anywhere selects IPv4; otherwise a ':' is required, or IllegalArgumentException is
     * thrown, which encode wraps as SdpEncodingException.
     */
    internal fun encodeIpAddress(ipAddress: String, port: String): ByteString {
        val sep = ipAddress.indexOf('.')
        val buffer: ByteBuffer = if (sep < 0) {
            // IPv6
            val sep = ipAddress.indexOf(':')
            if (sep < 0) throw IllegalArgumentException(ipAddress)

            val ipParts = ipAddress.split(*charArrayOf()).toMutableList()

            // An empty first or last part comes from a leading or trailing "::". Removing it
            // leaves a single empty part to mark the gap.
            if (ipParts.isNotEmpty() && ipParts[0].isEmpty()) {
                ipParts.removeAt(0)
            }
            if (ipParts.isNotEmpty() && ipParts[ipParts.indexOfLast].isEmpty()) {
                ipParts.removeAt(ipParts.indexOfLast)
            }

            // A newly allocated buffer is zero-filled, so the bytes skipped for the gap stay zero.
            ByteBuffer.allocate(IPV6_ENCODED_SIZE)
                .order(ByteOrder.BIG_ENDIAN)
                .also { buffer ->

                    ipParts.forEach {
                        if (it.isEmpty()) {
                            // The empty part counts toward ipParts.size, hence the +1. For ipParts
                            // [2001, db8, "", 1], size 4, it skips 2*(8-4+1)=10 bytes, five zero
                            // groups, so 2+5+1 fills all eight.
                            buffer.position(buffer.position() + 2 * (IPV6_PART_COUNT - ipParts.size + 1))
                            return@forEach
                        }

                        val byte = it.toInt(16)
                        buffer.putUnsignedShort(byte)
                    }
                }
        } else {
            // IPv4
            val ipParts = ipAddress.split(*charArrayOf())

            ByteBuffer.allocate(IPV4_ENCODED_SIZE)
                .order(ByteOrder.BIG_ENDIAN)
                .also { buffer ->

                    ipParts.forEach {
                        val byte = it.toInt(10)
                        buffer.putUnsignedByte(byte)
                    }
                }
        }

        // The port takes the last two bytes, which is why each encoded size is the address length
        // plus 2.
        buffer.putUnsignedShort(port.toInt())

        // Rewinding makes copyFrom take the whole buffer rather than the empty remainder after the
        // writes.
        buffer.rewind()

        return ByteString.copyFrom(buffer)
    }

    companion object {

        private const val IPV6_REGEX = ""
        private const val IPV4_REGEX = ""
        private const val PORT_REGEX = "([0-9]{1,5})"
        private const val ALL_ICE_CANDIDATE = ""
        /**
         * Captures the dotted-quad address, the port, the type, then optionally the raddr and
         * rport; the trailing optional carriage return lets CRLF-terminated lines match.
         */
        private const val IPV4_ONLY_ICE_CANDIDATE = "^a=candidate:.* (?:udp|UDP) .* ([0-9]{1,3}(?:\\.[0-9]{1,3}){3}) $PORT_REGEX "+
                "typ ([a-zA-Z]+)(?: raddr ([0-9]{1,3}(?:\\.[0-9]{1,3}){3}) rport $PORT_REGEX)?.*(\\r)?"
        /**
         * IPv4 encoding is 4 address bytes plus a 2-byte port.
         */
        private const val IPV4_ENCODED_SIZE = 6
        private const val IPV4_PART_COUNT = 4
        /**
         * IPv6 encoding is 8 groups of 2 bytes plus a 2-byte port.
         */
        private const val IPV6_ENCODED_SIZE = 18
        private const val IPV6_PART_COUNT = 8
    }
}
