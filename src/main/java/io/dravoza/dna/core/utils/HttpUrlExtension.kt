/*
 * Returns a new HttpUrl with each argument, passed through clearPathSegments, appended as path;
 * the receiver is not changed.
 */
package io.dravoza.dna.core.utils

import okhttp3.HttpUrl

fun HttpUrl.addPathSegment(vararg segments: String): HttpUrl {
    val builder = newBuilder()

    // OkHttp's addPathSegments splits on '/', so one argument can add several segments.
    segments.forEach { builder.addPathSegments(clearPathSegments(it)) }

    return builder.build()
}
