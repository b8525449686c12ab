package io.dravoza.dna.core.media

/**
 * Describes the health of a player.
 */
data class BufferDetails(
        val averageBufferHealth: Float,
        val sampledBufferHealth: Float
)
