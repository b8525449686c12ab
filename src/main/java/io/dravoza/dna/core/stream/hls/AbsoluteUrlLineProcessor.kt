package io.dravoza.dna.core.stream.hls

import io.dravoza.dna.core.utils.AbsoluteUrl
import io.dravoza.dna.core.utils.copyInto

/**
 * process lines where http(s) is present and add the query parameter dnaOrigin=
 * @return the index of the start of the next line in the manifest
 */
internal class AbsoluteUrlLineProcessor: LineProcessor {

    /**
     * Used when the URL has no query yet; newQueryParameter is used when the line already holds a
     * '?'.
     */
    private val firstQueryParameter = "?dnaOrigin="
    private val newQueryParameter = "&dnaOrigin="
    override fun processLine(manifestStringBuilder: StringBuilder, manifest: String, indexInManifest: Int): Int {
        var hasQuery = false
        var currentIndex = indexInManifest
        var newIndex: Int? = null
        var numberOfSlash = 0

        // Scans from one past indexInManifest to the newline or the manifest end; newIndex ends at
        // the third slash (path start) or, with no path, the first '?'.
        while (true) {
            currentIndex++
            if (currentIndex >= manifest.length || manifest[currentIndex] == '\n') {
                break
            }
            val currentChar = manifest[currentIndex]
            if (currentChar == '?') {
                if (newIndex == null) {
                    newIndex = currentIndex
                }
                hasQuery = true
            } else if (currentChar == '/' && !hasQuery) {
                numberOfSlash++
                if (numberOfSlash == 3) {
                    newIndex = currentIndex
                }
            }
        }


        val endOfLineIndex: Int
        val newLineChar: String
        // currentIndex is past indexInManifest here, so currentIndex - 1 is in bounds; a CRLF
        // ending keeps '\r' out of the URL and is written back.
        if (manifest[currentIndex - 1] == '\r') {
            endOfLineIndex = currentIndex - 1
            newLineChar = "\r\n"
        } else {
            endOfLineIndex = currentIndex
            newLineChar = "\n"
        }

        if (newIndex != null) { // there is a path or a query after the origin
            manifest.copyInto(manifestStringBuilder, newIndex, endOfLineIndex)
            manifestStringBuilder.append(if (hasQuery) newQueryParameter else firstQueryParameter)
            AbsoluteUrl.encodeWithStringBuilder(manifestStringBuilder, manifest, indexInManifest, newIndex)
        } else { // only the origin is present, so the whole line is encoded as the dnaOrigin
            manifestStringBuilder.append(firstQueryParameter)
            AbsoluteUrl.encodeWithStringBuilder(manifestStringBuilder, manifest, indexInManifest, endOfLineIndex)
        }
        manifestStringBuilder.append(newLineChar)
        currentIndex += 1 // avoid \n and go to next line in main while loop
        // Index after the newline; it is manifest.length + 1 when the last line has no newline, so
        // callers must test with < length.
        return currentIndex
    }
}
