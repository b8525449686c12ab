/*
 * Base for classes rewriting manifest text with a shared ManifestLexer.
 */
package io.dravoza.dna.core.stream

abstract class ManifestRewriter(protected val lexer: ManifestLexer) {
    abstract fun rewrite(manifest: String): String
}
