/*
 * Assembles the JSON object describing a session for the JavaScript side. It holds session
 * identity and media details, customer property settings nested under propertyParameters, the
 * peer-agent configuration and the current network type. Each build call reads the services and
 * configuration again and returns a new object.
 */
package io.dravoza.dna.core.js

import io.dravoza.dna.core.context.config.Configurations
import io.dravoza.dna.core.context.config.SessionInformation
import io.dravoza.dna.core.context.loader.CustomerProperties
import io.dravoza.dna.core.context.loader.NativeConf
import io.dravoza.dna.core.system.NetworkService
import org.json.JSONObject

class PanamaConfigurationFactory(private val peerAgentConfigurationFactory: PeerAgentConfigurationFactory,
                                 private val networkService: NetworkService,
                                 private val nativeConf: NativeConf,
                                 private val customerProperties: CustomerProperties,
                                 private val sessionInformation: SessionInformation) {
    fun build(): JSONObject {
        val networkType = networkService.getNetworkType()

        val propertyParameters = JSONObject().apply {
            put("name", customerProperties.name)
            put("requested", sessionInformation.property)
            put("detectRangeRequest", customerProperties.detectRangeRequest)
            put("mobileBrowserEnabled", customerProperties.mobileBrowserEnabled)
            put("ssaiEnabled", customerProperties.ssaiEnabled)
            put("ssaiProvider", customerProperties.ssaiProvider)
            put("ssaiVariant", customerProperties.ssaiVariant)
            put("superSeederRatio", customerProperties.superSeederRatio)
            put("cellularOtherUpload", customerProperties.cellularOtherUpload)
            put("cellularOtherDownload", customerProperties.cellularOtherDownload)
            put("wifiEthernetUpload", customerProperties.wifiEthernetUpload)
            put("wifiEthernetDownload", customerProperties.wifiEthernetDownload)
            // putOpt skips the entry when the value is null, so ssaiOptions may be absent while
            // the other keys are always written.
            putOpt("ssaiOptions", customerProperties.ssaiOptions)
        }

        return JSONObject().apply {
            put("dravozaKey", sessionInformation.dravozaKey)
            put("contentId", sessionInformation.media.contentId)
            put("streamType", sessionInformation.media.format.name)
            put("manifestUrl", sessionInformation.media.originalUrl.toString())
            // The same peer id is sent twice, as the analytics token and as the peer id.
            put("analyticsToken", sessionInformation.peerInfos.peerId)
            put("peerId", sessionInformation.peerInfos.peerId)
            put("backendToken", sessionInformation.peerInfos.peerToken)
            put("platform", "android")
            // Platform name and version are fixed literals, not read from configuration.
            put("platformVersion", "3.21.0")
            put("peerAgentCounter", 1)
            // The numeric configuration is converted to a double so the JSON value is a plain
            // number.
            put("livePlaylistLengthRatio", nativeConf.getNumericConfiguration(Configurations.LIVE_PLAYLIST_LENGTH_RATIO).toDouble())
            put("propertyParameters", propertyParameters)
            // backendUrls is always an empty object here.
            put("backendUrls", JSONObject())
            // The peer-agent factory's build may throw JSONException, which propagates out of this
            // build.
            put("paConfig", peerAgentConfigurationFactory.build())
            // The network type's panamaValue is sent, not its enum name.
            put("networkType", networkType.panamaValue)
        }

    }
}
