package io.dravoza.dna.core.js

import android.webkit.ValueCallback

/**
 * Runs JS call strings. The three methods differ only in how a result comes back: suspended for,
 * dropped, or passed to a callback.
 */
interface JavaScriptInterpreter : AutoCloseable {

    /**
     * Interpret a simple string JS call and suspend until its result is available.
     *
     * @param call : the JS string to execute
     * @return the string returned by the JS
     */
    suspend fun interpretString(call: String): String?

    /**
     * Execute a JS call whose result is not needed.
     *
     * @param call : the JS string to execute
     */
    fun interpretVoid(call: String)

    /**
     * Execute a JS call and deliver its string result to [resultCallback].
     */
    fun postString(call: String, resultCallback: ValueCallback<String?>)

}
