/*
 * Routes exceptions to the CoroutineExceptionHandler in the current context and drops them when
 * none is installed. safeAlso runs a suspend side effect, reports its ordinary exceptions that
 * way, and returns the receiver unless the coroutine was cancelled.
 */
package io.dravoza.dna.core.utils

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException

fun CoroutineScope.handleException(e: Exception) {
    this.coroutineContext[CoroutineExceptionHandler]?.handleException(this.coroutineContext, e)
}

suspend fun handleException(e: Exception) {
    coroutineContext[CoroutineExceptionHandler]?.handleException(coroutineContext, e)
}

suspend inline fun <T> T.safeAlso(block: suspend (T) -> Unit): T {
    try {
        block(this)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        handleException(e)
    }

    return this
}
