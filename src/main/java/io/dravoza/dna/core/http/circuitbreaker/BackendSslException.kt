/*
 * Signals that a backend connection failed because of an SSL problem, with a default title.
 */
package io.dravoza.dna.core.http.circuitbreaker

import javax.net.ssl.SSLException

class BackendSslException(
    title: String = "Unable to establish a connection with Dravoza backend due to SSL Issues",
    message : String? = null,
    cause : SSLException? = null
) : BackendRequestException(title, message, cause)
