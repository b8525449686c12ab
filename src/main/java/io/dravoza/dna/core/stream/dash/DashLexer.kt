/*
 * Builds a matcher from the attribute expressions of every DashManifestToken and runs it over the
 * manifest text, returning its matches; a new matcher is built on each call.
 */
package io.dravoza.dna.core.stream.dash

import io.dravoza.dna.core.stream.ManifestLexer
import io.dravoza.dna.core.utils.ExprMatcher
import io.dravoza.dna.core.utils.Match

internal class DashLexer : ManifestLexer {

    override fun tokenize(content: String): List<Match> {
        val builder = ExprMatcher.Builder()
        DashManifestToken.values().forEach { token ->
            token.exprs().forEach { expr ->
                builder.registerExpr(expr)
            }
        }
        val engine = builder.build()
        return engine.eval(content)
    }
}
