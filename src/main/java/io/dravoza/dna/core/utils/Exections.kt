/*
 * Passes IOExceptions through unchanged and wraps anything else in a 500 ResponseException that
 * carries the original.
 */
package io.dravoza.dna.core.utils

import io.dravoza.dna.core.proxy.server.ResponseException
import java.io.IOException

fun wrapProxyException(e: Exception): Exception {
    return ((e as? IOException) ?: ResponseException(
        500,
        "UNEXPECTED EXCEPTION",
        e
    ))
}
