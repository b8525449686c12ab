/*
 * Base for patterns that ExprMatcher uses. predicate is the text to find, in which '*' acts as a
 * wildcard, and token tags each Match produced.
 */
package io.dravoza.dna.core.utils

abstract class Expr(val predicate: String, val token: Int) {

    open fun createMatch(str: String, offset: Int, length: Int): Match? {
        return if (isValid(str, offset, length)) return Match(offset, length, token) else null
    }

    protected fun isValid(str: String, offset: Int, length: Int): Boolean {
        // Requires offset within 0 until str.length and length no more than str.length: for "abc",
        // offset 3 fails.
        return offset >= 0 && str.length - 1 >= offset && length <= str.length
    }

}
