/*
 * Context helpers that read one key from the dna.properties asset, fetch this app's PackageInfo,
 * and query ActivityManager and ConnectivityManager for device and network state.
 */
package io.dravoza.dna.core.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import java.util.Properties

fun Context.loadProperty(property: String): String? {

    val properties = Properties()

    val assetManager = this.assets
    // The file is opened and parsed again on every call; AssetManager.open throws IOException when
    // the asset is missing.
    val inputStream = assetManager.open("dna.properties")

    // use closes the stream even if load throws.
    inputStream.use { properties.load(it) }
    // Null when the key is absent from the file.
    return properties.getProperty(property)
}

@Suppress("DEPRECATION")
fun Context.packageInfo(): PackageInfo {
    return packageManager.getPackageInfo(packageName, 0)
}

fun Context.isLowRamDevice(): Boolean {
    return (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice
}

fun Context.isVpnConnected(): Boolean {
    // The safe cast turns a missing or unexpected service into a false result instead of an
    // exception.
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    return cm?.isVpnConnected() ?: false
}
