/*
 * Helpers over arrays of equally sized ByteBuffer chunks in which null slots are allowed.
 * chunkCapacity takes the capacity of the first non-null chunk, or 0 when every slot is null. copy
 * passes each chunk's bytes through one shared scratch array, and moveInto places chunks into
 * another array starting at a chunk index.
 */
package io.dravoza.dna.core.utils

import java.nio.Buffer
import java.nio.ByteBuffer

fun Array<ByteBuffer?>.chunkCapacity() =
    firstOrNull { it != null }?.capacity()
        ?: 0

fun Array<ByteBuffer?>.copy(block: (ByteArray, Int) -> Unit) {
    // One array is reused for every chunk, so block must use or copy the bytes before it returns.
    var array = ByteArray(chunkCapacity())

    forEach { chunk ->
        chunk?.asReadOnlyBuffer()?.let { readingBuffer ->
            (readingBuffer as Buffer).rewind()
            readingBuffer.get(array, 0, readingBuffer.limit())
            block(array, readingBuffer.limit())
        }
    }
}

fun Array<ByteBuffer?>.moveInto(chunkArray: Array<ByteBuffer?>, offset: Int, block: (ByteBuffer) -> Unit) {
    // The byte offset becomes a chunk index: offset 8192 with capacity 4096 starts at slot 2.
    val startOffset = offset / chunkCapacity()
    forEachIndexed { index, byteBuffer ->
        val finalIndex = index + startOffset
        byteBuffer?.let {
            // A chunk already in the target slot is handed to block before it is replaced; null
            // source entries leave their target slot untouched.
            chunkArray[finalIndex]?.let(block)
            chunkArray[finalIndex] = byteBuffer
        }
    }
}
