/*
 * Sends the three backend calls a session makes at startup: activation rules, injected
 * configuration and the availability zone. For each call, a request (or a producer that builds
 * one) and a response handler go to executeZonedHttpRequest or executeHttpRequest, with an
 * interval sequence from the same endlessSequence arguments. The request builders read the backend
 * URL from the DnaCoroutineContext of the calling coroutine. A 200 body is parsed into a result
 * type, while a parse failure or any other status becomes an exception. getOrThrow either returns
 * the result or rethrows the failure.
 */
package io.dravoza.dna.core.context.loader

import android.os.Build
import io.dravoza.dna.core.backend.buildAvailabilityZoneRequest
import io.dravoza.dna.core.context.DnaCoroutineContext
import io.dravoza.dna.core.context.config.SessionInformation
import io.dravoza.dna.core.http.circuitbreaker.InvalidResponseBodyException
import io.dravoza.dna.core.http.circuitbreaker.UnexpectedResponseCodeException
import io.dravoza.dna.core.http.circuitbreaker.endlessSequence
import io.dravoza.dna.core.http.circuitbreaker.executeHttpRequest
import io.dravoza.dna.core.http.circuitbreaker.executeZonedHttpRequest
import io.dravoza.dna.core.State
import io.dravoza.dna.core.utils.addPathSegment
import io.dravoza.dna.core.utils.loadBodyString
import kotlin.coroutines.coroutineContext
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Content type shared by the JSON bodies of both request builders.
 */
val JSON = MediaType.get("application/json")

internal suspend fun activatorRequest(callFactory: Call.Factory, information: SessionInformation): ActivationRules {
    val intervalSequence = endlessSequence(10000L, 300000L, 2.0, 2.4)

    return executeZonedHttpRequest(
        callFactory = callFactory,
        intervalSequence = intervalSequence,
        requestProducer = { buildActivationRequest(information) },
        responseHandler = { response ->
            when (response.code()) {
                // The body is read into a string before parsing so that, if JSONObject or
                // parseActivationRules throws, the raw text can go into
                // InvalidResponseBodyException.
                200 -> {
                    val body = loadBodyString(response)
                    try {
                        parseActivationRules(JSONObject(body))
                    } catch (e: Exception) {
                        throw InvalidResponseBodyException(response = "$response, body=$body", cause = e)
                    }
                }
                // 401 and 403 become ActivationException with separate State values, so callers
                // can tell an invalid key from a key that is denied access, unlike other codes,
                // which fall to the generic exception.
                401 -> throw ActivationException(
                    State.INVALID_DRAVOZA_KEY,
                    "You dravozaKey is not valid, Please contact the support"
                )
                403 -> throw ActivationException(
                    State.UNAUTHORISED_DRAVOZA_KEY,
                    "Access denied to dravoza services"
                )
                else -> throw UnexpectedResponseCodeException(response = response.toString())
            }
        }
    ).getOrThrow()
}


/**
 * The JSON body carries the key, bundle id, property, content id and a device object, where
 * "model" joins model and manufacturer with a hyphen, for example "Pixel 7-Google".
 */
internal suspend fun buildActivationRequest(information: SessionInformation): Request {
    val deviceInfo = JSONObject()
        .put("osName", "android")
        .put("osVersion", Build.VERSION.SDK_INT.toString())
        .put("arch", Build.CPU_ABI)
        .put("model", "${Build.MODEL}-${Build.MANUFACTURER}")
        .put("sdkVersion", "3.21.0")

    val json = JSONObject().put("dravozaKey", information.dravozaKey)
        .put("bundleId", information.bundleId)
        .put("property", information.property)
        .put("content", information.media.contentId)
        .put("deviceInfo", deviceInfo)
        .toString()

    // The !! throws NullPointerException if the calling coroutine has no DnaCoroutineContext
    // element.
    val url = coroutineContext[DnaCoroutineContext]!!.backendUrl.addPathSegment("distributor/v1/config/native")

    return Request.Builder()
        .post(RequestBody.create(JSON, json))
        .url(url)
        .build()
}

/**
 * Sends the same key, property and content id as the activation request, but under different field
 * names, with fixed module versions under "modules" and an extra authorization header.
 */
internal suspend fun buildInjectedConfRequest(information: SessionInformation): Request {
    val deviceInfo = JSONObject()
        .put("and-sdk", "3.21.0")
        .put("peer-agent", "5.27.0")

    val json = JSONObject().put("dravozaKey", information.dravozaKey)
        .put("deviceFamily", "android")
        .put("content", information.media.contentId)
        .put("property", information.property)
        .put("device", "${Build.MODEL}-${Build.MANUFACTURER}")
        .put("modules", deviceInfo)
        .toString()

    val url = coroutineContext[DnaCoroutineContext]!!.backendUrl.addPathSegment("distributor/v1/injectedConf2")
    val config = Request.Builder()
        .post(RequestBody.create(JSON, json))

    // The peer token yields a name/value pair, and the pair is added as one header before the URL
    // is set.
    information.peerInfos.authHTTPHeaderFromPeerToken().let { auth -> config.addHeader(auth.first, auth.second) }

    return config
        .url(url)
        .build()
}


/**
 * Unlike activatorRequest, this call gives no special meaning to 401 or 403, so every non-200 code
 * becomes UnexpectedResponseCodeException.
 */
internal suspend fun injectedConfRequest(callFactory: Call.Factory, information: SessionInformation): InjectedConf {

    val intervalSequence = endlessSequence(10000L, 300000L, 2.0, 2.4)

    return executeZonedHttpRequest(
        callFactory = callFactory,
        intervalSequence = intervalSequence,
        requestProducer = { buildInjectedConfRequest(information) },
        responseHandler = { response ->
            when (response.code()) {
                200 -> {
                    val body = loadBodyString(response)
                    try {
                        parseInjectedConf(JSONObject(body))
                    } catch (e: Exception) {
                        throw InvalidResponseBodyException(response = "$response, body=$body", cause = e)
                    }
                }
                else -> throw UnexpectedResponseCodeException(response = response.toString())
            }
        }
    ).getOrThrow()

}

/**
 * The request is built once, before the call, instead of through a producer, and it takes only the
 * key and content id from the session.
 */
internal suspend fun loadAvailabilityZone(callFactory: Call.Factory, information: SessionInformation) {
    executeHttpRequest(
        callFactory = callFactory,
        intervalSequence = endlessSequence(10000L, 300000L, 2.0, 2.4),
        request = buildAvailabilityZoneRequest(information.dravozaKey, information.media.contentId),
        responseHandler = { response ->
            check(response.code() == 200){ throw UnexpectedResponseCodeException(response = response.toString())}
            val body = loadBodyString(response)
            try {
                // The parsed zone is the handler's result and is applied below. If no
                // DnaCoroutineContext is present, the safe call skips the argument, so getOrThrow
                // is never evaluated and neither the result nor a failure is inspected.
                parseAvailabilityZone(JSONObject(body))
            } catch (e: Exception) {
                throw InvalidResponseBodyException(response = "$response, body=$body", cause = e)
            }
        }
    ).also {
        // The zone is only applied when a DNA context is present
        coroutineContext[DnaCoroutineContext]?.updateAvailabilityZone(it.getOrThrow())
    }
}
