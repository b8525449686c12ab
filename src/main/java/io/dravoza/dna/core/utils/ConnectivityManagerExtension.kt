/*
 * Classifies the current connection as a NetworkType and detects an active VPN through
 * ConnectivityManager. currentNetworkType scans allNetworks and keeps only connected networks that
 * report capabilities. It returns on the first network with an Ethernet, WiFi or cellular
 * transport, checked in that order within each network. When no network qualifies, the result is
 * CELLULAR, not NONE.
 */
package io.dravoza.dna.core.utils

import android.annotation.TargetApi
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import io.dravoza.dna.core.system.NetworkType

fun ConnectivityManager.currentNetworkType(): NetworkType {
    return currentNetworkTypeApi21AndHigher(this)
}

/**
 * Maps through activeNetworkInfo: WiMAX counts as WIFI, every other connected type that is not
 * WiFi or Ethernet counts as CELLULAR, and no connected network gives NONE.
 */
private fun currentNetworkTypeApi20AndBelow(connectivityManager: ConnectivityManager): NetworkType {
    @Suppress("DEPRECATION")
    val activeNetworkInfo = connectivityManager.activeNetworkInfo

    if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
        @Suppress("DEPRECATION")
        return when (activeNetworkInfo.type) {
            ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX -> NetworkType.WIFI
            ConnectivityManager.TYPE_ETHERNET -> NetworkType.ETHERNET
            else -> NetworkType.CELLULAR
        }
    }

    return NetworkType.NONE
}

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
private fun currentNetworkTypeApi21AndHigher(connectivityManager: ConnectivityManager): NetworkType {
    // The first qualifying network wins, so with several connected networks the result follows the
    // order of allNetworks.
    for (network in connectivityManager.allNetworks) {
        val networkInfo = connectivityManager.getNetworkInfo(network)

        if (networkInfo != null && networkInfo.isConnected) {
            // A connected network that reports no capabilities is skipped rather than ending the
            // scan.
            val networkCap = connectivityManager.getNetworkCapabilities(network) ?: continue

            when {
                // Ethernet is tested first, so a network with both Ethernet and WiFi transports
                // reports ETHERNET.
                networkCap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> return NetworkType.ETHERNET
                networkCap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> return NetworkType.WIFI
                networkCap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> return NetworkType.CELLULAR
            }
        }
    }

    // Reached when no connected network has any of the three transports, including when nothing is
    // connected.
    return NetworkType.CELLULAR
}


/**
 * Returns true as soon as any connected network carries the VPN transport; disconnected networks
 * are ignored.
 */
fun ConnectivityManager.isVpnConnected(): Boolean {
    for (network in this.allNetworks) {
        val networkInfo = this.getNetworkInfo(network)
        val isCapability = if (networkInfo != null && networkInfo.isConnected) {
            val nc = this.getNetworkCapabilities(network)
            nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        } else {
            false
        }
        if (isCapability) {
            return true
        }
    }

    return false
}
