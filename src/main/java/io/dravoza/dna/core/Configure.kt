/*
 * Lets a caller obtain a DnaClient by running a builder lambda over OptionalConfigBuilder.
 */
package io.dravoza.dna.core

interface Configure : OptionalConfigBuilder {
    fun configure(block: OptionalConfigBuilder.() -> DnaClient): DnaClient
}
