/*
 * Reports whether MemoryService's GC count grew since the previous call, atomically storing the
 * new count.
 */
package io.dravoza.dna.core.system

import java.util.concurrent.atomic.AtomicLong

class GarbageCollectorObserver(private val memoryService: MemoryService) {

    private val _gcCount = AtomicLong(0)

    fun didGcOccurred(): Boolean = memoryService.gcCount.let { count ->
        count > _gcCount.getAndSet(count)
    }
}
