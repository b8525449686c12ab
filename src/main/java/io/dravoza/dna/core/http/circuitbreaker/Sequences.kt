/*
 * Builds lazy sequences of delay values: a fixed number of equal delays, endless multiplicative
 * growth capped at a maximum, linear growth capped at a maximum, and an endless constant delay.
 */
package io.dravoza.dna.core.http.circuitbreaker

import java.util.Random
import kotlin.math.min

fun countedSequence(maxRetryCount: Int, retryDelay: Long): Sequence<Long> = sequence {
    repeat(maxRetryCount) { yield(retryDelay) }
}

fun endlessSequence(initialDelay: Long, maxDelay: Long, minFactor: Double, maxFactor: Double): Sequence<Long> {
    // The factor is drawn once per call, so each step of one sequence uses it; e.g. 100, factor
    // 1.5, max 300 gives 100, 150, 225, 300, 300.
    val factor = Random().nextDouble() * (maxFactor - minFactor) + minFactor
    return generateSequence(initialDelay) { min((it * factor).toLong(), maxDelay) }
}

fun trafficAnalyticsSequence(initialValue: Long, max: Long, step: Long): Sequence<Long> =
        generateSequence(initialValue) { (it + step).coerceAtMost(max) }

fun endlessSequence(initialDelay: Long): Sequence<Long> =
        generateSequence(initialDelay) { it }
