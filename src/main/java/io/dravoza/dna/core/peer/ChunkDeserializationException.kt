/*
 * Declares the error raised when a chunk cannot be decoded.
 */
package io.dravoza.dna.core.peer

import io.dravoza.dna.core.error.DnaException

internal class ChunkDeserializationException(details: String, cause: Throwable? = null) : DnaException("Chunk decoding exception.", details, cause)
