/*
 * Pairs two configuration labels with native settings, defaulting to NativeConf().
 */
package io.dravoza.dna.core.context.loader

internal class InjectedConf(
    val peerAgentConfLabel: String,
    val sdkConfLabel: String,
    val nativeConf: NativeConf = NativeConf()
)
