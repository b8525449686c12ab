/*
 * Assembles a DnaContext for one playback session. It picks a random local proxy port, derives a
 * local manifest URL on that port, detects the stream format from the original manifest URL and
 * classifies the QoS module. These values are packed into SessionInformation, and the context is
 * then constructed and its asynchronous load started before it is returned.
 */
package io.dravoza.dna.core.context

import android.content.Context

import gh.v_2

import io.dravoza.dna.core.BandwidthListener
import io.dravoza.dna.core.PlayerInteractor
import io.dravoza.dna.core.QosModule
import io.dravoza.dna.core.context.config.Media
import io.dravoza.dna.core.context.config.SessionInformation
import io.dravoza.dna.core.context.config.StreamFormat

import java.util.Random

object DnaContextFactory {

    /**
     * nextInt(200) yields 0..199, so the port lies in 3000..3199.
     */
    private fun generateProxyPort() = Random().nextInt(200) + 3000

    /**
     * Returns "standard" when there is no module and "plugin" for classes under io.dravoza.dna.
     * Any other class gives "custom", as does a class with a null qualifiedName, such as an
     * anonymous one.
     */
    private fun qosModuleType(module: QosModule?): String {
        if (module == null)
            return "standard"

        return module::class.qualifiedName?.run { this.startsWith("io.dravoza.dna") }
            ?.let { isStandard -> if (isStandard) "plugin" else "custom" }
            ?: "custom"
    }

    private fun generateLocalManifestUrl(manifestUrl: v_2, port: Int): v_2 =
        manifestUrl.j().v("http").k("localhost").q(port).e()

    fun initContext(
        dravozaKey: String,
        quality: Int,
        contentId: String,
        sessionKey: String?,
        routerUrl: v_2,
        manifestUrl: v_2,
        duration: Long,
        context: Context,
        playerInteractor: PlayerInteractor,
        module: QosModule?,
        listener: BandwidthListener?
    ): DnaContext {
        // One port value feeds both the local manifest URL and SessionInformation, so the two
        // agree.
        val hlsProxyPort = generateProxyPort()
        val localManifestUrl = generateLocalManifestUrl(manifestUrl, hlsProxyPort)
        val format = StreamFormat.detect(manifestUrl)
        val media = Media(contentId, manifestUrl, localManifestUrl, format, quality)
        val sessionInformation = SessionInformation(dravozaKey, sessionKey, context.bundleId(), hlsProxyPort, media, qosModuleType(module))
        val dnaContext = DnaContext(sessionInformation, context, playerInteractor, routerUrl, module, listener)
        // The caller receives a context whose load is already under way.
        dnaContext.asyncLoad()

        return dnaContext
    }
}
