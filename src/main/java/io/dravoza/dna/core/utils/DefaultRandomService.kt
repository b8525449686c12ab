/*
 * Process-wide RandomService backed by one SHA1PRNG SecureRandom that is seeded once, on first
 * access, with the UTF-8 bytes of a random UUID.
 */
package io.dravoza.dna.core.utils

import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.UUID

object DefaultRandomService : RandomService {
    private val secureRandom = SecureRandom.getInstance("SHA1PRNG").apply {
        val seed = UUID.randomUUID().toString().toByteArray(Charset.forName("UTF-8"))
        setSeed(seed)
    }

    override fun nextInt() = secureRandom.nextInt()
}
