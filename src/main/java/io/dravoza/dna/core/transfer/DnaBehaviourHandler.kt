/*
 * Turns on, off or reset settings for download and upload into fixed script statements and hands
 * each one to the injected CallExecutor. Each update method picks exactly one constant from the
 * companion object and executes it. Nothing is cached, so calling a method again sends the same
 * statement again. The nullable variants map null to a reset call, true to enable and false to
 * disable, separately for cellular and for WiFi/Ethernet. The two plain variants can only enable
 * or disable.
 */
package io.dravoza.dna.core.transfer

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.CallExecutor

@DnaBean
class DnaBehaviourHandler(private val callExecutor: CallExecutor) {

    fun updateDnaDownload(enabled: Boolean) {
        if (enabled) callExecutor.execute(ENABLE_DNA_DOWNLOAD) else callExecutor.execute(DISABLE_DNA_DOWNLOAD)
    }

    /**
     * A null argument is a third state: it resets the cellular download setting rather than
     * choosing a value.
     */
    fun updateDnaDownloadOnCellular(enabled: Boolean?) {
        when (enabled) {
            null -> callExecutor.execute(RESET_DNA_DOWNLOAD_ON_CELLULAR)
            true -> callExecutor.execute(ENABLE_DNA_DOWNLOAD_ON_CELLULAR)
            else -> callExecutor.execute(DISABLE_DNA_DOWNLOAD_ON_CELLULAR)
        }
    }

    /**
     * Same three-way mapping as the cellular variant, applied to the WiFi/Ethernet statements.
     */
    fun updateDnaDownloadOnWifiEthernet(enabled: Boolean?) {
        when (enabled) {
            null -> callExecutor.execute(RESET_DNA_DOWNLOAD_ON_WIFI_ETHERNET)
            true -> callExecutor.execute(ENABLE_DNA_DOWNLOAD_ON_WIFI_ETHERNET)
            else -> callExecutor.execute(DISABLE_DNA_DOWNLOAD_ON_WIFI_ETHERNET)
        }
    }

    fun updateDnaUpload(enabled: Boolean) {
        if (enabled) callExecutor.execute(ENABLE_DNA_UPLOAD) else callExecutor.execute(DISABLE_DNA_UPLOAD)
    }

    /**
     * Null resets the cellular upload setting; true and false enable or disable it.
     */
    fun updateDnaUploadOnCellular(enabled: Boolean?) {
        when (enabled) {
            null -> callExecutor.execute(RESET_DNA_UPLOAD_ON_CELLULAR)
            true -> callExecutor.execute(ENABLE_DNA_UPLOAD_ON_CELLULAR)
            else -> callExecutor.execute(DISABLE_DNA_UPLOAD_ON_CELLULAR)
        }
    }

    /**
     * Null resets the WiFi/Ethernet upload setting instead of enabling or disabling it.
     */
    fun updateDnaUploadOnWifiEthernet(enabled: Boolean?) {
        when (enabled) {
            null -> callExecutor.execute(RESET_DNA_UPLOAD_ON_WIFI_ETHERNET)
            true -> callExecutor.execute(ENABLE_DNA_UPLOAD_ON_WIFI_ETHERNET)
            else -> callExecutor.execute(DISABLE_DNA_UPLOAD_ON_WIFI_ETHERNET)
        }
    }

    /**
     * Each constant is a complete statement with its trailing semicolon, passed to execute as it
     * stands; a changed string changes what runs.
     */
    companion object {
        private const val ENABLE_DNA_DOWNLOAD = "Panama.enableDnaDownload();"
        private const val DISABLE_DNA_DOWNLOAD = "Panama.disableDnaDownload();"

        private const val RESET_DNA_DOWNLOAD_ON_CELLULAR = "Panama.resetDnaDownloadOnCellular();"
        private const val ENABLE_DNA_DOWNLOAD_ON_CELLULAR = "Panama.enableDnaDownloadOnCellular();"
        private const val DISABLE_DNA_DOWNLOAD_ON_CELLULAR = "Panama.disableDnaDownloadOnCellular();"

        private const val RESET_DNA_DOWNLOAD_ON_WIFI_ETHERNET =
            "Panama.resetDnaDownloadOnWifiEthernet();"
        private const val ENABLE_DNA_DOWNLOAD_ON_WIFI_ETHERNET =
            "Panama.enableDnaDownloadOnWifiEthernet();"
        private const val DISABLE_DNA_DOWNLOAD_ON_WIFI_ETHERNET =
            "Panama.disableDnaDownloadOnWifiEthernet();"

        private const val ENABLE_DNA_UPLOAD = "Panama.enableDnaUpload();"
        private const val DISABLE_DNA_UPLOAD = "Panama.disableDnaUpload();"

        private const val RESET_DNA_UPLOAD_ON_CELLULAR = "Panama.resetDnaUploadOnCellular();"
        private const val ENABLE_DNA_UPLOAD_ON_CELLULAR = "Panama.enableDnaUploadOnCellular();"
        private const val DISABLE_DNA_UPLOAD_ON_CELLULAR = "Panama.disableDnaUploadOnCellular();"

        private const val RESET_DNA_UPLOAD_ON_WIFI_ETHERNET = "Panama.resetDnaUploadOnWifiEthernet();"
        private const val ENABLE_DNA_UPLOAD_ON_WIFI_ETHERNET = "Panama.enableDnaUploadOnWifiEthernet();"
        private const val DISABLE_DNA_UPLOAD_ON_WIFI_ETHERNET = "Panama.disableDnaUploadOnWifiEthernet();"
    }
}
