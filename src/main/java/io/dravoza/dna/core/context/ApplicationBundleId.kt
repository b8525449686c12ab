/*
 * Returns the app's package name, read from its ApplicationInfo, as its bundle id.
 */
package io.dravoza.dna.core.context

import android.content.Context

fun Context.bundleId(): String = applicationInfo.packageName
