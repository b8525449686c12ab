/*
 * Represents a three-part version number that can be compared, parsed from dotted text, and packed
 * into or read from a three-byte protobuf ByteString for signaling messages. Comparison orders by
 * major, then minor, then patch.
 */
package io.dravoza.dna.core.peer

import com.google.protobuf.ByteString

class Version private constructor(val major: Int, val minor: Int, val patch: Int) {
    /**
     * Computed once on first access; toByte keeps only the low eight bits of each part, so 1.2.3
     * becomes the bytes 1, 2, 3.
     */
    val serialized: ByteString by lazy {
        val bytes = ByteArray(3)
        bytes[0] = major.toByte()
        bytes[1] = minor.toByte()
        bytes[2] = patch.toByte()
        ByteString.copyFrom(bytes)
    }

    operator fun compareTo(other: Version): Int {
        return COMPARATOR.compare(this, other)
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o?.javaClass != Version::class.java) return false
        val version = o as Version

        if (major != version.major) return false
        if (minor != version.minor) return false
        return patch == version.patch

    }

    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + patch
        return result
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    companion object {
        @JvmStatic
        val UNKNOWN = Version(0, 0, 0)
        private val COMPARATOR = compareBy(Version::major, Version::minor, Version::patch)

        fun from(version: String): Version {
            // Non-numeric parts are dropped before indexing, so "1.x.3" yields 1.3.0, and missing
            // parts default to 0, so "2" yields 2.0.0.
            val parts = version.split('.')
                    .mapNotNull { it.toIntOrNull() }

            val major = parts.getOrNull(0) ?: 0
            val minor = parts.getOrNull(1) ?: 0
            val patch = parts.getOrNull(2) ?: 0
            return Version(major, minor, patch)
        }

        fun from(string: ByteString?): Version {
            string?.let {
                val major = it.intOrNullAt(0) ?: 0
                val minor = it.intOrNullAt(1) ?: 0
                val patch = it.intOrNullAt(2) ?: 0
                return Version(major, minor, patch)
            }

            // A null input gives the shared 0.0.0 instance.
            return UNKNOWN
        }
    }
}
