/*
 * Writes HTTP/1.1 responses directly to a client's output stream: a 302 redirect, a text body, or
 * an octet-stream body taken from BinaryData or a byte array. Every body sender first calls
 * sendHeaders, which writes the status line, date, connection, content-type and content-length,
 * then the extra headers and the blank line; the sender then writes the body and flushes. Each
 * public sender returns the keepAlive flag it was given, so the caller can decide whether to read
 * another request on the same connection.
 */
package io.dravoza.dna.core.proxy.server

import okhttp3.Headers
import okhttp3.MediaType

import io.dravoza.dna.core.binary.store.BinaryData
import io.dravoza.dna.core.utils.chunkCapacity

import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

val OCTET_STREAM_MEDIA_TYPE = MediaType.parse("application/octet-stream")!!

/**
 * Skips names that sendHeaders writes itself or that would contradict its fixed content-length,
 * comparing them case-insensitively, then ends the head with the blank line.
 */
private fun appendValidHeaders(writer: PrintWriter, headers: Headers) {
    val headerNames = headers.names()
    headerNames.toList().forEach { name ->
        val key = name.toLowerCase()
        if (key != "content-length" && key != "content-type" && key != "content-encoding" && key != "transfer-encoding" && key != "connection" && key != "date") {
            headers[name]?.let { printHeader(writer, name, it) }

        }
    }
    writer.append("\r\n")
}

private fun printHeader(writer: PrintWriter, key: String, value: String?) {
    value?.let { writer.append(key).append(": ").append(value).append("\r\n") }
}

/**
 * Sends a 302 with a Location header, no body and no content-length; a new formatter per call
 * keeps the SimpleDateFormat, which is not thread-safe, from being shared.
 */
fun OutputStream.redirect(keepAlive: Boolean, targetLocation: String): Boolean {
    val dateFormat: SimpleDateFormat = SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US)
    dateFormat.timeZone = TimeZone.getTimeZone("GMT")
    val writer = PrintWriter(BufferedWriter(OutputStreamWriter(this, StandardCharsets.UTF_8)), false)
    writer.append("HTTP/1.1 ").append(codeDescription(302)).append(" \r\n")
    printHeader(writer, "connection", if (keepAlive) "keep-alive" else "close")
    printHeader(writer, "date", dateFormat.format(Date()))
    printHeader(writer, "status", 302.toString())
    printHeader(writer, "location", targetLocation)
    writer.append("\r\n")
    writer.flush()
    flush()

    return keepAlive

}

private fun OutputStream.sendHeaders(
    keepAlive: Boolean,
    status: Int,
    headers: Headers,
    mediaType: MediaType?,
    length: Long
) {
    val dateFormat: SimpleDateFormat = SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US)
    dateFormat.timeZone = TimeZone.getTimeZone("GMT")
    val selectedMediaType: MediaType = mediaType ?: WebServer.TEXT_MEDIA_TYPE
    val charset = selectedMediaType.charset() ?: StandardCharsets.UTF_8
    // The writer is flushed but never closed, because closing it would close the client stream
    // before the body is written.
    val writer = PrintWriter(BufferedWriter(OutputStreamWriter(this, charset)), false)
    writer.append("HTTP/1.1 ").append(codeDescription(status)).append(" \r\n")
    printHeader(writer, "date", dateFormat.format(Date()))
    printHeader(writer, "connection", if (keepAlive) "keep-alive" else "close")
    printHeader(
        writer,
        "content-type",
        selectedMediaType.toString()
    )
    printHeader(writer, "content-length", length.toString())
    appendValidHeaders(writer, headers)
    writer.flush()
}


private fun safeByteArray(text: String?, charset: Charset): ByteArray {
    return try {
        text?.toByteArray(charset) ?: ByteArray(0)
    } catch (e: UnsupportedEncodingException) {
        ByteArray(0)
    }
}

/**
 * Returns true if the connection should be kept alive after the segment has been sent.
 */
fun OutputStream.sendSegment(keepAlive: Boolean, data: BinaryData?): Boolean {
    // A null data sends headers with content-length 0 and no body.
    val length = data?.size ?: 0L
    sendHeaders(
        keepAlive,
        200,
        DEFAULT_HEADERS,
        OCTET_STREAM_MEDIA_TYPE,
        length
    )

    data?.chunks?.let { chunks ->
        val transferChunk = ByteArray(chunkCapacity(chunks))
        chunks.forEach {
            // The read-only view has its own position, so rewinding and reading it copies bytes 0
            // to limit without moving the stored chunk's position.
            it?.asReadOnlyBuffer()?.let {
                it.rewind()
                it[transferChunk, 0, it.limit()];
                write(transferChunk, 0, it.limit())
            }
        }
    }

    flush()
    return keepAlive
}

/**
 * Returns true if the connection should be kept alive after the text has been sent.
 */
fun OutputStream.sendText(
    keepAlive: Boolean,
    status: Int,
    headers: Headers,
    mediaType: MediaType?,
    text: String?
): Boolean {
    // Content-length counts encoded bytes, not characters: "é" in UTF-8 gives length 2, and a null
    // text sends an empty body.
    val charset = mediaType?.charset() ?: StandardCharsets.UTF_8
    val dataBytes = safeByteArray(text, charset)
    sendHeaders(
        keepAlive,
        status,
        headers,
        mediaType,
        dataBytes.size.toLong()
    )

    val inputStream = ByteArrayInputStream(dataBytes)
    inputStream.use {
        inputStream.copyTo(this@sendText)
    }

    flush()
    return keepAlive
}

/**
 * Returns true if the connection should be kept alive after the segment has been sent.
 */
fun OutputStream.sendSegment(keepAlive: Boolean, byteArray: ByteArray): Boolean {
    sendHeaders(
        keepAlive,
        200,
        DEFAULT_HEADERS,
        OCTET_STREAM_MEDIA_TYPE,
        byteArray.size.toLong()
    )
    write(byteArray)

    flush()
    return keepAlive
}
