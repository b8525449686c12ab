/*
 * Holds the local protocol version and the oldest peer version it accepts. Peers at or above that
 * version are compatible, and the version agreed with a peer is the lower of the two.
 */
package io.dravoza.dna.core.peer

internal class P2PProtocol(p2pProtocolVersion: String, p2pProtocolCompatibilityVersion: String) {

    val version = Version.from(p2pProtocolVersion)
    private val compatibilityVersion = Version.from(p2pProtocolCompatibilityVersion)

    fun isCompatible(protocolVersion: Version): Boolean = protocolVersion >= compatibilityVersion
    fun isNotCompatible(protocolVersion: Version): Boolean = !isCompatible(protocolVersion)

    /**
     * When the local version is newer than the peer's, the peer's version is returned. Otherwise,
     * including when the two are equal, the local version is returned.
     */
    fun matchingVersion(protocolVersion: Version): Version {
        return if (this.version < protocolVersion) {
            this.version
        } else {
            protocolVersion
        }
    }
}
