/*
 * Defines a backend request failure for unexpected HTTP codes, with a default title and optional
 * message.
 */
package io.dravoza.dna.core.http.circuitbreaker

class UnexpectedResponseCodeException (title: String = "Acme backend responded with an unexpected http code",
                                       message: String? = null)
    : BackendRequestException(title, message)
