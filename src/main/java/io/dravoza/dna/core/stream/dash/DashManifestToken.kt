/*
 * Each constant's ordinal serves as the token id given to its expressions and compared against
 * Match.token by the rewriter. ABSOLUTE_URL yields two expressions, one for media values and one
 * for initialization values that start with http.
 */
package io.dravoza.dna.core.stream.dash

internal enum class DashManifestToken {
    ABSOLUTE_URL,
    SUGGESTED_PRESENTATION_DELAY,
    IS_LIVE,
    IS_VOD;

    fun exprs(): List<XMLAttribExpr> {
        return when (this) {
            ABSOLUTE_URL -> listOf("media", "initialization")
                    .map { XMLAttribExpr(it, ordinal, "http*", XMLAttribExpr.MatchMode.VALUE) }
            SUGGESTED_PRESENTATION_DELAY -> listOf(XMLAttribExpr("suggestedPresentationDelay", ordinal))
            IS_LIVE -> listOf(XMLAttribExpr("type", ordinal, "dynamic"))
            IS_VOD -> listOf(XMLAttribExpr("type", ordinal, "static"))
        }
    }
}
