/*
 * Reads the head of an HTTP request from a raw input stream and turns it into a ProxyRequest.
 * readProxyRequest buffers bytes until the blank line that ends the headers and leaves any body
 * bytes unread in the stream. It then passes the buffered text to decodeProxyRequest, which parses
 * the request line, the query string and the headers and reports bad input as a 400
 * ResponseException. keepAlive then decides from the parsed request whether the connection may be
 * reused.
 */
package io.dravoza.dna.core.proxy.server

import okhttp3.Headers

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URLDecoder
import java.util.HashMap
import java.util.StringTokenizer

const val CR: Byte = '\r'.toByte()

const val LF: Byte = '\n'.toByte()

const val HEADER_BUFFER_SIZE = 8192

val DEFAULT_HEADERS = Headers.of()

private fun decodePercent(str: String): String = URLDecoder.decode(str, "UTF8")

fun decodeProxyRequest(
    headerReader: BufferedReader
): ProxyRequest {
    val inLine = headerReader.readLine() ?: throw ResponseException(
        400,
        "BAD REQUEST: Syntax error. Usage: GET /example/file.html"
    )

    var uri: String? = null

    var method: Method? = null

    var params: String? = null

    var headers = HashMap<String, String>()

    val st = StringTokenizer(inLine, " ")

    method = st.nextTokenOrNull()?.let { Method.lookup(it) }

    // A verb that lookup doesn't know (null) and every verb other than GET are both rejected
    // before the URI is read.
    if (method == null || method != Method.GET) {
        throw ResponseException(400, "BAD REQUEST: Syntax error. HTTP verb \"$method\" unhandled.")
    }

    uri = st.nextTokenOrNull()
        ?: throw ResponseException(400, "BAD REQUEST: Missing URI. Usage: GET /example/file.html")

    // Split off the query string and decode the path
    val qmi = uri.indexOf('?')
    // Only the path is percent-decoded, and the raw query stays in params; for "/a%20b?x=%41" the
    // uri becomes "/a b" and params stays "x=%41".
    if (qmi >= 0) {
        params = uri.substring(qmi + 1)
        uri = decodePercent(uri.substring(0, qmi))
    } else {
        uri = decodePercent(uri)
    }

    // If there's another token, it's the protocol version,
    // followed by HTTP headers.
    // NOTE: header names are lowercased since they are
    // case insensitive and vary by client.
    var line = headerReader.readLine()
    // Headers stop at the first blank line or at end of input; lines without a colon are skipped,
    // and a repeated name keeps its last value.
    while (line != null && line.trim().length > 0) {
        val p = line.indexOf(':')
        if (p >= 0) {
            headers[line.substring(0, p).trim().toLowerCase()] =
                line.substring(p + 1).trim()
        }
        line = headerReader.readLine()
    }
    // The third request-line token is read only here, so a request line of just "GET /" gets
    // HTTP/1.1.
    return ProxyRequest(st.nextTokenOrNull() ?: "HTTP/1.1", method, uri, headers, params)
}

private fun StringTokenizer.nextTokenOrNull(): String? {
    var result: String? = null;
    try {
        if (hasMoreTokens()) {
            result = nextToken();
        }
    } catch (e: Exception) {
    }
    return result
}

/**
 * Returns the index just past the first CRLFCRLF, or 0 if none lies within rlen bytes; for "GET /
 * HTTP/1.1\r\n\r\n" the CR at 14 gives 18.
 */
private fun findHeaderEnd(buf: ByteArray, rlen: Int): Int {
    var splitbyte = 0
    while (splitbyte + 1 < rlen) {
        // The header ends at the first CRLFCRLF
        if (isCr(buf[splitbyte]) && isLf(buf[splitbyte + 1]) && splitbyte + 3 < rlen && isCr(buf[splitbyte + 2]) && isLf(
                buf[splitbyte + 3]
            )
        ) {
            return splitbyte + 4
        }
        splitbyte++
    }
    return 0
}

private fun isCr(b: Byte): Boolean = b == CR

private fun isLf(b: Byte): Boolean = b == LF

/**
 * A null request counts as keep-alive; otherwise only HTTP/1.1 with no Connection value containing
 * "close" in any case stays open, so HTTP/1.0 returns false.
 */
fun keepAlive(request: ProxyRequest?): Boolean {
    if (request == null) {
        return true
    }
    val connection = request.headers["connection"]
    return connection?.matches(Regex("(?i).*close.*")) != true && "HTTP/1.1" == request.protocolVersion
}

fun InputStream.readProxyRequest(): ProxyRequest {
    val buf = ByteArray(HEADER_BUFFER_SIZE)
    // Mark where we are
    mark(HEADER_BUFFER_SIZE)
    var read = try {
        this.read(buf, 0, HEADER_BUFFER_SIZE)
    } catch (e: IOException) {
        throw SocketCloseException("Socket closed by client", e)
    }
    if (read == -1) {
        // Socket has been closed
        throw SocketCloseException("Socket closed by client, empty Inputstream")
    }
    var splitbyte = 0
    var rlen = 0
    // Reads into the rest of the buffer until the header end appears; once rlen reaches 8192 the
    // requested length is 0, read returns 0 and the loop stops, so parsing never sees more than
    // the first 8192 bytes.
    while (read > 0) {
        rlen += read
        splitbyte = findHeaderEnd(buf, rlen)
        if (splitbyte > 0) {
            break
        }
        read = this.read(buf, rlen, HEADER_BUFFER_SIZE - rlen)
    }

    // Bytes past the header may already be in buf; resetting to the mark and skipping splitbyte
    // bytes leaves them in the stream for whoever reads the body.
    if (splitbyte < rlen) {
        // Rewind the stream to just after the header
        reset()
        skip(splitbyte.toLong())
    }

    return decodeProxyRequest(
        BufferedReader(
            InputStreamReader(
                ByteArrayInputStream(
                    buf, 0, rlen
                )
            )
        )
    )
}
