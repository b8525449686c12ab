/*
 * Scans a string once for every registered Expr at the same time, each with its own cursor, and
 * returns a Match for each completed occurrence in completion order. Literal predicate characters
 * must match in turn. A '*' absorbs characters until the character after it appears. A mismatch
 * restarts the cursor, or starts it at 1 if the character equals the predicate's first character.
 * The cursors live in the instance and are reset by eval, so concurrent eval calls on one instance
 * interfere.
 */
package io.dravoza.dna.core.utils

@Suppress("PrivatePropertyName")
class ExprMatcher private constructor(exprsMap: HashMap<String, Expr>) {

    /**
     * HashMap iteration order is unspecified, so matches from different exprs that complete on the
     * same character have no fixed order.
     */
    private val matchers = exprsMap.map { (_, value) -> Matcher(value) }

    class Builder {
        private val exprsMap = HashMap<String, Expr>()

        fun registerExpr(expr: Expr): Builder {
            // Exprs are keyed by predicate, so a later Expr with the same predicate replaces the
            // earlier one; empty predicates are dropped.
            if (expr.predicate.isNotEmpty()) exprsMap[expr.predicate] = expr
            return this
        }

        fun build(): ExprMatcher {
            return ExprMatcher(exprsMap)
        }
    }

    val size: Int = matchers.size

    fun eval(str: String): List<Match> {
        val matches = mutableListOf<Match>()

        for (matcher in matchers) {
            // Cursors persist between calls, so they must be cleared before each scan.
            matcher.matched = 0
            matcher.indexLookup = 0
        }

        for (index in str.indices) {
            val char = str[index]

            for (matcher in matchers) {
                val pred = matcher.expr.predicate

                // Trace "a*c" on "abbc": 'a' gives matched 1 and lookup 1; both 'b's add to
                // matched inside the wildcard; 'c' makes matched 4 and lookup 3, which completes
                // Match(0, 4).
                if (pred[matcher.indexLookup] == '*') {
                    // Every character inside a wildcard counts toward the match length, including
                    // the one that ends it.
                    matcher.matched++

                    if (index == str.length - 1 && matcher.indexLookup == pred.length - 1) {
                        // A trailing '*' never lets lookup reach pred.length, so a match is
                        // emitted here when the text ends: "a*" on "ab" gives Match(0, 2).
                        matcher.expr.createMatch(str, index - (matcher.matched - 1), matcher.matched)?.let {
                            matches.add(it)
                        }
                        // Skips the completion check below, which would never fire for a trailing
                        // wildcard.
                        continue
                    }

                    // Skip the wildcard and the character that ends it
                    if (matcher.indexLookup < pred.length - 1 && char == pred[matcher.indexLookup + 1]) {
                        // Steps past both the '*' and the character that closed it.
                        matcher.indexLookup += 2
                    }
                } else {
                    if (char == pred[matcher.indexLookup]) {
                        matcher.matched++
                        matcher.indexLookup++
                    } else {
                        // A mismatch discards the partial match.
                        matcher.matched = 0
                        matcher.indexLookup = 0
                        // The current character may start a new occurrence; for "ab" in "aab" the
                        // second 'a' restarts the cursor, giving Match(1, 2).
                        if (char == pred[0]) {
                            matcher.matched = 1
                            matcher.indexLookup = 1
                        }
                    }
                }

                if (matcher.indexLookup == pred.length) {
                    // The start offset counts back from the current index: a match ending at index
                    // 3 with matched 4 starts at 0.
                    matcher.expr.createMatch(str, index - (matcher.matched - 1), matcher.matched)?.let {
                        matches.add(it)
                    }
                    // The cursor restarts after a match, so occurrences that overlap a completed
                    // one are not reported.
                    matcher.matched = 0
                    matcher.indexLookup = 0
                }
            }
        }

        return matches
    }
}
