/*
 * Paces a loop by suspending for successive delays taken from a sequence while keeping a running
 * deadline, so time spent between ticks is taken off the next wait; callers check hasNext before
 * each tick.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.utils.Clock
import io.dravoza.dna.core.utils.SystemClock
import kotlinx.coroutines.delay

internal class Ticker(
    delay: Sequence<Long>,
    private val clock: Clock = SystemClock,
    private val block: suspend (Long) -> Unit = { delay(it) }
) {

    private val iterator = delay.iterator()
    private var deadline = clock.currentTimeMillis()

    fun hasNext(): Boolean = iterator.hasNext()

    suspend fun tick() {
        val currentTime = clock.currentTimeMillis()
        val blockTime = (currentTime - deadline).coerceAtLeast(0L)

        val next = iterator.next()

        val delay = (next - blockTime).coerceAtLeast(0L)

        if (delay == 0L && next != 0L) {
            // Behind schedule: wait until the next period boundary and move the deadline there
            val catchUp = next - ((currentTime - deadline) % next)
            deadline = currentTime + catchUp
            block(catchUp)
        } else {
            block(delay)
        }

        deadline += next
    }
}
