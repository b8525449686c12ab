/*
 * Writes and reads 16-bit and 8-bit fields as unsigned ints, masking the sign so a stored 0xFFFF
 * reads back as 65535, not -1.
 */
package io.dravoza.dna.core.utils

import java.nio.ByteBuffer

fun ByteBuffer.putUnsignedShort(value: Int): ByteBuffer {
    // Bits above 16 are dropped: 65537 is written as 1.
    return putShort((value and 0xFFFF).toShort())
}

fun ByteBuffer.putUnsignedByte(value: Int): ByteBuffer {
    return put((value and 0xFF).toByte())
}

fun ByteBuffer.unsignedShort(): Int {
    return getShort().toInt() and 0xffff
}

fun ByteBuffer.unsignedByte(): Int {
    return get().toInt() and 0xff
}
