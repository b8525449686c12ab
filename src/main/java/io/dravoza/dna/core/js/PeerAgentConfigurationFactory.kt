/*
 * Produces the peer-agent configuration. It starts from the native peer-agent configuration, then
 * writes cache and pool limits derived from device memory and CPU into its config object.
 * Memory-based sizes are the maximum memory times a configured ratio, computed as BigDecimal with
 * DECIMAL64 and rounded to a long. The peer pool limit is written only when there is no CPU
 * watcher and configuration asks for the override.
 */
package io.dravoza.dna.core.js

import io.dravoza.dna.core.context.config.Configurations
import io.dravoza.dna.core.context.config.PeerAgentConfigurations
import io.dravoza.dna.core.context.loader.NativeConf
import io.dravoza.dna.core.system.CpuService
import io.dravoza.dna.core.system.MemoryService
import io.dravoza.dna.core.utils.getOrInsertJSONObject
import io.dravoza.dna.core.utils.insert
import io.dravoza.dna.core.utils.merge
import io.dravoza.dna.core.utils.put
import org.json.JSONException
import org.json.JSONObject
import java.math.BigDecimal
import java.math.MathContext

class PeerAgentConfigurationFactory(private val nativeConf: NativeConf,
                                    private val memoryService: MemoryService,
                                    private val cpuService: CpuService,
                                    private val hasCpuWatcher: Boolean) {

    internal fun adaptCacheConfiguration(peerAgentConfiguration: JSONObject) {
        val memoryUsageRatio = nativeConf.getNumericConfiguration(Configurations.MEMORY_USAGE_RATIO).toDouble()
        // The ratio goes through toString so the BigDecimal holds its decimal text, not the binary
        // double; e.g. 536870912 bytes at 0.25 gives 134217728.
        val cacheMaxSize =
                BigDecimal(memoryService.getMaxMemory(), MathContext.DECIMAL64).multiply(BigDecimal(memoryUsageRatio.toString(), MathContext.DECIMAL64)).round(MathContext.DECIMAL64).toLong()

        peerAgentConfiguration
                .put(PeerAgentConfigurations.P2P_CACHE_MAX_SIZE, cacheMaxSize)

        // The same size is also written into the LIVE sub-object, which is created if absent.
        peerAgentConfiguration
                .getOrInsertJSONObject("LIVE")
                .put(PeerAgentConfigurations.P2P_CACHE_MAX_SIZE, cacheMaxSize)

    }

    internal fun adaptPeerPoolConfiguration(peerAgentConfiguration: JSONObject) {
        // Both conditions must hold; otherwise this method leaves the pool limit as the native
        // configuration set it.
        if (!hasCpuWatcher && nativeConf.getBooleanConfiguration(Configurations.OVERRIDE_PEER_POOL_LIMIT_WHEN_NO_CPU_WATCHER)) {
            val basePeerPoolLimit = nativeConf.getNumericConfiguration(Configurations.BASE_PEER_POOL_LIMIT).toInt()
            val peerPerCpuCoreRatio = nativeConf.getNumericConfiguration(Configurations.PEER_PER_CPU_CORE_RATIO).toDouble()
            // The fraction is truncated: 6 cores at ratio 0.7 gives 4.2, so 4, plus a base of 10
            // gives a limit of 14.
            val cpuPeers = (cpuService.getCoreCount() * peerPerCpuCoreRatio).toInt()

            peerAgentConfiguration.put(PeerAgentConfigurations.PEER_POOL_LIMIT, cpuPeers + basePeerPoolLimit)
        }
    }

    internal fun adaptResourceAdaptationConfiguration(peerAgentConfiguration: JSONObject) {
        val maxMemoryUsageRatio = nativeConf.getNumericConfiguration(Configurations.MAX_MEMORY_USAGE_RATIO).toDouble()
        val memoryUsageIncrement = nativeConf.getNumericConfiguration(Configurations.MEMORY_USAGE_INCREMENT).toDouble()
        val maxMemory = memoryService.getMaxMemory()
        val maxCacheSize =
                BigDecimal(maxMemory, MathContext.DECIMAL64).multiply(BigDecimal(maxMemoryUsageRatio.toString(), MathContext.DECIMAL64)).round(MathContext.DECIMAL64).toLong()
        // The increment uses the same maximum memory as the ceiling; e.g. 1000000 bytes at 0.05
        // gives a step of 50000 under a 0.5 ceiling of 500000.
        val cacheIncrease =
                BigDecimal(maxMemory, MathContext.DECIMAL64).multiply(BigDecimal(memoryUsageIncrement.toString(), MathContext.DECIMAL64)).round(MathContext.DECIMAL64).toLong()

        peerAgentConfiguration.put(PeerAgentConfigurations.RESOURCE_ADAPTATION_P2P_CACHE_INCREASE, cacheIncrease)
        peerAgentConfiguration.put(PeerAgentConfigurations.RESOURCE_ADAPTATION_P2P_CACHE_MAX, maxCacheSize)
    }

    @Throws(JSONException::class)
    fun build(): JSONObject {
        // The adapt steps run after the merge, in this order, on the object that insert passes for
        // the config key.
        return JSONObject()
                .merge(nativeConf.getPeerAgentConfiguration())
                .insert("config") {
                    adaptResourceAdaptationConfiguration(it)
                    adaptCacheConfiguration(it)
                    adaptPeerPoolConfiguration(it)
                }
    }
}
