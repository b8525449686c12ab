/*
 * Small helpers on java.util.concurrent atomics. The compare-and-set loops reread and retry
 * whenever another thread changed the value between the read and the write, so no concurrent
 * update is lost.
 */
package io.dravoza.dna.core.utils

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

fun AtomicLong.getAndReset() = getAndSet(0)

/**
 * Returns the value stored afterwards, which is the larger of the two: with current 5 and newValue
 * 3 it keeps 5 and returns 5.
 */
fun AtomicLong.setIfBigger(newValue: Long): Long {
    while (true) {
        val current = get()
        val newAccumulated = if (newValue > current) newValue else current
        if (compareAndSet(current, newAccumulated)) return newAccumulated
    }
}

/**
 * Mirror of setIfBigger: with current 5 and newValue 3 it stores and returns 3.
 */
fun AtomicLong.setIfSmaller(newValue: Long): Long {
    while (true) {
        val current = get()
        val newAccumulated = if (newValue < current) newValue else current
        if (compareAndSet(current, newAccumulated)) return newAccumulated
    }
}

/**
 * Adds with ordinary Long arithmetic, so a sum past Long.MAX_VALUE wraps to a negative value;
 * nothing is returned.
 */
fun AtomicLong.sum(newValue: Long) {
    while (true) {
        val current = get()
        if (compareAndSet(current, current + newValue)) return
    }
}

/**
 * Returns the value from before the increment.
 */
fun AtomicLong.increment() = getAndIncrement()

fun AtomicInteger.getAndReset() = getAndSet(0)

fun AtomicInteger.increment() = getAndIncrement()

/**
 * The returned value is always the argument, even if another thread sets a different value right
 * after set.
 */
fun <T> AtomicReference<T>.setAndGet(value: T): T {
    set(value)
    return value
}
