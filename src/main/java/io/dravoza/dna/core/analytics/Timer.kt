/*
 * Measures milliseconds since construction or the last reset using the given clock, with both
 * calls synchronized on the instance.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.utils.Clock
import io.dravoza.dna.core.utils.SystemClock

internal class Timer(private val clock: Clock = SystemClock) {

    @Volatile
    private var lastTime = clock.currentTimeMillis()

    @Synchronized
    fun elapsedMillis() = clock.currentTimeMillis() - lastTime

    @Synchronized
    fun reset() {
        lastTime = clock.currentTimeMillis()
    }
}
