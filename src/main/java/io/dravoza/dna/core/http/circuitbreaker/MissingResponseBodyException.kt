/*
 * Backend request failure for a missing response body, titled by default.
 */
package io.dravoza.dna.core.http.circuitbreaker

class MissingResponseBodyException(
    title: String = "Missing response body",
    message: String? = null
) : BackendRequestException(title, message)
