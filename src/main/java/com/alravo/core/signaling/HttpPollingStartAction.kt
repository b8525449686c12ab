/*
 * Function object that starts polling for the given HttpPolling when invoked.
 */
package com.alravo.core.signaling

class HttpPollingStartAction(private val polling: HttpPolling) : () -> Unit {
    override fun invoke() {
        HttpPolling.poll(polling)
    }
}
