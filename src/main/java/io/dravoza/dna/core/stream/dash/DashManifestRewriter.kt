/*
 * Rewrites a DASH manifest from the lexer's matches: a first pass decides whether it is live, then
 * a second pass copies the text, sending media and initialization URLs through AbsoluteUrl and,
 * for a live manifest with a latency set, replacing any suggestedPresentationDelay with one built
 * from that latency.
 */
package io.dravoza.dna.core.stream.dash

import io.dravoza.dna.core.stream.ManifestInfoProvider
import io.dravoza.dna.core.stream.ManifestLexer
import io.dravoza.dna.core.stream.ManifestRewriter
import io.dravoza.dna.core.utils.AbsoluteUrl
import io.dravoza.dna.core.utils.Match

internal class DashManifestRewriter(lexer: ManifestLexer, val latency: Int? = null) : ManifestRewriter(lexer), ManifestInfoProvider {

    override var isLive: Boolean = false
        private set

    override fun rewrite(rawContent: String): String {
        val tokens = lexer.tokenize(rawContent)
        // Reset on each call; if several type attributes match, the last one decides.
        isLive = false

        // Decided before the copy pass because a suggestedPresentationDelay attribute can come
        // before the type attribute in the text.
        tokens.forEach {
            when (it.token) {
                DashManifestToken.IS_VOD.ordinal -> {
                    isLive = false
                }
                DashManifestToken.IS_LIVE.ordinal -> {
                    isLive = true
                }
            }
        }

        // Copies the matched text unchanged into the output
        fun appendMatch(sb: StringBuilder, match: Match): StringBuilder =
                sb.append(rawContent.substring(match.index, match.index + match.length))

        var begin = 0
        val builder = StringBuilder(rawContent.length)
        // Assumes matches are ordered by index and do not overlap; otherwise substring would get a
        // start past its end and throw.
        for (token in tokens) {
            builder.append(rawContent.substring(begin, token.index))
            when (token.token) {
                DashManifestToken.ABSOLUTE_URL.ordinal -> {
                    AbsoluteUrl.reverseWithStringBuilder(builder, rawContent, token.index, token.index + token.length)
                }
                DashManifestToken.SUGGESTED_PRESENTATION_DELAY.ordinal -> {
                    // Dropped only for a live manifest with a latency, so the value added after
                    // type="dynamic" is not duplicated; a latency of 5 is written as PT5S.
                    if (latency == null || !isLive) appendMatch(builder, token)
                }
                DashManifestToken.IS_LIVE.ordinal -> {
                    appendMatch(builder, token)
                    if (latency != null) {
                        builder.append(" suggestedPresentationDelay=\"PT${latency}S\"")
                    }
                }
                DashManifestToken.IS_VOD.ordinal -> {
                    appendMatch(builder, token)
                }
            }
            begin = token.index + token.length
        }
        builder.append(rawContent.substring(begin, rawContent.length))
        return builder.toString()
    }
}
