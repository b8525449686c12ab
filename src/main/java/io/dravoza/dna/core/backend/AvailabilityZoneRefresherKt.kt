/*
 * Builds the HTTP request that AvailabilityZoneRefresher sends to fetch the availability zone.
 */
@file:JvmName("AvailabilityZoneRefresherKt")

package io.dravoza.dna.core.backend

import io.dravoza.dna.core.context.DnaCoroutineContext
import io.dravoza.dna.core.context.loader.JSON
import io.dravoza.dna.core.utils.addPathSegment

import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

import kotlin.coroutines.coroutineContext

/**
 * POSTs {dravozaKey, content} as JSON to the router's router/az path.
 */
internal suspend fun buildAvailabilityZoneRequest(dravozaKey: String, contentId: String): Request {
    // The body is a compact JSON object with two string fields, sent with the JSON media type.
    val contents = JSONObject()
        .put("dravozaKey", dravozaKey)
        .put("content", contentId)
        .toString()
    // Requires a DnaCoroutineContext in the calling coroutine, or the !! throws
    // NullPointerException; its routerUrl is the base URL.
    val dnaContext = coroutineContext[DnaCoroutineContext]!!
    val url = dnaContext.routerUrl.addPathSegment("router/az")

    return Request.Builder()
        .post(RequestBody.create(JSON, contents))
        .url(url)
        .build()
}
