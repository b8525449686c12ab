/*
 * Error type for media watching that passes title, message and cause to DnaException.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.error.DnaException

class MediaWatcherException(
        title: String,
        message: String? = null,
        cause: Exception? = null
) : DnaException(title, message, cause) {
}
